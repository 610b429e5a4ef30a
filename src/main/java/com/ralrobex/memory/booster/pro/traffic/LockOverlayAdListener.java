/*
 * Facebook ad callbacks for a PatternLockOverlay. A loaded ad makes the overlay's ad container
 * visible. A click sends message 4 to the overlay's handler and then closes the overlay. Errors
 * and impressions are ignored.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.os.Handler;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public final class LockOverlayAdListener implements AdListener {
    final PatternLockOverlay overlay;

    public LockOverlayAdListener(PatternLockOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onError(Ad ad, AdError error) {
    }
    @Override
    public final void onAdLoaded(Ad ad) {
        overlay.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdClicked(Ad ad) {
        // The 200 ms delay runs on the looper of the calling thread, and overlay.handler must
        // already be set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                overlay.handler.sendEmptyMessage(4);
                overlay.dismiss();
            }
        }, 200L);
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }

}
