/*
 * Both modes share one LockPatternView listener, which hands each finished drawing to
 * onPatternDrawn. That method hashes the cells with LockPatternUtils.patternToSha1 and compares
 * char arrays. The pattern field changes meaning with the checking flag, which is fixed once from
 * the intent action. Every wrong input goes through reject, which marks the drawing wrong and
 * schedules clearPatternTask one second later. Starting or clearing a drawing cancels that task,
 * so it cannot wipe a fresh attempt.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.model2.LockSetupEvent;

import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

/**
 * The pattern screen. ACTION_SET_PATTERN: a pattern of at least the minimum number of dots is
 * drawn, then drawn again; when both match it is stored (in the form LockPatternUtils.patternToSha1
 * gives, where the lock overlay reads it), LockSetupEvent is posted and the screen answers
 * RESULT_OK with EXTRA_PATTERN; a mismatch starts over. ACTION_CHECK_PATTERN: the drawing is
 * compared with EXTRA_PATTERN (the stored pattern when none is given); the right one answers
 * RESULT_OK and opens the apps locker. Leaving otherwise answers RESULT_CANCELED.
 */
public class CarrotPt extends BaseActivity {

	public static final String ACTION_SET_PATTERN = CarrotPt.class.getName() + ".SET_PATTERN";
	public static final String ACTION_CHECK_PATTERN = CarrotPt.class.getName() + ".CHECK_PATTERN";
	public static final String EXTRA_PATTERN = CarrotPt.class.getName() + ".PATTERN";
	public static final String EXTRA_PACKAGE_NAME = CarrotPt.class.getName() + ".PACKAGE_NAME";

	private boolean checking;
	// Checking: the pattern to match. Setting: the first drawing, until it is confirmed.
	private char[] pattern;
	private TextView messageText;
	private LockPatternView patternView;

	/**
	 * A single shared instance, so the removeCallbacks calls in the listener cancel exactly the
	 * clear that reject posted.
	 */
	private final Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_pattern);
		Intent intent = getIntent();
		Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
		// Without the SHOW_ACTIONBAR extra the toolbar is hidden and never becomes the action bar,
		// so BaseActivity's home-arrow handling has nothing to act on.
		if (intent.getBooleanExtra("SHOW_ACTIONBAR", false)) {
			setupToolbar(toolbar);
			toolbar.setNavigationIcon(R.drawable.i3);
			setTitle(R.string.cn);
		} else {
			toolbar.setVisibility(View.GONE);
		}

		// Any other action, or none at all, means set mode.
		checking = ACTION_CHECK_PATTERN.equals(intent.getAction());
		if (checking) {
			pattern = intent.getCharArrayExtra(EXTRA_PATTERN);
			// If the extra is absent, the stored pattern is used. If nothing is stored either,
			// pattern stays null and Arrays.equals(null, drawn) is false for every drawing.
			if (pattern == null) {
				pattern = AlpSettings.Security.getPattern(this);
			}
		}
		String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		if (packageName != null) {
			Drawable icon = CleanUtils.getAppIcon(this, packageName);
			ImageView appIcon = (ImageView) findViewById(R.id.pr);
			appIcon.setImageDrawable(icon);
			// When no icon is found, the view is hidden rather than left blank.
			appIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
			TextView appName = (TextView) findViewById(R.id.ps);
			appName.setText(AppHelper.getAppLabel(this, packageName));
			appName.setVisibility(View.VISIBLE);
		}

		messageText = (TextView) findViewById(R.id.ph);
		messageText.setText(checking ? R.string.c7 : R.string.applock_draw_pattern);
		patternView = (LockPatternView) findViewById(R.id.pu);
		patternView.setInStealthMode(AlpSettings.Display.isStealthMode(this));
		// The track is hidden only while checking, so the user always sees the pattern they are
		// setting.
		patternView.hideTrack = checking && CleanUtils.isHideTrackEnabled(this);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				// Cancels a clear still pending from a rejected attempt, which would otherwise
				// erase this new drawing. It also resets the Wrong display mode left by reject.
				patternView.removeCallbacks(clearPatternTask);
				patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			}

			@Override
			public void onPatternCleared() {
				patternView.removeCallbacks(clearPatternTask);
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> cells) {
				onPatternDrawn(cells);
			}
		});
	}

	private void onPatternDrawn(List<LockPatternView.Cell> cells) {
		// Drawings are compared in hashed form, the same form setPattern stores, so a stored
		// pattern and a fresh drawing match char for char.
		char[] drawn = LockPatternUtils.patternToSha1(cells).toCharArray();
		if (checking) {
			if (Arrays.equals(pattern, drawn)) {
				setResult(RESULT_OK);
				BearSMg.start(this, false);
				finish();
			} else {
				reject(getString(R.string.ca));
			}
		} else if (cells.size() < AlpSettings.Display.getMinWiredDots(this)) {
			reject(getString(R.string.applock_too_short, AlpSettings.Display.getMinWiredDots(this)));
		} else if (pattern == null) {
			// The first drawing that is long enough is kept and then cleared at once, so the user
			// can draw it again to confirm.
			pattern = drawn;
			patternView.clearPattern();
			messageText.setText(R.string.applock_draw_again);
		} else if (Arrays.equals(pattern, drawn)) {
			// Stored before the result and the event, so anything reacting to LockSetupEvent
			// already reads the new pattern.
			AlpSettings.Security.setPattern(this, drawn);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, drawn));
			EventBus.getDefault().post(new LockSetupEvent());
			finish();
		} else {
			// A mismatch drops the first drawing, so the next one counts as a new first drawing.
			pattern = null;
			reject(getString(R.string.applock_mismatch));
		}
	}

	private void reject(String message) {
		messageText.setText(message);
		patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		// After 1000 ms clearPatternTask wipes the wrong drawing, unless a new stroke has
		// cancelled it first.
		patternView.postDelayed(clearPatternTask, 1000L);
	}
}
