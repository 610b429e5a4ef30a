package com.ralrobex.memory.booster.pro.animal;

import android.view.View;

import com.ralrobex.memory.booster.pro.device.CleanUtils;

final class SheepSet$5 implements View.OnClickListener {

    SheepSet$5(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    /**
     * Flips the stored unit between 0 and 1 and swaps the icons to match. Any value other than 0
     * is treated like 1 and goes back to 0.
     */
    @Override
    public final void onClick(View v) {
        if (CleanUtils.getCpuTempUnit(owner) == 0) {
            CleanUtils.setCpuTempUnit(owner, 1);
            owner.showAltIcons();
        } else {
            CleanUtils.setCpuTempUnit(owner, 0);
            owner.showDefaultIcons();
        }
    }
}
