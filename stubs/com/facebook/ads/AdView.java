// Stand-in for the Facebook Audience Network SDK: a banner, here a plain empty FrameLayout (see AdStandIn).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.fw.basemodules.ad.AdStandIn;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdStandIn.answer(this, () -> listener);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
