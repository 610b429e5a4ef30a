// Stand-in for the maker's ad module: daily ad request counts, which the stand-in does not keep.
package com.fw.basemodules.ad.request;

import android.content.Context;

public final class AdRequestStats {
    private AdRequestStats() {
    }

    /** Starts a new day's counts: the stand-in counts no requests, so there is nothing to reset. */
    public static void resetDaily(Context context) {
    }
}
