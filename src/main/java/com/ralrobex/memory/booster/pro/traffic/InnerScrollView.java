package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside another ScrollView: a drag that starts in it scrolls its own content while
 * that content can scroll, and the outer one otherwise.
 */
public class InnerScrollView extends ScrollView {
    private ScrollView parentScrollView;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Decided once per gesture, on ACTION_DOWN; the outer view keeps that choice until the
        // gesture ends.
        if (parentScrollView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 1 is downwards and -1 upwards; content that can scroll either way keeps the drag.
            boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
            parentScrollView.requestDisallowInterceptTouchEvent(canScroll);
        }
        return super.dispatchTouchEvent(ev);
    }
}
