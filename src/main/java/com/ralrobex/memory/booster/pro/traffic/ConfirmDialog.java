/*
 * Wraps a themed Dialog with an optional title, message, footer and up to three button-row views,
 * and hides whatever is left empty when the dialog is shown. The constructor inflates the root
 * layout, nests the message layout into contentLayout and looks up the button and divider views.
 * Callers fill texts through the public views or the setters, then call show last, because show
 * chooses visibility from the text present at that moment. The width is 80% of the display width
 * for an Activity context and otherwise 80% of a dimension resource.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;

public final class ConfirmDialog {
	public TextView titleView;
	private TextView messageView;

	public TextView footerView;

	private LinearLayout buttonsLayout;
	private TextView secondaryTextView;
	private TextView positiveButton;
	private TextView negativeButton;

	private View negativeDivider;
	private View secondaryDivider;

	public LinearLayout contentLayout;

	public Context context;
	private LayoutInflater inflater;
	private Dialog dialog;

	/**
	 * This starts as a dimension resource value and is replaced by the real display width only
	 * when the context is an Activity, because the metrics are read through the Activity's window
	 * manager.
	 */
	private int screenWidth;

	public ConfirmDialog(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		screenWidth = this.context.getResources().getDimensionPixelSize(R.dimen.fh);
		if (this.context instanceof Activity) {
			((Activity) this.context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenWidth = dm.widthPixels;
		}

		dialog = new Dialog(this.context, R.style.es);
		final View rootView = inflater.inflate(R.layout.ds, null);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.xe);

		final View messageLayout = inflater.inflate(R.layout.du, null);
		titleView = (TextView) messageLayout.findViewById(R.id.xl);
		messageView = (TextView) messageLayout.findViewById(R.id.xm);
		footerView = (TextView) messageLayout.findViewById(R.id.xn);
		// The title, message and footer layout is added to contentLayout here, so any view a
		// caller adds to contentLayout later comes after it.
		contentLayout.addView(messageLayout);

		buttonsLayout = (LinearLayout) rootView.findViewById(R.id.xf);
		secondaryTextView = (TextView) rootView.findViewById(R.id.xi);
		positiveButton = (TextView) rootView
				.findViewById(R.id.xk);
		negativeButton =  (TextView) rootView
				.findViewById(R.id.xg);

		negativeDivider = rootView.findViewById(R.id.xh);
		secondaryDivider = rootView.findViewById(R.id.xj);
		dialog.setContentView(rootView);
	}

	public final ConfirmDialog setPositiveButton(
			int resId, View.OnClickListener listener) {
		// A null listener leaves the button untouched, and if its text is still empty, show hides
		// it.
		if (listener != null) {
			positiveButton.setText(context.getString(resId));
			positiveButton.setOnClickListener(listener);
		}
		return this;
	}

	public final ConfirmDialog setNegativeButton(
			int resId, View.OnClickListener listener) {
		if (listener != null) {
			negativeButton.setText(context.getString(resId));
			 negativeButton
					.setOnClickListener(listener);
		}
		return this;
	}

	public final ConfirmDialog show() {
		// Counts the negative button, the secondary text and the positive button. Each one with
		// empty text is hidden and subtracts one. For example, setting only a positive label gives
		// 3 - 1 - 1 = 1, so the button row stays visible.
		int visibleButtons = 3;
		if (titleView != null && TextUtils.isEmpty(titleView.getText())) {
			titleView.setVisibility(View.GONE);
		}
		if (messageView != null && TextUtils.isEmpty(messageView.getText())) {
			messageView.setVisibility(View.GONE);
		}

		if (negativeButton != null && TextUtils.isEmpty(negativeButton.getText())) {
			 negativeButton
					.setVisibility(View.GONE);
			// The divider next to a hidden view is hidden with it, so no stray separator is left.
			negativeDivider.setVisibility(View.GONE);
			visibleButtons--;
		}
		if (secondaryTextView != null
				&& TextUtils.isEmpty(secondaryTextView.getText())) {
			secondaryTextView.setVisibility(View.GONE);
			secondaryDivider.setVisibility(View.GONE);
			visibleButtons--;
		}
		if (positiveButton != null
				&& TextUtils.isEmpty(positiveButton.getText())) {
			positiveButton
					.setVisibility(View.GONE);
			visibleButtons--;
		}

		// The whole button row is hidden only when all three views were empty.
		if (visibleButtons == 0 && buttonsLayout != null) {
			buttonsLayout.setVisibility(View.GONE);
		}

		dialog.show();
		Window window = dialog.getWindow();
		// The window width is 80% of screenWidth, with the multiply done first to keep integer
		// precision. For example, 1080 * 4 / 5 = 864 px. The height wraps the content.
		window.setLayout(screenWidth*4/5, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		return this;
	}

	public final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
