package com.ralrobex.memory.booster.pro.anim;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Press feedback for a button: the view shrinks to 90% of its size and stays there until the
 * release animation (BounceScaleAnimation) takes over.
 */
public class PulseScaleAnimation extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        // Ends at 0.9 and does not return to 1, so the view stays shrunk while it is held down.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f));
    }
}
