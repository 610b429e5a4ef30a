package com.ralrobex.memory.booster.pro.animal;

import com.fw.basemodules.stats.StatsReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.fw.basemodules.stats.model.AdStat;

/**
 * Ad callbacks that drive SheepSp's navigation and report the impression.
 */
final class SheepSp$2 implements InterstitialAdListener {

    SheepSp$2(SheepSp SheepSp, String placementId) {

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

    /**
     * A failed load opens the target straight away instead of waiting for the timeout.
     */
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

    /**
     * adShowing is set here rather than in onAdLoaded, so openTarget still works until an
     * impression is logged.
     */
    @Override
    public final void onLoggingImpression(Ad ad) {
        owner.adShowing = true;
        AdStat stat = new AdStat();
        stat.position = owner.adPosition;
        stat.adType = 1;
        stat.placementId = placementId;
        stat.platform = 1; //1:FACEBOOK
        StatsReporter.report(owner.getApplicationContext(), stat);
    }
}
