// Stand-in for the maker's ad module: one style of plain ad view (obfuscated name LexusAFSS), coloured by setViews.
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;

public class LexusAFSS extends TrafficAdView {
    public LexusAFSS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViews(int colorRes) {
        setBackgroundResource(colorRes);
    }
}
