package com.ralrobex.memory.booster.pro.animal;

import android.widget.CompoundButton;

import com.fw.basemodules.utils.LockScreenUtils;

/**
 * Passes the checkbox state straight to LockScreenUtils.setEnabled.
 */
final class SheepSet$9 implements CompoundButton.OnCheckedChangeListener {

    SheepSet$9(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LockScreenUtils.setEnabled(owner.getApplicationContext(), isChecked);
    }
}
