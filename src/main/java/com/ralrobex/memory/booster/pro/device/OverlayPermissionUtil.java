package com.ralrobex.memory.booster.pro.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Whether the app lock may run: the lock service reads the foreground app from the usage events,
 * which needs usage access, the permission CarrotUAG guides the user to grant.
 */
public final class OverlayPermissionUtil {

    public static boolean isGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. MODE_DEFAULT, which defers to the
        // permission, counts as not granted here.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
