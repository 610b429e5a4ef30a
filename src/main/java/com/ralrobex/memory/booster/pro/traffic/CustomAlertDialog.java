/*
 * Declares a Dialog subclass themed by a style resource and a Builder that stores the texts,
 * listeners, views and link URL used for such a dialog. It also keeps static holders for a title
 * view, a message view and a cancelable flag. The Builder constructor stores only the context; the
 * other fields are public and are filled and read elsewhere, for example by the positive, negative
 * and link click listeners in this package.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;

/**
 * 自定义弹框
 *
 */
public final class CustomAlertDialog extends Dialog {
	public CustomAlertDialog(Context context) {
		super(context, R.style.li);
	}

	public static final class Builder {
		public Context context;
		public String message;
		public String title;
		public String positiveText;
		public String negativeText;
		public String subtitle;
		public DialogInterface.OnClickListener positiveListener;
		public DialogInterface.OnClickListener negativeListener;

		public TextView titleView;
		public TextView messageView;
		public TextView positiveButton;
		public TextView negativeButton;

		public ScrollView scrollView;
		public InnerScrollView innerScrollView;

		public TextView linkView;

		public String linkUrl;
		public String footer;

		public Builder(Context context) {
			this.context = context;
		}
	}

	/**
	 * Static fields are shared by every instance, so a view stored here stays referenced until it
	 * is replaced.
	 */
	private static TextView titleView;
	private static TextView messageView;
	private static boolean cancelable = false;
	/**
	 * Each setter assigns the static field and returns the new value, since a Java assignment
	 * expression yields the assigned value.
	 */
	public static boolean setCancelableByDefault(final boolean cancelable) {
		return CustomAlertDialog.cancelable = cancelable;
	}
	public static TextView getMessageView() {
		return messageView;
	}
	public static TextView setMessageView(final TextView messageView) {
		return CustomAlertDialog.messageView = messageView;
	}
	public static TextView getTitleView() {
		return titleView;
	}
	public static TextView setTitleView(final TextView titleView) {
		return CustomAlertDialog.titleView = titleView;
	}
}
