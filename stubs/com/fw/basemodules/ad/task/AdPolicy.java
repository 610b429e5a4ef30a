// Stand-in for the maker's ad module: the ad request policy; the local one sets no unlimited requests.
package com.fw.basemodules.ad.task;

import android.content.Context;

public final class AdPolicy {
    private AdPolicy() {
    }

    public static boolean isUnlimited(Context context) {
        return false;
    }
}
