// Stand-in for the maker's ad module: one style of plain ad view (obfuscated name LexusAFSS6).
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;

public class LexusAFSS6 extends TrafficAdView {
    public LexusAFSS6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
