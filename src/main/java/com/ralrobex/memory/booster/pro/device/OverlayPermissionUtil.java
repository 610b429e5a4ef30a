package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps, which the app lock's overlay needs.
 */
public final class OverlayPermissionUtil {

    /** Before Android 6 the permission is granted at install. */
    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
