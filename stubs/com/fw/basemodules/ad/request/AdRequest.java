// Stand-in for the maker's ad module: a request for an ad of one type, answered as AdStandIn says.
package com.fw.basemodules.ad.request;

import android.content.Context;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.request.listener.AdRequestListener;

/** A loaded ad is kept for its type, so an AdLoader of that placement can show it. */
public class AdRequest {
    private final Context context;
    private final int adType;
    /** The stand-in answers at once; kept for the code that sets it. */
    public long timeout;
    public AdRequestListener listener;

    public AdRequest(Context context, int adType) {
        this.context = context.getApplicationContext();
        this.adType = adType;
    }

    public void load() {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdItem item = AdStandIn.load(context, adType);
                if (listener == null) {
                    return;
                }
                if (item != null) {
                    listener.onAdLoaded(item);
                } else {
                    listener.onAdError(AdStandIn.NO_FILL, AdStandIn.NO_FILL_MESSAGE, AdStandIn.SOURCE);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
