// Stand-in for the maker's ad module: a plain ad view (a FrameLayout) that tells a listener of clicks on it.
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TrafficAdView extends FrameLayout {

    public interface OnAdClickedListener {
        default void onAdClicked() {
        }
    }

    public TrafficAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdClickedListener(final OnAdClickedListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
    }

    /** Clears a bound ad: a plain view holds none. */
    public void reset() {
    }
}
