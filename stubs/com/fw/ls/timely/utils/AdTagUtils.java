// Stand-in for the maker's lock screen module: the "ad" tag image, here a plain solid square.
package com.fw.ls.timely.utils;

import android.graphics.Bitmap;

public final class AdTagUtils {
    private AdTagUtils() {
    }

    public static Bitmap createAdTagBitmap(int size) {
        Bitmap tag = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        tag.eraseColor(0xFFFFC107);
        return tag;
    }
}
