/*
 * Shows a two-choice dialog that sets the ModeSettings mode to 0 or 1 and stops or starts
 * ModeController to match. The constructor computes a width from the display, inflates the layout
 * and pre-checks the radio button for the current mode. It gives each radio button and its
 * surrounding option view the same action, and every choice dismisses the dialog.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.ralrobex.memory.booster.pro.R;
import com.fw.si.core.ModeController;
import com.fw.si.core.ModeSettings;

public final class ModeChoiceDialog {
	public Activity activity;
	private LayoutInflater inflater;
	public Dialog dialog;
	public int width;
	private View firstOption, secondOption;
	private RadioButton firstRadio, secondRadio;

	public ModeChoiceDialog(Activity activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is the display width minus a dimension margin on each side. For example, 1080
		// px with a 48 px margin gives 1080 - 96 = 984.
		width = dm.widthPixels
				- this.activity.getResources().getDimensionPixelSize(
						R.dimen.gl) * 2;

		dialog = new Dialog(this.activity, R.style.es);
		View rootView = inflater.inflate(R.layout.h3, null);
		this.firstOption = rootView.findViewById(R.id.a3i);
		this.secondOption = rootView.findViewById(R.id.a3k);
		this.firstRadio = (RadioButton) rootView
				.findViewById(R.id.a3j);
		this.secondRadio = (RadioButton) rootView
				.findViewById(R.id.a3l);

		// Any mode other than 1 checks the first radio button, so an unset or unknown value shows
		// the first choice.
		if (ModeSettings.getInstance().getMode() == 1) {
			firstRadio.setChecked(false);
			secondRadio.setChecked(true);
		} else {
			firstRadio.setChecked(true);
			secondRadio.setChecked(false);
		}

		firstRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ModeSettings.getInstance().setMode(0);
				// Mode 0 calls stop unconditionally, whatever state the controller is in.
				ModeController.getInstance(activity).stop();
				dismiss();
			}
		});

		secondRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ModeSettings.getInstance().setMode(1);
				// start is called only when the controller is not already started, so choosing
				// mode 1 again does not start it twice.
				if (!ModeController.getInstance(activity).started) {
					ModeController.getInstance(activity).start();
				}
				dismiss();
			}
		});

		// The option views repeat the radio handlers, so a tap anywhere on an option row has the
		// same effect as a tap on its radio button.
		firstOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ModeSettings.getInstance().setMode(0);
				ModeController.getInstance(activity).stop();
				dismiss();
			}
		});

		secondOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ModeSettings.getInstance().setMode(1);
				if (!ModeController.getInstance(activity).started) {
					ModeController.getInstance(activity).start();
				}
				dismiss();
			}
		});

		dialog.setContentView(rootView);
	}
	
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
