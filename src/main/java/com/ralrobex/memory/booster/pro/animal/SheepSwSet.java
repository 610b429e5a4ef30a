package com.ralrobex.memory.booster.pro.animal;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralrobex.memory.booster.pro.R;
import com.fw.basemodules.ad.screen.model.ScreenAdRequest;
import com.fw.si.SiManager;

/**
 * Signal-enhance settings. mode is 1 or 2; only mode 1 hides the R.id.rd row.
 */
public class SheepSwSet extends BaseActivity {

    private Toolbar toolbar;
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);
        // If no mode extra is given, a screen ad request is prepared here and mode defaults to 2.
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getIntExtra("mode", 1);
        } else {
            new ScreenAdRequest(getApplication()).prepare();
            mode = 2;
        }

        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.p7));
        SwitchCompat btSingalEnhanceSwitch = (SwitchCompat) findViewById(R.id.ra);
        // getInstance is called before the static isEnabled, so the manager exists before its
        // state is read.
        SiManager.getInstance();
        btSingalEnhanceSwitch.setChecked(SiManager.isEnabled());
        btSingalEnhanceSwitch.setOnCheckedChangeListener(new SheepSwSet$1(this));
        findViewById(R.id.rc).setOnClickListener(new SheepSwSet$2(this));
        findViewById(R.id.rd).setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }
}
