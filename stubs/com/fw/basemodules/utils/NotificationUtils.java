// Replaces the maker's com.fw.basemodules.utils.NotificationUtils: what a tap on one of its notifications does.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fw.basemodules.ServiceLocator;
import com.fw.basemodules.listener.EventLogger;

public final class NotificationUtils {
    /** Logs clickEvent (when given) through the registered event logger and opens url (when given). */
    public static void onNotificationClick(Context context, String clickEvent, String url) {
        EventLogger logger = ServiceLocator.getInstance(context).trackers.getEventLogger();
        if (clickEvent != null && logger != null) {
            logger.onEvent(clickEvent);
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
