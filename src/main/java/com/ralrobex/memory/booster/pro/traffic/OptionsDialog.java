/*
 * Builds a centered menu dialog from rows added one at a time, each with an icon, a text and a
 * click listener. Rows go into itemContainer in call order. show must come after every addItem
 * call, because it hides the border of whichever row is last at that moment. It then sets the
 * content view, attaches any dismiss listener and sizes the window to 80% of the screen width.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;

public final class OptionsDialog {
	Dialog popDialog;
	public Activity activity;
	int screenWidth;
	public LayoutInflater inflater;
	ViewGroup rootView;
	public LinearLayout itemContainer;

	public OptionsDialog(Activity activity) {
		this.activity = activity;
		popDialog = new Dialog(this.activity, R.style.es);
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		inflater = LayoutInflater.from(this.activity);
		rootView = (ViewGroup) inflater.inflate(R.layout.gr, null);
		itemContainer = (LinearLayout) rootView.findViewById(R.id.a2m);
	}

	public final void addItem(int iconId, int textId, View.OnClickListener listener) {
		// Each call inflates a new row, so adding the same option twice shows it twice.
		View item = inflater.inflate(R.layout.gq, null);

		ImageView icon = (ImageView) item.findViewById(R.id.a2k);
		TextView title = (TextView) item.findViewById(R.id.a2l);

		title.setText(activity.getString(textId));

		icon.setImageResource(iconId);

		item.setOnClickListener(listener);

		itemContainer.addView(item);
	}

	public final void show(DialogInterface.OnDismissListener listener) {
		// Only the last row's border is hidden, so rows stay separated with none after the final
		// one; with no rows nothing is hidden.
		int count = itemContainer.getChildCount();
		if (count > 0) {
			View border = itemContainer.getChildAt(count - 1)
					.findViewById(R.id.a1x);
			if (border != null) {
				border.setVisibility(View.GONE);
			}
		}
		popDialog.setContentView(rootView);
		// A null listener keeps any dismiss listener set earlier instead of clearing it.
		if (listener != null) {
			popDialog.setOnDismissListener(listener);
		} 
		
		popDialog.show();

		Window dialogWindow = popDialog.getWindow();
		// The width is 80% of the screen width, for example 720 * 4 / 5 = 576 px, and the height
		// wraps the content.
		dialogWindow.setLayout(screenWidth*4/5, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
	}

	public final void dismiss() {
		if (popDialog != null) {
			popDialog.dismiss();
		}
	}
}
