package com.ralrobex.memory.booster.pro.anim;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Release feedback for a button: from the pressed size (90%) the view overshoots to 110% and
 * settles back at its full size.
 */
public class BounceScaleAnimation extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        // Both axes run together over the same values, so the view keeps its proportions. It
        // starts at 0.9, where PulseScaleAnimation leaves it.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 0.9f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 0.9f, 1.1f, 1f));
    }
}
