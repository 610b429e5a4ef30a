/*
 * Builds a native ad card by inflating a fixed layout into this FrameLayout when it is
 * constructed. The container, title, body, call-to-action and action-container views are exposed
 * as public fields for the caller to fill. The MediaView is sized to the screen width minus a
 * margin on each side, with a height of 55% of that width. All three constructors run the same
 * initViews, so the fields are set as soon as construction ends.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.facebook.ads.MediaView;

public class GeelyNF extends FrameLayout {
    private MediaView mediaView;
    private int mediaWidth;
    public ViewGroup adContainer;
    public TextView titleText;
    public TextView bodyText;
    public TextView callToActionText;
    public LinearLayout actionContainer;

    public GeelyNF(Context context) {
        super(context);
        initViews();
    }

    public GeelyNF(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GeelyNF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without a parent means the root's XML layout_ attributes are ignored; addView
        // at the end attaches it with this FrameLayout's default params.
        View resultView = inflater.inflate(R.layout.ew, null, false);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int gap = getResources().getDimensionPixelSize(R.dimen.gu);
        // For example, a 1080 px screen and a 16 px gap give a media width of 1080 - 32 = 1048 px.
        mediaWidth = screenWidth - gap * 2;

        adContainer = (ViewGroup) resultView.findViewById(R.id.tq);
        mediaView = (MediaView) resultView.findViewById(R.id.ic);
        titleText = (TextView) resultView.findViewById(R.id.id);
        bodyText = (TextView) resultView.findViewById(R.id.i_);
        callToActionText = (TextView) resultView.findViewById(R.id.i8);
        actionContainer = (LinearLayout) resultView.findViewById(R.id.i9);

        // set media view width and height
        int height = mediaWidth * 55 / 100;
        // The height above uses integer math, multiplying before dividing, so 1048 * 55 / 100 =
        // 57640 / 100 = 576 px, with the fraction dropped.
        ViewGroup.LayoutParams param = mediaView.getLayoutParams();
        param.width = mediaWidth;
        param.height = height;
        mediaView.setLayoutParams(param);

        addView(resultView);
    }
}
