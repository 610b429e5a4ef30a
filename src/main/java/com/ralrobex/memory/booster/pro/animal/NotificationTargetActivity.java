package com.ralrobex.memory.booster.pro.animal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.fw.basemodules.utils.LockScreenUtils;

/**
 * Target of the smart lock screen guide (notification 116 through MnNBR's "open_smart_lock", and
 * the guide overlay's button): turns the smart lock screen on and closes, showing nothing.
 */
public class NotificationTargetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the smart lock screen on at once; no layout is ever set.
        LockScreenUtils.setEnabled(getApplicationContext(), true);
        Toast.makeText(this, getString(R.string.g8), Toast.LENGTH_SHORT).show();
        // Finishing inside onCreate means the screen never shows.
        finish();
    }
}
