/*
 * Shows a Facebook native ad in a centered dialog, but only once an ad result reaches adListener.
 * The constructor computes a width and inflates a layout holding a BydABS ad view. The listener
 * keeps the first title from an ad config, binds each loaded or cached ad into that view, sizes
 * and shows the dialog, then updates preference values for the show day and display count. A click
 * on the ad cancels the dialog 600 ms later.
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
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.PrefUtils;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.traffic.BydABS;
import com.fw.basemodules.utils.DateUtils;

public final class NativeAdDialog {
	public Activity activity;
	private LayoutInflater inflater;
	public AdLoader adLoader;
	public Dialog dialog;
	public NativeAd nativeAd;
	public AdLoadListener adListener;
	boolean hasAd;
	BydABS adView;
	int width;
	String adTitle;

	public NativeAdDialog(Activity activity) {
		// The listener is created before the fields below are assigned. Its callbacks read
		// activity, adView, dialog and width only when they run, so they must not fire before the
		// constructor finishes.
		adListener = new AdLoadListener() {
			@Override
			public final void onLoadFailed() {
			}

			@Override
			public final void onConfigLoaded(AdConfig adConfig) {
				// Only the first title is kept: once adTitle is non-empty, later configs are
				// ignored. The title comes from items[0].entries[0].title, and the method stops at
				// any null or empty level.
				if (TextUtils.isEmpty(adTitle) && adConfig != null) {
					if (adConfig.items != null && adConfig.items.size() > 0) {
						AdConfig.AdConfigItem adConfigItem = adConfig.items.get(0);
						if (adConfigItem != null) {
							if (adConfigItem.entries != null && adConfigItem.entries.size() > 0) {
								adTitle = adConfigItem.entries.get(0).title;
							}
						}
					}
				}
			}

			@Override
			public final void onAdLoaded(AdResult adResult) {
				showAd(adResult);
			}

			@Override
			public final void onCachedAdLoaded(AdResult adResult) {
				showAd(adResult);
			}

			private void showAd(AdResult adResult) {
				// A null result or a finishing activity returns before hasAd is set. The cast then
				// requires every result that reaches here to be a NativeAdResult.
				if (adResult == null || activity.isFinishing()) {
					return;
				}
				nativeAd = ((NativeAdResult) adResult).getNativeAd();
				if (nativeAd == null) {
					return;
				}
				hasAd = true;

				if (!NativeAdDialog.this.activity.isFinishing()) {
					NativeAdDialog.this.adView.bindAd(nativeAd, 33, adTitle, new AdClickTracker.OnAdClickListener() {
						@Override
						public final void onAdClick() {
							// The cancel is posted on the ad view with a 600 ms delay instead of
							// running inside the click callback.
							adView.postDelayed(new Runnable() {
								@Override
								public final void run() {
									dialog.cancel();
								}
							}, 600);
						}
					});
					TextView adActionButton = (TextView) adView.findViewById(R.id.rz);
					if (adActionButton != null) {
						adActionButton.setBackgroundResource(R.drawable.e6);
					}

					// Unlike the other dialogs in this package, this one sets the window layout
					// before show.
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
					dialogWindow.setGravity(Gravity.CENTER);
					dialog.show();

					// The show day is stored as formatDay's text parsed to a long, so parseLong
					// throws if that text is not purely numeric. The display count is read,
					// incremented by one and written back.
					PrefUtils.saveLong(activity, "hm_et_show_date", Long.parseLong(DateUtils.formatDay(System.currentTimeMillis())));
					PrefUtils.saveInt(activity, "hm_et_display_num", PrefUtils.readInt(activity, "hm_et_display_num") + 1);
				}
			}
		};
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.gl) * 2;

		dialog = new Dialog(activity, R.style.es);
		final View rootView = inflater.inflate(R.layout.dy, null);
		adView = (BydABS) rootView.findViewById(R.id.nt);
		dialog.setContentView(rootView);
	}
}
