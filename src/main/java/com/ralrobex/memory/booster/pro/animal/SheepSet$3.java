package com.ralrobex.memory.booster.pro.animal;

import android.widget.CompoundButton;

import com.fw.basemodules.utils.AdsPreferences;

/**
 * Stores the switch state under "PRO_MESSAGE_ST". When the switch is turned off, it also stamps
 * the time of turning it off.
 */
final class SheepSet$3 implements CompoundButton.OnCheckedChangeListener {

    SheepSet$3(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AdsPreferences adsPrefWrapper = AdsPreferences.getInstance(owner);
        adsPrefWrapper.putBoolean("PRO_MESSAGE_ST", isChecked);
        if (!isChecked) {
            //记录最后关闭时间
            adsPrefWrapper.putLong("PRO_FC_CLO_LT", System.currentTimeMillis());
        }
    }
}
