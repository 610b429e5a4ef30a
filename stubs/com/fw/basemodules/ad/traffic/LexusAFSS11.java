// Stand-in for the maker's ad module: one style of plain ad view (obfuscated name LexusAFSS11).
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;

public class LexusAFSS11 extends TrafficAdView {
    public LexusAFSS11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
