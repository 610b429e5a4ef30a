package com.ralrobex.memory.booster.pro.animal;

import android.content.Intent;
import android.view.View;

/**
 * Opens the SheepAbout screen.
 */
final class SheepSet$6 implements View.OnClickListener {

    SheepSet$6(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onClick(View v) {
        owner.startActivity(new Intent(owner, SheepAbout.class));
    }
}
