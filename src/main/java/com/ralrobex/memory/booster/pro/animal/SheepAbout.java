/*
 * A single screen that sets up the shared toolbar and fills the version line from
 * CleanUtils.getVersionName.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.CleanUtils;

/**
 * About screen, opened from the settings: the app's name and its version.
 */
public class SheepAbout extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheep_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        // The navigation icon reports android.R.id.home, which BaseActivity turns into finish().
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.cs_about));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.cs_version, CleanUtils.getVersionName(this)));
    }
}
