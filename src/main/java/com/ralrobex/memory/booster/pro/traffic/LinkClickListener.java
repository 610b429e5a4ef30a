/*
 * When the view is clicked, opens the builder's linkUrl with an ACTION_VIEW intent started from
 * the builder's context.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LinkClickListener implements View.OnClickListener {
	final CustomAlertDialog.Builder builder;

	public LinkClickListener(CustomAlertDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View p1) {
		// linkUrl and context are read at click time, so changes made to the builder after
		// construction take effect.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(builder.linkUrl));
		builder.context.startActivity(intent);
	}
}
