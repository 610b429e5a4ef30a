package com.ralrobex.memory.booster.pro.animal;

import android.content.Intent;
import android.view.View;

import com.fw.basemodules.ad.screen.model.ScreenAdRequest;

/**
 * The prepared request is kept in a field, but the click itself only opens SheepSwSet.
 */
final class SheepSet$8 implements View.OnClickListener {

    SheepSet$8(SheepSet SheepSet, ScreenAdRequest request) {

        owner = SheepSet;
        this.request = request;
    }

    final ScreenAdRequest request;
    final SheepSet owner;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(owner, SheepSwSet.class);
        // Mode 2 makes SheepSwSet show its R.id.rd row and skip preparing a request of its own.
        intent.putExtra("mode", 2);
        owner.startActivity(intent);
    }
}
