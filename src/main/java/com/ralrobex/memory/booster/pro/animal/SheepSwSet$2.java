package com.ralrobex.memory.booster.pro.animal;

import android.view.View;
import android.view.Window;

import com.ralrobex.memory.booster.pro.traffic.ModeChoiceDialog;

/**
 * Opens the mode choice dialog, centred, at the dialog's own width.
 */
final class SheepSwSet$2 implements View.OnClickListener {

    SheepSwSet$2(SheepSwSet SheepSwSet) {
        owner = SheepSwSet;
    }

    final SheepSwSet owner;

    @Override
    public final void onClick(View v) {
        ModeChoiceDialog modeChoiceDialog = new ModeChoiceDialog(owner);
        Window window = modeChoiceDialog.dialog.getWindow();
        // A height of -2 is WRAP_CONTENT, and gravity 17 is CENTER.
        window.setLayout(modeChoiceDialog.width, -2);
        window.setGravity(17);
        modeChoiceDialog.dialog.show();
    }
}
