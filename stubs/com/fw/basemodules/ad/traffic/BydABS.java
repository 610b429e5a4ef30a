// Stand-in for the maker's ad module: a plain view (a FrameLayout) a native ad is bound to (obfuscated name BydABS).
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.R;
import com.fw.basemodules.ad.tracking.AdClickTracker;

public class BydABS extends FrameLayout {
    private TextView titleView;
    private TextView actionView;

    public BydABS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the ad's title and its call to action (the install button, id rz) and registers this view. */
    public void bindAd(NativeAd ad, int placement, String adId) {
        if (titleView == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(getContext());
            actionView = new TextView(getContext());
            actionView.setId(R.id.rz);
            box.addView(titleView);
            box.addView(actionView);
            addView(box);
        }
        titleView.setText(ad.getAdTitle());
        actionView.setText(ad.getAdCallToAction());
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
