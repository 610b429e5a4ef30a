package com.ralrobex.memory.booster.pro.animal;

import android.content.Intent;
import android.view.View;

/**
 * Opens the SheepLSet screen.
 */
final class SheepSet$7 implements View.OnClickListener {

    SheepSet$7(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onClick(View v) {
        owner.startActivity(new Intent(owner, SheepLSet.class));
    }
}
