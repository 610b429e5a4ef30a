// Stand-in for the maker's lock screen module: a plain native ad card (obfuscated name HondaAvll) holding the views the app fills.
package com.fw.ls.timely.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HondaAvll extends LinearLayout {
    /** Height of the cover image: half the screen width. */
    public final int coverHeight;
    public final ImageView coverView;
    public final View coverOverlay;
    public final ImageView adTagView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView socialContextView;
    public final TextView callToActionView;
    public final ViewGroup adChoicesContainer;

    public HondaAvll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        coverHeight = getResources().getDisplayMetrics().widthPixels / 2;
        FrameLayout cover = new FrameLayout(context);
        coverView = new ImageView(context);
        cover.addView(coverView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, coverHeight));
        coverOverlay = new View(context);
        cover.addView(coverOverlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, coverHeight));
        adTagView = new ImageView(context);
        cover.addView(adTagView);
        addView(cover);
        iconView = new ImageView(context);
        addView(iconView);
        titleView = new TextView(context);
        addView(titleView);
        socialContextView = new TextView(context);
        addView(socialContextView);
        callToActionView = new TextView(context);
        addView(callToActionView);
        adChoicesContainer = new LinearLayout(context);
        addView(adChoicesContainer);
    }
}
