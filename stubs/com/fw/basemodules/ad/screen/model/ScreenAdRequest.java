// Stand-in for the maker's ad module: a request for a screen (lock screen) ad.
package com.fw.basemodules.ad.screen.model;

import android.content.Context;

import com.fw.basemodules.ad.AdStandIn;

public class ScreenAdRequest {
    boolean ready;

    public ScreenAdRequest(Context context) {
    }

    /** Readies the request: a screen ad is there when the stand-in serves ads. */
    public void prepare() {
        ready = AdStandIn.fill;
    }

    public boolean isReady() {
        return ready;
    }
}
