/*
 * Builds a full-width window that drops from the top of the screen above other apps, with one
 * button that opens NotificationTargetActivity and clears notification 116. The constructor only
 * prepares the layout parameters and the inflated view; adding the view to the WindowManager and
 * setting visible is left to the caller. dismiss removes the view when visible is true, and
 * message 0 on handler triggers dismiss, so a delayed message can act as an auto-hide timer.
 */
package com.ralrobex.memory.booster.pro.overlay;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.NotificationTargetActivity;

public final class NotifyOverlay {
    public Context context;
    public WindowManager windowManager;
    public LayoutParams layoutParams;
    private LayoutInflater inflater;
    public View view;
    public boolean visible;
    /**
     * Set to 3 in the constructor, which makes the window setup below run; the auto-hide handler
     * also checks it.
     */
    public int state;

    private View actionButton;

    public NotifyOverlay(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.state = 3;
        this.inflater = LayoutInflater.from(this.context);
        DisplayMetrics dm = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(dm);

        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the banner go to the windows underneath it.
        this.layoutParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (this.state == 3) {
            this.layoutParams.flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // TYPE_SYSTEM_ERROR places the banner above ordinary app windows and requires the
            // system-alert-window permission.
            this.layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
            this.layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            this.layoutParams.windowAnimations = R.style.f_;
            this.layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            this.layoutParams.width = LayoutParams.MATCH_PARENT;
            // The height comes from a dimension resource, while the width spans the screen.
            this.layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.gc);
            view = inflater.inflate(R.layout.gp, null, false);
            actionButton = view.findViewById(R.id.wk);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NotificationTargetActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(116);
                    dismiss();
                }
            });
        }
    }

    /**
     * Cancels any pending auto-hide message before removing the view; exceptions from removeView
     * are swallowed, so visible stays true if removal throws.
     */
    public final void dismiss() {
        try {
            if (this.visible) {
                handler.removeMessages(0);
                windowManager.removeView(view);
                visible = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Field initializers run before the constructor body, so this Handler is bound to the
     * constructing thread's Looper and that thread must have one.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (state == 3) {
                        dismiss();
                    }
                    break;
            }
            return false;
        }
    });
}
