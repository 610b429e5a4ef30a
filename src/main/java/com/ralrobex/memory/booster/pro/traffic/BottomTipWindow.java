/*
 * Builds an overlay window anchored to the bottom of the screen, holding an inflated tip layout
 * that removes itself when its close view is clicked. The constructor inflates the layout, fills
 * the hint text and prepares layout params for a system-alert type window with full width and a
 * height taken from a dimension resource. dismiss acts only while isShowing is true, and it resets
 * the flag after removing the view.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;

public final class BottomTipWindow {
	public WindowManager windowManager;
	public View contentView;
	public WindowManager.LayoutParams layoutParams;
	/**
	 * dismiss reads this flag and clears it, but nothing here sets it, so dismiss removes the view
	 * only when isShowing was set to true somewhere else.
	 */
	public boolean isShowing;

	public BottomTipWindow(Context context, WindowManager windowManager) {
		this.windowManager = windowManager;

		contentView = LayoutInflater.from(context).inflate(R.layout.ck,
				null, false);

		View closeView = contentView.findViewById(R.id.n0);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				dismiss();
			}
		});

		TextView hintView = (TextView) contentView
				.findViewById(R.id.u0);
		// The hint is a format string resource whose single argument is another string resource.
		hintView.setText(context.getString(R.string.ci,
				context.getString(R.string.ck)));

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.BOTTOM;
		// FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL sends key input and any touch
		// outside the overlay to the windows behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		Rect screenRect = new Rect();
		Resources resources = context.getResources();

		int height = resources.getDimensionPixelOffset(R.dimen.dd);

		// The width is the full display width in pixels read above. The height is a fixed pixel
		// offset from resources, not measured from the content.
		layoutParams.width = metrics.widthPixels;
		layoutParams.height = height;
	}

	public final void dismiss() {
		// Any exception from removeView is swallowed, so dismiss never throws to its caller, for
		// example when the view is not attached.
		try {
			if (isShowing) {
				windowManager.removeView(contentView);
				isShowing = false;
			}
		} catch (Exception e) {
		}
	}
}
