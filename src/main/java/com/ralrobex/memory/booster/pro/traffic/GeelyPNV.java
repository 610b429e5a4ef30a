/*
 * Builds a native ad row by inflating a fixed layout into this RelativeLayout when it is
 * constructed. The content container, icon, title, body, badge, action text and choices container
 * are exposed as public fields so callers can bind ad content to them.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;

public class GeelyPNV extends RelativeLayout {
    public LinearLayout contentContainer;
    public ImageView iconView;
    public TextView titleText;
    public TextView bodyText;
    public LinearLayout adChoicesContainer;
    public TextView actionView;
    public View badgeView;

    public GeelyPNV(Context context) {
        super(context);
        initViews();
    }

    public GeelyPNV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GeelyPNV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout_ attributes do not apply; addView
        // below attaches it with default params.
        View resultView = inflater.inflate(R.layout.dg, null, false);

        contentContainer = (LinearLayout) resultView.findViewById(R.id.wk);
        titleText = (TextView) resultView.findViewById(R.id.id);
        bodyText = (TextView) resultView.findViewById(R.id.i_);
        iconView = (ImageView) resultView.findViewById(R.id.ia);
        badgeView = resultView.findViewById(R.id.o4);
        actionView = (TextView) resultView.findViewById(R.id.i8);
        adChoicesContainer = (LinearLayout) resultView.findViewById(R.id.i9);

        // The tree is attached only after all lookups, so every field is set by the time any
        // constructor returns.
        addView(resultView);
    }
}
