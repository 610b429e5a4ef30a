// Stand-in for the maker's module: the blurred backdrop view behind an ad (obfuscated name AudiBlV), here a plain FrameLayout.
package com.fw.basemodules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AudiBlV extends FrameLayout {
    public AudiBlV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
