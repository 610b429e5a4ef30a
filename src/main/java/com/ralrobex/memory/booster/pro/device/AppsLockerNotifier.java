/*
 * Shows an evening prompt, notification 115, inviting the user to set up the apps locker when an
 * AppLockNoticeTask arrives. It does nothing once setup is recorded in the "deepclearclean"
 * preferences and OverlayPermissionUtil still reports access. Otherwise it fires only on the
 * calendar days one and four days after the stored first-launch time, at most once a day, and only
 * from 20:00 on. The custom layout shows up to four icons of default-handler apps, and the show
 * time is saved afterwards for the once-a-day check.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.notice.AppLockNoticeTask;
import com.fw.basemodules.listener.AppLockListener;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

public final class AppsLockerNotifier implements AppLockListener {
    final ReminderDispatcher dispatcher;

    public AppsLockerNotifier(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onAppLockAd(AdTask ad) {
        if (ad instanceof AppLockNoticeTask) {
            Context ctx = dispatcher.context;
            SharedPreferences sp = ctx.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            boolean initialized = sp.getBoolean("apps_locker_initialized", false);
            // Setup counts as done only when usage access is also still granted;
            // otherwise the prompt may show again.
            initialized = initialized && OverlayPermissionUtil.isGranted(ctx);
            if (initialized) {
                return;
            }
            // A missing first-launch time reads as 0, which puts both target days at the start of
            // the epoch, so the prompt does not match today.
            long firstLaunchTime = sp.getLong("SP_FIRST_LAUNCHER_TIME", 0);
            // Example: a first launch on a Monday at 09:00 makes Tuesday and Friday the eligible
            // days.
            boolean isFirstLauncherDay = CleanUtils.isSameDay(firstLaunchTime + 24 * 60 * 60 * 1000, System.currentTimeMillis())
                    || CleanUtils.isSameDay(firstLaunchTime + 4 * 24 * 60 * 60 * 1000, System.currentTimeMillis());
            if (isFirstLauncherDay) {
                long lastShowingPreNotiTime = sp.getLong("last_time_of_showing_apps_locker_notification", 0);
                // This reads the time saved at the end of this method, so a second task on the
                // same day shows nothing.
                if (CleanUtils.isSameDay(lastShowingPreNotiTime, System.currentTimeMillis())) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                // Before 20:00 the task is ignored; on every path this method leaves the task's
                // status and shown state untouched.
                if (currentHour >= 20) {
                    RemoteViews oldRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.gk);
                    oldRemoteViews.setTextViewText(R.id.he, ctx.getString(R.string.cq));
                    oldRemoteViews.setImageViewResource(R.id.a04, R.drawable.oq);
                    oldRemoteViews.setTextViewText(R.id.le, ctx.getString(R.string.hg));
                    HashSet<String> privateList = AppHelper.getDefaultHandlerPackages(ctx);
                    // The icon row needs at least four packages and API 15 or higher; otherwise
                    // the whole a2b row is removed from the layout.
                    boolean isValidPrivate = privateList.size() >= 4 && Build.VERSION.SDK_INT >= 15;
                    if (isValidPrivate) {
                        int i = 1;
                        Iterator<String> iterator = privateList.iterator();
                        // i moves on only when an icon was found, so a package without one does
                        // not use up a slot. The loop stops after four icons or when packages run
                        // out, and any slots left unfilled keep what the layout defines.
                        while (iterator.hasNext() && i < 5) {
                            String packagename = iterator.next();
                            Drawable drawable = CleanUtils.getAppIcon(ctx, packagename);
                            if (drawable != null) {
                                Bitmap bitmap = CleanUtils.drawableToBitmap(drawable);
                                switch (i) {
                                    case 1:
                                        oldRemoteViews.setImageViewBitmap(R.id.a2c, bitmap);
                                        break;
                                    case 2:
                                        oldRemoteViews.setImageViewBitmap(R.id.a2d, bitmap);
                                        break;
                                    case 3:
                                        oldRemoteViews.setImageViewBitmap(R.id.a2e, bitmap);
                                        break;
                                    case 4:
                                        oldRemoteViews.setImageViewBitmap(R.id.a2f, bitmap);
                                        break;
                                    default:
                                        break;
                                }
                                i++;
                            }
                        }
                    } else {
                        oldRemoteViews.removeAllViews(R.id.a2b);
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
                    builder.setSmallIcon(R.drawable.ok);
                    builder.setAutoCancel(true);
                    Intent intent = new Intent(ctx, BearSMg.class);
                    intent.putExtra("PAGE_TARGET", 2);
                    intent.putExtra("target", "apps_locker");
                    intent.putExtra("from_notification", "115");
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent for the
                    // same BearSMg intent replaces these extras rather than making a new one.
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    builder.setDeleteIntent(NotificationCanceller.getDeleteIntent(ctx, 115));
                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    if (Build.VERSION.SDK_INT >= 16) {
                        // From API 16 the layout is set as the expanded view; older versions have
                        // no expanded view, so it becomes the normal content view.
                        notification.bigContentView = oldRemoteViews;
                    } else {
                        notification.contentView = oldRemoteViews;
                    }
                    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(115, notification);

                    SharedPreferences sp2 = ctx.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp2.edit();
                    // The time is saved only after notify, so an exception above leaves the day
                    // open for another try.
                    editor.putLong("last_time_of_showing_apps_locker_notification", System.currentTimeMillis());
                    editor.commit();
                }
            }
        }
    }
}
