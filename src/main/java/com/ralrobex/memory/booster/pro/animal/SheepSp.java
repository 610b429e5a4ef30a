/*
 * Shows a splash that tries to load an Audience Network interstitial for ad position 26, then
 * forwards to the screen named by the target extra. onCreate reads target and from_toggle, picks
 * the first platform 1 placement from the ad config, starts the load and posts timeoutTask for
 * 5000 ms. openTarget is reached from the timeout, an ad error or a loaded ad; it starts the
 * mapped activity with both extras and finishes. adShowing is set on impression and cleared on
 * dismiss, click or error, and it makes openTarget return early. onDestroy removes the timeout and
 * detaches and destroys the ad.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ralrobex.memory.booster.pro.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.config.AdPlacement;
import com.fw.basemodules.stats.StatsReporter;
import com.fw.basemodules.stats.model.AdStat;
import com.fw.basemodules.utils.AdCheckUtils;

public class SheepSp extends Activity {

    String target;
    String fromToggle;
    /**
     * Ad position passed to AdConfigLoader and copied into every reported AdStat.
     */
    int adPosition = 26;
    InterstitialAd interstitialAd;
    View placeholderView;

    private Handler handler = new Handler();
    /**
     * Fallback that forwards after 5000 ms even when no placement is found or the ad never loads.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            openTarget();
        }
    };

    boolean adShowing = false;

    /**
     * Does nothing when target is null or names no known screen. The known targets each map to one
     * screen class.
     */
    void openTarget() {
        // While an impression is live, a timeout or ad callback that lands here does nothing.
        if (adShowing) return;
        Intent intent = null;
        if (target != null) {
            switch (target) {
                case "main":
                    intent = new Intent(this, Panda.class);
                    break;
                case "boost":
                    intent = new Intent(this, HorseBt.class);
                    break;
                case "clean":
                    intent = new Intent(this, HorseJC.class);
                    break;
                case "cooler":
                    intent = new Intent(this, HorseCC.class);
                    break;
                case "appsmanager":
                    intent = new Intent(this, BearMg.class);
                    break;
                default:
                    return;
            }
            // Both incoming extras are passed on; fromToggle is null when the launching intent had
            // none.
            intent.putExtra("target", target);
            intent.putExtra("from_toggle", fromToggle);
            startActivity(intent);
            overridePendingTransition(R.anim.k, R.anim.l);
            // finish takes the splash off the stack, so back from the target does not return here.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        Intent intent = getIntent();
        if (intent != null) {
            target = intent.getStringExtra("target");
            fromToggle = intent.getStringExtra("from_toggle");
        }

        placeholderView = findViewById(R.id.op);
        placeholderView.setVisibility(View.INVISIBLE);

        // When AdCheckUtils says to skip, no ad is requested and only the timeout forwards.
        if (!AdCheckUtils.shouldSkip(this)) {
            AdConfig adConfig = AdConfigLoader.load(this, adPosition, null);
            String placementId = null;
            if (adConfig != null && adConfig.items != null) {
                // The labeled break leaves both loops at the first placement with platform 1,
                // scanning items in order.
                search:
                for (AdConfig.AdConfigItem config : adConfig.items) {
                    for (AdPlacement pl : config.placements) {
                        if (pl.platform == 1) {// 1:Audience Network
                            placementId = pl.placementId;
                            break search;
                        }
                    }
                }
            }
            // A null or empty id creates no ad, so interstitialAd stays null and onDestroy skips
            // it.
            if (!TextUtils.isEmpty(placementId)) {
                interstitialAd = new InterstitialAd(this, placementId);
                interstitialAd.setAdListener(new InterstitialListener(this, placementId));
                interstitialAd.loadAd();
            }
        }

        // Posted whether or not an ad load was started.
        handler.postDelayed(timeoutTask, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (interstitialAd != null) {
            // The listener is cleared before destroy so a late callback cannot call openTarget on
            // this finished activity.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
        }
    }

    static final class InterstitialListener implements InterstitialAdListener {

        InterstitialListener(SheepSp SheepSp, String placementId) {

            owner = SheepSp;
            this.placementId = placementId;
        }

        final String placementId;
        final SheepSp owner;

        @Override
        public final void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public final void onInterstitialDismissed(Ad ad) {
            owner.adShowing = false;
        }

        @Override
        public final void onError(Ad ad, AdError error) {
            owner.adShowing = false;
            owner.openTarget();
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            owner.openTarget();
            owner.interstitialAd.show();
        }

        @Override
        public final void onAdClicked(Ad ad) {
            owner.adShowing = false;
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            owner.adShowing = true;
            // Records position 26, ad type 1, platform 1 and this placement id, once per
            // impression callback.
            AdStat stat = new AdStat();
            stat.position = owner.adPosition;
            stat.adType = 1;
            stat.placementId = placementId;
            stat.platform = 1; //1:FACEBOOK
            StatsReporter.report(owner.getApplicationContext(), stat);
        }
    }
}
