package com.ralrobex.memory.booster.pro.animal;

import android.view.View;

import com.ralrobex.memory.booster.pro.device.CleanUtils;

/**
 * Creates the clean shortcut each time it is clicked. Nothing here checks whether it already
 * exists.
 */
final class SheepSet$1 implements View.OnClickListener {

    SheepSet$1(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onClick(View v) {
        CleanUtils.createCleanShortcut(owner.getApplicationContext());
    }
}
