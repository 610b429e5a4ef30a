/*
 * Shows a first-launch agreement screen, or skips straight to the main activity when a saved flag
 * says it was accepted before. The agree button goes on only while the terms toggle is on. It then
 * saves the first-launch time and the flag and starts the main activity. startMainActivity sets
 * the launched field, and onDestroy logs an exit event only when the screen closes without it.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.StatsTracker;

public class SheepGd extends Activity {

	SharedPreferences prefs;
	View agreeButton;
	int dimenSize;
	boolean agreed;
	boolean notifyEnabled;
	/**
	 * True once the main activity has been started from here, so onDestroy does not log this as an
	 * exit.
	 */
	private boolean launched;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aj);
		launched = false;
		prefs = getSharedPreferences("deepclearclean", MODE_PRIVATE);
		boolean hasStartMainUi = prefs.getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false);
		if (hasStartMainUi) {
			startMainActivity();
		} else {
			agreeButton = findViewById(R.id.op);
			final View agreementPanel = findViewById(R.id.oq);
			dimenSize = getResources().getDimensionPixelSize(R.dimen.fy);
			findViewById(R.id.os);
			final ImageView termIcon = (ImageView) findViewById(R.id.m9);
			final ImageView notifyIcon = (ImageView) findViewById(R.id.ou);
			agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Declining shows a toast, saves nothing and leaves the screen open.
					if (!agreed) {
						Analytics.logEvent(SheepGd.this, "startpage", "start_no");
						Toast.makeText(SheepGd.this, getString(R.string.gq), Toast.LENGTH_SHORT).show();
						return;
					} else {
						Analytics.logEvent(SheepGd.this, "startpage", "start_yes");
					}
					SharedPreferences.Editor edit = prefs.edit();
					edit.putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis());
					edit.putBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", true);
					// commit writes synchronously, so the flag is stored before this activity
					// finishes.
					edit.commit();
					startMainActivity();
				}
			});
			// Terms start agreed, so one tap on the agree button continues. Tapping the terms icon
			// switches the state, the icon and the panel background together.
			agreed = true;
			termIcon.setImageResource(agreed ? R.drawable.nc : R.drawable.nb);
			termIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					agreed = !agreed;
					termIcon.setImageResource(agreed ? R.drawable.nc : R.drawable.nb);
					if (agreed) {
						agreementPanel.setBackgroundResource(R.drawable.dk);
					} else {
						agreementPanel.setBackgroundColor(getResources().getColor(R.color.dd));
					}
				}
			});
			// Starts on; tapping switches only this field and its icon.
			notifyEnabled = true;
			notifyIcon.setImageResource(notifyEnabled ? R.drawable.nc : R.drawable.nb);
			notifyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyEnabled = !notifyEnabled;
					notifyIcon.setImageResource(notifyEnabled ? R.drawable.nc : R.drawable.nb);
				}
			});
			TextView privacyText = (TextView) findViewById(R.id.mv);
			try {
				SpannableString ss;
				String terms = getString(R.string.jz);
				String privacy = getString(R.string.il);
				String agreementText = getString(R.string.gr, terms, privacy);
				// The link ranges come from where the two strings occur in the formatted sentence.
				// If either is missing, indexOf gives -1, setSpan throws, and the catch leaves the
				// text view as inflated.
				int termsStart = agreementText.indexOf(terms);
				int privacyStart = agreementText.indexOf(privacy);
				ss = new SpannableString(agreementText);
				ClickableSpan termsLink = new ClickableSpan() {
					@Override
					public final void onClick(View widget) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://www.appsite.example/privacy.html"));
							startActivity(intent);
						} catch (Exception e) {
						}
					}

					@Override
					public final void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setColor(getResources().getColor(R.color.h4));
					};
				};
				ClickableSpan privacyLink = new ClickableSpan() {
					@Override
					public final void onClick(View widget) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://www.appsite.example/privacy.html"));
							startActivity(intent);
						} catch (Exception e) {
						}
					}

					@Override
					public final void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setColor(getResources().getColor(R.color.h4));
					};
				};
				ss.setSpan(termsLink, termsStart, termsStart + terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(privacyLink, privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				privacyText.setText(ss);
				privacyText.setMovementMethod(LinkMovementMethod.getInstance());
				// A transparent highlight color means tapping a link shows no highlight.
				privacyText.setHighlightColor(Color.TRANSPARENT);
			} catch (Exception e) {
			}
			Analytics.logEvent(this, "startpage", "null");
		}
		// Runs on both paths, even after startMainActivity has called finish, because finish does
		// not end onCreate.
		StatsTracker tracker = StatsTracker.getInstance(this);
		if (StatsTracker.isReachDue()) {
			tracker.markReach();
		}
		tracker.trackPage("login");
	}

	@Override
	protected void onDestroy() {
		if (!launched) {
			Analytics.logExit(this);
		}
		super.onDestroy();
	}

	final void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, Panda.class);
		startActivity(intent);
		// Set before finish so that onDestroy sees it and skips the exit log.
		launched = true;
		finish();
	}
}
