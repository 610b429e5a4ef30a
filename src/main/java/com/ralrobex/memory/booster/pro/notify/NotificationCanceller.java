package com.ralrobex.memory.booster.pro.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps, for each notification id, whether the app's notification is shown and when it was last
 * shown, and cancels it when it is opened or swiped away.
 */
public final class NotificationCanceller {

    private static SharedPreferences prefs(Context context) {
        // Every id's state lives in this one private file; the keys carry the id as a suffix.
        return context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
    }

    public static boolean isShown(Context context, int id) {
        // false when nothing was ever recorded for the id.
        return prefs(context).getBoolean("notification_shown_" + id, false);
    }

    public static void setShown(Context context, int id, boolean shown) {
        prefs(context).edit().putBoolean("notification_shown_" + id, shown).apply();
    }

    public static long getShowTime(Context context, int id) {
        // 0 when never shown, or after cancel with clearShowTime.
        return prefs(context).getLong("show_notification_time_" + id, 0L);
    }

    public static void saveShowTime(Context context, int id) {
        prefs(context).edit().putLong("show_notification_time_" + id, System.currentTimeMillis())
                .apply();
    }

    /** Tells MnNBR when the notification is swiped away, so it is then recorded as not shown. */
    public static PendingIntent getDeleteIntent(Context context, int id) {
        Intent intent = new Intent("notification_cancelled");
        // The explicit package limits the broadcast to this app's receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("notification_id", id);
        // The id doubles as the request code, so each notification gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras, and FLAG_IMMUTABLE stops the sender from
        // changing them.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes the notification and records it as not shown; its last show time is kept unless
     * clearShowTime.
     */
    public static void cancel(Context context, int id, boolean clearShowTime) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        // One editor, so the flag and the time change in a single write.
        SharedPreferences.Editor editor = prefs(context).edit()
                .putBoolean("notification_shown_" + id, false);
        if (clearShowTime) {
            editor.remove("show_notification_time_" + id);
        }
        editor.apply();
    }
}
