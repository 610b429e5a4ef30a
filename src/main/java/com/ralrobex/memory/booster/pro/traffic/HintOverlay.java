/*
 * Builds a full-width bar window that shows a string formatted with the app's name. It prepares
 * the window layout parameters but does not add the view itself. Whatever code adds rootView with
 * layoutParams must also set showing to true, because dismiss removes the view only while that
 * flag is set.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;

public final class HintOverlay {
    public View rootView;

    public WindowManager.LayoutParams layoutParams;

    public boolean showing;

    public WindowManager windowManager;

    public HintOverlay(Context context,WindowManager windowManager) {
        this.windowManager = windowManager;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent, so only the window layout parameters size it.
        rootView = inflater.inflate(R.layout.cz, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(dm);
       String appName =  context.getString(R.string.ck);
        TextView hintView = (TextView) rootView.findViewById(R.id.ve);
        String text = context.getString(R.string.da, appName);
        hintView.setText(text);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP;
        // Not focusable, so key input stays with the window below. Not touch-modal, so touches
        // outside the bar pass through to it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


        Rect bounds = new Rect();
        int barHeight = context.getResources().getDimensionPixelOffset(R.dimen.dn);
        // The bar spans the full display width in pixels and takes its height from dimension dn.
        layoutParams.width = dm.widthPixels;
        layoutParams.height = barHeight;
    }

    public final void dismiss() {
        // If removeView throws, the exception is swallowed and showing stays true.
        try {
            if (showing) {
                windowManager.removeView(rootView);
                showing = false;
            }
        } catch (Exception e) {
        }
    }
}
