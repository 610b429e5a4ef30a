/*
 * Posts a high-priority "device is hot" notification at most twice per calendar day.
 * scheduleRepeat waits five minutes and ends the chain if the screen is off. Otherwise it reads
 * the CPU temperature, and at 60 or more, with a daily slot free, it posts one of two text
 * variants picked at random. Failing that, it tries again with count reduced by one until count
 * reaches zero. Two timestamps in the "deepclearclean" preferences are the shared state:
 * isOverheatNotificationDue reads them and showOverheatNotification stamps one after posting. The
 * AdTask status field and onShown are how the caller learns the outcome.
 */
package com.ralrobex.memory.booster.pro.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseCC;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.CpuTemperature;
import com.fw.basemodules.ad.task.AdTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class OverheatNotifier {

    /**
     * Used as the notification id, so each new post replaces the previous one; it also appears in
     * the click extra, e.g. "210_11".
     */
    private static int notifyId = 210;

    /**
     * Due while at least one of the two stored showing times is not on the same day as now. Once
     * both are stamped today, nothing more is due until the day changes, which caps showings at
     * two per day.
     */
    static boolean isOverheatNotificationDue(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
        long time1 = sp.getLong("last_time_of_showing_overheat_notification_1", 0);
        long time2 = sp.getLong("last_time_of_showing_overheat_notification_2", 0);
        return !CleanUtils.isSameDay(System.currentTimeMillis(), time1) || !CleanUtils.isSameDay(System.currentTimeMillis(), time2);
    }

    static boolean showOverheatNotification(final Context context, int type, int temperature) {

        final RemoteViews cards;
        // Types 11 and 12 share one layout and differ only in the two text strings; any other type
        // returns false without posting anything.
        switch (type) {
            case 11:
            case 12:
                cards = new RemoteViews(context.getPackageName(), R.layout.go);
                if (type == 11) {
                    cards.setTextViewText(R.id.he, context.getString(R.string.ie));
                    cards.setTextViewText(R.id.z4, context.getString(R.string.ic));
                } else {
                    cards.setTextViewText(R.id.he, context.getString(R.string.nc));
                    cards.setTextViewText(R.id.z4, context.getString(R.string.id));
                }
                // The whole-degree value gets a Celsius sign appended, e.g. 63 becomes "63℃".
                cards.setTextViewText(R.id.a2i, temperature + "\u2103");
                cards.setImageViewResource(R.id.a04, R.drawable.p3);
                cards.setTextViewText(R.id.le, context.getString(R.string.fb));
                break;

            default:
                cards = null;
                break;
        }

        if (cards == null) {
            return false;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.oo);
        builder.setAutoCancel(true);

        Intent intent = new Intent(context, HorseCC.class);
        intent.putExtra("target", "cooler");
        intent.putExtra("from_notification", notifyId + "_" + type);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by those of the latest post.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = builder.build();
        // Lights and max priority are set on the built object; the priority field exists only from
        // Jelly Bean.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        }
        // Assigned after build, so the custom card replaces whatever content view the builder
        // made.
        notification.contentView = cards;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);

        SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
        long time1 = sp.getLong("last_time_of_showing_overheat_notification_1", 0);
        long time2 = sp.getLong("last_time_of_showing_overheat_notification_2", 0);
        // Stamps the first slot not yet used today, else the second. Example: slot 1 is from today
        // and slot 2 from yesterday, so slot 2 gets now; both are then today and the due check
        // returns false. If both are already today, nothing is written.
        String timeKey = null;
        if (!CleanUtils.isSameDay(System.currentTimeMillis(), time1)) {
            timeKey = "last_time_of_showing_overheat_notification_1";
        } else if (!CleanUtils.isSameDay(System.currentTimeMillis(), time2)) {
            timeKey = "last_time_of_showing_overheat_notification_2";
        }
        if (timeKey != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(timeKey, System.currentTimeMillis());
            // commit writes synchronously, so a due check right after sees the new stamp.
            editor.commit();
        }
        return true;
    }

    /**
     * count is the number of attempts left, each 5 × 60 × 1000 = 300000 ms after the previous one.
     * With count 3 there are up to three checks over about fifteen minutes. The no-argument
     * Handler binds to the calling thread's Looper, so this must be called on a thread that has
     * one.
     */
    public static void scheduleRepeat(final Context context, final AdTask callback, final int count) {
        if (count <= 0) {
            // Status 0 marks the chain as finished without a notification shown.
            callback.status = 0;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen that is off ends the whole chain, not just this attempt.
                    if (!CleanUtils.isScreenOn(context)) {
                        callback.status = 0;
                        return;
                    }
                    CpuTemperature.loadTemperature(context, new CpuTemperature.TempCallback() {
                        @Override
                        public void onResult(CpuTemperature.TempResult result) {
                            // The threshold is checked on the raw reading before the int cast, so
                            // 59.9 fails and 60.0 passes.
                            if (result != null && result.temperature >= 60 && isOverheatNotificationDue(context)) {
                                List<Integer> types = new ArrayList<>();
                                types.add(11);
                                types.add(12);
                                int type = types.get((new Random()).nextInt(types.size()));
                                boolean success = showOverheatNotification(context, type, (int) result.temperature);
                                // With no callback, the chain stops here even if posting failed.
                                if (callback != null) {
                                    if (success) {
                                        callback.onShown();
                                    } else {
                                        scheduleRepeat(context, callback, count - 1);
                                    }
                                }
                            } else {
                                scheduleRepeat(context, callback, count - 1);
                            }
                        }
                    });
                }
            }, 5 * 60 * 1000);
        }
    }
}
