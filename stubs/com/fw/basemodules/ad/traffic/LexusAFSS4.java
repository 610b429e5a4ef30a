// Stand-in for the maker's ad module: one style of plain ad view (obfuscated name LexusAFSS4).
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;

public class LexusAFSS4 extends TrafficAdView {
    public LexusAFSS4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
