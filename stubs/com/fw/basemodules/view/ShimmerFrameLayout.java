// Stand-in for the maker's module: a shimmering FrameLayout, here a plain fade between the base alpha and full.
package com.fw.basemodules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class ShimmerFrameLayout extends FrameLayout {
    private float baseAlpha = 0.3f;

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the default look. */
    public void a() {
        baseAlpha = 0.3f;
    }

    public void setBaseAlpha(float alpha) {
        baseAlpha = alpha;
    }

    /** The plain fade has no gradient for dropoff to shape. */
    public void setDropoff(float dropoff) {
    }

    /** The plain fade has no gradient for tilt to turn. */
    public void setTilt(float tilt) {
    }

    /** Starts the shimmer. */
    public void b() {
        AlphaAnimation fade = new AlphaAnimation(baseAlpha, 1f);
        fade.setDuration(1000);
        fade.setRepeatCount(Animation.INFINITE);
        fade.setRepeatMode(Animation.REVERSE);
        startAnimation(fade);
    }
}
