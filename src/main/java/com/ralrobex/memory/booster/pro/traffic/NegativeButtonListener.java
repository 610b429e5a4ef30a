/*
 * Forwards a click on the negative button view to the builder's negativeListener, passing the
 * given dialog and BUTTON_NEGATIVE.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.DialogInterface;
import android.view.View;

public final class NegativeButtonListener implements View.OnClickListener {
	final CustomAlertDialog.Builder builder;
	final CustomAlertDialog dialog;

	public NegativeButtonListener(CustomAlertDialog.Builder builder, CustomAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View p1) {
		// negativeListener is read at click time and must be non-null by then, or this call throws
		// a NullPointerException.
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
