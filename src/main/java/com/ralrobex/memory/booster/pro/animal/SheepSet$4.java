package com.ralrobex.memory.booster.pro.animal;

import android.widget.CompoundButton;

import com.fw.basemodules.utils.AdsPreferences;

/**
 * Stores the switch state under "MEM_MESSAGE_ST". When the switch is turned off, it also stamps
 * the time of turning it off.
 */
final class SheepSet$4 implements CompoundButton.OnCheckedChangeListener {

    SheepSet$4(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AdsPreferences adsPrefWrapper = AdsPreferences.getInstance(owner);
        adsPrefWrapper.putBoolean("MEM_MESSAGE_ST", isChecked);
        if (!isChecked) {
            //记录最后关闭时间
            adsPrefWrapper.putLong("MEM_FC_CLO_LT", System.currentTimeMillis());
        }
    }
}
