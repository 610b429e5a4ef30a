// Stand-in for the maker's ad module: a plain view (a FrameLayout) a native ad is bound to (obfuscated name BydABS).
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.tracking.AdClickTracker;

public class BydABS extends FrameLayout {
    public BydABS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAd(NativeAd ad, int placement, String adId) {
        ad.registerViewForInteraction(this);
    }

    /** Binds the ad and tells the listener of clicks on this view. */
    public void bindAd(NativeAd ad, int placement, String title, final AdClickTracker.OnAdClickListener listener) {
        bindAd(ad, placement, title);
        if (listener != null) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
        }
    }
}
