/*
 * Ease-out quartic curve 1 − (1 − t)^4; for example, t = 0.5 gives 0.9375.
 */
package com.ralrobex.memory.booster.pro.device;

import android.view.animation.Interpolator;

public final class EaseOutQuartInterpolator implements Interpolator {
  @Override
  public final float getInterpolation(float t) {
    t -= 1.0f;
    return 1.0f - (t * t * t * t);
  }
}
