/*
 * The button and onResume both lead to openCleaner once isListenerEnabled reports access.
 * accessAsked records that the settings screen was actually started. Because of it, onResume opens
 * the cleaner only when returning from that screen, not on the first resume after creation.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;

/**
 * Guide to the notification cleaner: asks for notification access in the system settings and,
 * once it is given, turns quiet mode on and opens the cleaner (Tiger).
 */
public class TigerGd extends BaseActivity implements View.OnClickListener {

    private boolean accessAsked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_guide);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.ht));
        ((TextView) findViewById(R.id.notification_guide_hint)).setText(getString(R.string.ci, getString(R.string.ck)));
        findViewById(R.id.notification_guide_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (NotificationHelper.isListenerEnabled(this)) {
            openCleaner();
            return;
        }
        // Set before the settings screen starts and reset if no activity handles the action, so
        // onResume doesn't react to a visit that never happened.
        accessAsked = true;
        try {
            // On a device without this settings screen the call throws ActivityNotFoundException,
            // which is caught below.
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            accessAsked = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings with access given.
        if (accessAsked && NotificationHelper.isListenerEnabled(this)) {
            openCleaner();
        }
    }

    private void openCleaner() {
        // Quiet mode is turned on before the cleaner opens. finish removes this guide, so back
        // from the cleaner does not return to it.
        NotificationHelper.setQuietEnabled(this, true);
        startActivity(new Intent(this, Tiger.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
