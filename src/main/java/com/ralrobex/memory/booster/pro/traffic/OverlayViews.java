/*
 * Plain holder for an overlay's window manager, loading views and attached flag. It has no logic.
 * DEFAULT_SIZE is package-visible and mutable.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class OverlayViews {
    public boolean attached;
    public WindowManager windowManager;
    public ImageView loadingIcon;
    public LinearLayout loadingCircle;
    public RelativeLayout rootLayout;
    static int DEFAULT_SIZE = 200;

}
