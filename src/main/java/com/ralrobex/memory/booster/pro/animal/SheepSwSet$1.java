package com.ralrobex.memory.booster.pro.animal;

import android.widget.CompoundButton;

import com.fw.si.SiManager;
import com.fw.si.settings.SiSettings;

/**
 * Stores the choice under "se_sh", then enables or disables the manager to match.
 */
final class SheepSwSet$1 implements CompoundButton.OnCheckedChangeListener {

    SheepSwSet$1(SheepSwSet SheepSwSet) {
        owner = SheepSwSet;
    }

    final SheepSwSet owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SiManager statusManager = SiManager.getInstance();
        // apply() writes in the background; the enable or disable call does not wait for it.
        SiSettings.getInstance().prefs.edit().putBoolean("se_sh", isChecked).apply();
        if (isChecked) {
            statusManager.enable();
        } else {
            statusManager.disable();
        }
    }
}
