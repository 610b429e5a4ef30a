/*
 * Each control writes straight to the default SharedPreferences under the keys CleanUtils reads,
 * using apply. The delay row opens a single-choice dialog built from DELAYS. A pick stores the
 * value, updates the row's text and posts an event; no other control here posts anything. The
 * change-pattern row starts CarrotPt in set mode.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.model2.LockSettingsChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * App lock settings: hiding the pattern track, the relock delay in seconds (-1: after screen off,
 * 0: immediately), kept where CleanUtils reads them, and changing the pattern. A new delay is
 * posted as LockSettingsChangedEvent so the lock service reloads it; the overlay reads the track
 * setting each time it shows.
 */
public class CarrotSt extends BaseActivity {

	/**
	 * Offered delays in the dialog's order: dialog row i stands for DELAYS[i].
	 */
	private static final long[] DELAYS = {-1, 0, 30, 60, 300};

	private SharedPreferences prefs;
	private TextView delayText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_settings);
		Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
		setupToolbar(toolbar);
		toolbar.setNavigationIcon(R.drawable.i3);
		setTitle(R.string.menu_lock_settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		CheckBox hideTrack = (CheckBox) findViewById(R.id.applock_hide_track);
		hideTrack.setChecked(CleanUtils.isHideTrackEnabled(this));
		hideTrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only stored; no event is posted for this setting.
				prefs.edit().putBoolean("app_lock_hide_track", isChecked).apply();
			}
		});

		delayText = (TextView) findViewById(R.id.applock_delay_value);
		delayText.setText(CleanUtils.formatDelayTime(this, CleanUtils.getAppLockDelayTime(this)));
		findViewById(R.id.applock_delay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDelay();
			}
		});

		findViewById(R.id.applock_change_pattern).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The explicit action puts CarrotPt in set mode. No SHOW_ACTIONBAR extra is
				// passed, so that screen hides its toolbar.
				startActivity(new Intent(CarrotPt.ACTION_SET_PATTERN, null, CarrotSt.this, CarrotPt.class));
			}
		});
	}

	private void chooseDelay() {
		String[] labels = new String[DELAYS.length];
		// Stays at the first entry (-1) when the stored delay matches none of DELAYS. For example,
		// a stored 45 shows -1 as checked.
		int checked = 0;
		long current = CleanUtils.getAppLockDelayTime(this);
		for (int i = 0; i < DELAYS.length; i++) {
			labels[i] = CleanUtils.formatDelayTime(this, DELAYS[i]);
			if (DELAYS[i] == current) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.applock_relock_delay)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the dialog row, the same index as in labels and DELAYS. For
						// example, picking the third row stores 30.
						prefs.edit().putLong("app_lock_delay_time", DELAYS[which]).apply();
						delayText.setText(CleanUtils.formatDelayTime(CarrotSt.this, DELAYS[which]));
						// apply updates the in-memory preferences at once, so a listener that
						// reads them on receipt sees the new delay.
						EventBus.getDefault().post(new LockSettingsChangedEvent());
						dialog.dismiss();
					}
				})
				.show();
	}
}
