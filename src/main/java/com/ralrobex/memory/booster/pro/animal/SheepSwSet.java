/*
 * Shows the signal enhance settings: a switch that mirrors SiManager.isEnabled and a row that
 * opens ModeChoiceDialog. The mode extra decides whether a further row is shown: mode 1 hides it
 * and any other value shows it. Without a mode extra, a ScreenAdRequest is prepared and mode
 * becomes 2. The switch listener saves se_sh in the SiSettings prefs, then enables or disables
 * SiManager.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.traffic.ModeChoiceDialog;
import com.fw.basemodules.ad.screen.model.ScreenAdRequest;
import com.fw.si.SiManager;
import com.fw.si.settings.SiSettings;

public class SheepSwSet extends BaseActivity {

    private Toolbar toolbar;
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);
        if (getIntent().hasExtra("mode")) {
            // A present extra is read with 1 as the fallback; SheepSet's screen ad row passes 2.
            mode = getIntent().getIntExtra("mode", 1);
        } else {
            new ScreenAdRequest(getApplication()).prepare();
            mode = 2;
        }

        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.p7));
        SwitchCompat signalEnhanceSwitch = (SwitchCompat) findViewById(R.id.ra);
        SiManager.getInstance();
        signalEnhanceSwitch.setChecked(SiManager.isEnabled());
        signalEnhanceSwitch.setOnCheckedChangeListener(new SignalEnhanceSwitchListener(this));
        findViewById(R.id.rc).setOnClickListener(new ModeChoiceClickListener(this));
        findViewById(R.id.rd).setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }

    static final class SignalEnhanceSwitchListener implements CompoundButton.OnCheckedChangeListener {

        SignalEnhanceSwitchListener(SheepSwSet SheepSwSet) {
            owner = SheepSwSet;
        }

        final SheepSwSet owner;

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SiManager statusManager = SiManager.getInstance();
            // se_sh is saved with apply before SiManager is switched, so the disk write may finish
            // after enable or disable returns.
            SiSettings.getInstance().prefs.edit().putBoolean("se_sh", isChecked).apply();
            if (isChecked) {
                statusManager.enable();
            } else {
                statusManager.disable();
            }
        }
    }

    static final class ModeChoiceClickListener implements View.OnClickListener {

        ModeChoiceClickListener(SheepSwSet SheepSwSet) {
            owner = SheepSwSet;
        }

        final SheepSwSet owner;

        @Override
        public final void onClick(View v) {
            ModeChoiceDialog modeChoiceDialog = new ModeChoiceDialog(owner);
            // The window gets the dialog's reported width, -2 (WRAP_CONTENT) height and gravity 17
            // (Gravity.CENTER), all set before show.
            Window window = modeChoiceDialog.dialog.getWindow();
            window.setLayout(modeChoiceDialog.width, -2);
            window.setGravity(17);
            modeChoiceDialog.dialog.show();
        }
    }
}
