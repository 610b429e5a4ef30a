// Stand-in for the maker's ad module: the ad load listener, one type for all the names the code uses (ad.ads, ad.e, ad.loader.callback, listener).
package com.fw.basemodules.ad.loader;

import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.loader.primary.PrimaryAd;
import com.fw.basemodules.ad.loader.secondary.SecondaryAd;
import com.fw.basemodules.ad.task.AdTask;

/**
 * Every callback is optional; the code names one event in several ways. The stand-in calls, for a
 * shared-loader load: onRequest and onConfigLoaded, then onAdLoaded or onLoadFailed() and onAdFailed, then
 * onFinished; for a one-placement load (AdLoader.loadListener): onLoadStart, then onPrimaryAdLoaded or
 * onLoadFailed(code, message, source). Updates, refreshes and cached ads never come: the stand-in does not
 * refresh. Ad tasks (onLoad) come from whoever runs them.
 */
public interface AdLoadListener {
    default void onRequest(AdConfig config) {
    }

    default void onConfigLoaded(AdConfig config) {
    }

    default void onAdLoaded(AdResult result) {
    }

    default void onAdUpdated(AdResult result) {
    }

    default void onAdRefreshed(AdResult result) {
    }

    default void onAdReloaded(AdResult result) {
    }

    default void onAdCached(AdResult result) {
    }

    default void onCachedAdLoaded(AdResult result) {
    }

    default void onLoadFailed() {
    }

    default void onAdFailed() {
    }

    default void onFinished() {
    }

    default void onLoadStart() {
    }

    default void onLoadFailed(int code, String message, String source) {
    }

    default void onPrimaryAdLoaded(PrimaryAd ad) {
    }

    default void onSecondaryAdLoaded(SecondaryAd ad) {
    }

    default void onAdClicked() {
    }

    default void onAdClosed() {
    }

    default void onLoad(AdTask task) {
    }
}
