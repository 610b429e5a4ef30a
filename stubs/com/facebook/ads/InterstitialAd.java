// Stand-in for the Facebook Audience Network SDK: an interstitial that shows nothing and closes at once (see AdStandIn).
package com.facebook.ads;

import android.content.Context;

import com.fw.basemodules.ad.AdStandIn;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = AdStandIn.fill;
        AdStandIn.answer(this, () -> listener);
    }

    /** Reports display, impression and dismissal of a loaded ad, in that order; false when none is loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
                if (listener != null) {
                    listener.onLoggingImpression(InterstitialAd.this);
                }
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
