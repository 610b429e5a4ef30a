/*
 * Builds and posts a single reminder notification under id 220, choosing its content at random
 * from the conditions that currently hold. showNotification is the entry point: it stops early
 * when the screen is off or one was already shown today. It then works out pending packages, which
 * are packages listed in ad config item "11" that are also cached apps. After that it collects
 * candidate type codes, picks one, builds a RemoteViews for it and posts it. filterCachedApps and
 * buildViews read and write the static fields hasPending, pendingPackages, cachedPackages and
 * selectedPackage. filterCachedApps must run before pendingPackages is filled, and the fields must
 * be reset at the start of each showNotification call.
 */
package com.ralrobex.memory.booster.pro.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.config.AdConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class AppCacheNotifier {

    /**
     * True only when pendingPackages is non-empty and at least one pending-only type (21 or 41)
     * was not shown today; it switches the content and the "from_notification" extra to their
     * pending variants.
     */
    private static boolean hasPending;

    /**
     * A HashSet, so its iteration order (used by buildViews and the type 41 branch) follows
     * hashing, not config order.
     */
    private static Set<String> pendingPackages = new HashSet<>();

    /**
     * Rebuilt from scratch by every filterCachedApps call; holds background packages that also
     * appear in AppHelper.getBootReceiverApps.
     */
    private static List<String> cachedPackages = new ArrayList<>();

    /**
     * Static, so the value outlives a call; filterCachedApps overwrites it only when it finds at
     * least one cached package.
     */
    private static String selectedPackage = "";

    /**
     * Returns the view for types 21 to 23 and null for anything else, in which case the shared
     * setters at the end are skipped.
     */
    private static RemoteViews buildViews(Context context, int type) {
        RemoteViews contentView = null;
        List<String> bgPkgs = MemoryUtils.getSortedBackgroundPackages(context, false);
        // Pending packages go to the front of the list so they take the first icon slots, and they
        // are also counted in bgPkgs.size().
        if (hasPending) {
            bgPkgs.addAll(0, pendingPackages);
        }

        switch (type) {
            case 21: {
                contentView = new RemoteViews(context.getPackageName(), R.layout.gl);
                contentView.setTextViewText(R.id.he,
                        Html.fromHtml(context.getString(R.string.ds, bgPkgs.size())));
                Drawable drawable;
                Bitmap bitmap;
                // index is the next free icon slot (1 to 5); it moves on only when an icon was
                // actually drawn.
                int index = 1;
                for (String packageName : bgPkgs) {
                    if (index >= 6) break;
                    // Skips later repeats of pending packages that are already at the front. With
                    // pending {a,b} and background [c,a,d], the list is [a,b,c,a,d]: a, b and c
                    // fill slots 1 to 3, the second a is skipped because index 4 > 2, and d takes
                    // slot 4.
                    if (hasPending && index > pendingPackages.size() && pendingPackages.contains(packageName))
                        continue;
                    drawable = CleanUtils.getAppIcon(context, packageName);
                    // A package without an icon takes no slot, so the next package fills that slot
                    // instead.
                    if (drawable != null) {
                        bitmap = CleanUtils.drawableToBitmap(drawable);
                        switch (index) {
                            case 1:
                                contentView.setImageViewBitmap(R.id.a2c, bitmap);
                                break;
                            case 2:
                                contentView.setImageViewBitmap(R.id.a2d, bitmap);
                                break;
                            case 3:
                                contentView.setImageViewBitmap(R.id.a2e, bitmap);
                                break;
                            case 4:
                                contentView.setImageViewBitmap(R.id.a2f, bitmap);
                                break;
                            case 5:
                                contentView.setImageViewBitmap(R.id.a2g, bitmap);
                                break;
                        }
                        ++index;
                    }
                }
                break;
            }

            // Types 22 and 23 share layout gm and differ only in which view receives the formatted
            // package count.
            case 22:
                contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                contentView.setTextViewText(R.id.he, Html.fromHtml(context.getString(R.string.dw, bgPkgs.size())));
                contentView.setTextViewText(R.id.z4, context.getString(R.string.dl));
                break;

            case 23:
                contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                contentView.setTextViewText(R.id.he, context.getString(R.string.dp));
                contentView.setTextViewText(R.id.z4, Html.fromHtml(context.getString(R.string.dw, bgPkgs.size())));
                break;

            default:
                return null;
        }

        contentView.setImageViewResource(R.id.a04, R.drawable.ou);
        contentView.setTextViewText(R.id.le, context.getString(R.string.d_));
        return contentView;
    }

    /**
     * Returns true only after a notification has been posted and its show times saved; every early
     * return posts nothing and records nothing.
     */
    public static boolean showNotification(Context context) {
        if (!CleanUtils.isScreenOn(context)) {
            return false;
        }

        // Allows at most one post per day as judged by CleanUtils.isSameDay, but only while the
        // shown flag for id 220 is set.
        if (NotificationCanceller.isShown(context, 220)) {
            long lastTime = NotificationCanceller.getShowTime(context, 220);
            if (CleanUtils.isSameDay(lastTime, System.currentTimeMillis())) {
                return false;
            }
        }
        List<Integer> possibleTypes = new ArrayList<>();

        AdConfig.AdConfigItem notifyApp = new AdConfigLoader(context.getApplicationContext()).getConfig("11");
        // Pending state is reset before each evaluation so packages from an earlier call cannot
        // leak into this one.
        pendingPackages.clear();
        hasPending = false;
        if (notifyApp != null) {
            List<String> appNames = notifyApp.packages;
            if (appNames != null && appNames.size() > 0) {
                // Refreshes cachedPackages, which the loop below intersects with the configured
                // package list.
                filterCachedApps(context);
                for (String pkg : appNames) {
                    if (cachedPackages.contains(pkg)) {
                        pendingPackages.add(pkg);
                    }
                }
            }
            if (pendingPackages.size() > 0) {
                // Key 22021 is 22000 + 21, the same key saved at the end after a type 21 post;
                // this limits pending type 21 to once a day, and key 22041 does the same for type
                // 41.
                long lastPendingTime = NotificationCanceller.getShowTime(context, 22021);
                if (!CleanUtils.isSameDay(System.currentTimeMillis(), lastPendingTime)) {
                    possibleTypes.add(21);
                }
                long lastTime = NotificationCanceller.getShowTime(context, 22041);
                if (!CleanUtils.isSameDay(System.currentTimeMillis(), lastTime)) {
                    possibleTypes.add(41);
                }
            }
            // If both pending types were already shown today, the pending set is dropped and the
            // general conditions below are used instead.
            if (possibleTypes.size() > 0) {
                hasPending = true;
            } else {
                pendingPackages.clear();
                hasPending = false;
            }
        }
        // Runs only when no pending type qualified, so a pending-driven call can only pick 21 or
        // 41.
        if (possibleTypes.isEmpty()) {
            boolean noFreeMemory = MemoryUtils.getMemoryUsagePercent(context) >= 70;
            if (noFreeMemory) {
                possibleTypes.add(11);
                possibleTypes.add(12);
                possibleTypes.add(13);
                possibleTypes.add(14);
                possibleTypes.add(15);
                possibleTypes.add(16);
            }

            // Twenty or more background packages adds the three package-list types.
            boolean manyAppInRunning = MemoryUtils.getBackgroundPackages(context, false).size() >= 20;
            if (manyAppInRunning) {
                possibleTypes.add(21);
                possibleTypes.add(22);
                possibleTypes.add(23);
            }

            // Low battery here means not charging and a battery level that is not at least 50;
            // only then are cached apps looked up, and that lookup also sets selectedPackage.
            boolean lowBattery = !CleanUtils.isCharging(context) && !(CleanUtils.getBatteryLevel(context) >= 50.0f);
            boolean hasCachedApps = false;
            if (lowBattery) {
                filterCachedApps(context);
                hasCachedApps = cachedPackages.size() > 0;
            }
            if (hasCachedApps) {
                possibleTypes.add(41);
            }
        }
        if (possibleTypes.isEmpty()) {
            return false;
        }

        // Picks uniformly among entries, so conditions that add more codes are picked more often.
        // With every condition true there are 10 codes, and the memory types win 6 times in 10.
        int type = possibleTypes.get(new Random().nextInt(possibleTypes.size()));

        int percent;
        RemoteViews contentView = null;
        // Types 11, 13 and 15 use layout go and show the usage percent in its own view, for
        // example "83%".
        switch (type) {
            case 11:
            case 13:
            case 15:
                percent = MemoryUtils.getMemoryUsagePercent(context);
                contentView = new RemoteViews(context.getPackageName(), R.layout.go);
                switch (type) {
                    case 11:
                        contentView.setTextViewText(R.id.he, Html.fromHtml(context.getString(R.string.reminder_memory_title)));
                        contentView.setTextViewText(R.id.z4, context.getString(R.string.de));
                        break;
                    case 13:
                        contentView.setTextViewText(R.id.he, context.getString(R.string.du));
                        contentView.setTextViewText(R.id.z4, context.getString(R.string.dj));
                        break;
                    case 15:
                        contentView.setTextViewText(R.id.he, context.getString(R.string.dx));
                        contentView.setTextViewText(R.id.z4, context.getString(R.string.dm));
                        break;
                }
                contentView.setImageViewResource(R.id.a04, R.drawable.os);
                contentView.setTextViewText(R.id.a2i, String.valueOf(percent) + "%");
                contentView.setTextViewText(R.id.le, context.getString(R.string.d_));
                break;

            // Types 12, 14 and 16 use layout gm and put the percent inside a formatted string
            // instead.
            case 12:
            case 14:
            case 16:
                percent = MemoryUtils.getMemoryUsagePercent(context);
                contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                switch (type) {
                    case 12:
                        contentView.setTextViewText(R.id.he, context.getString(R.string.dr));
                        contentView.setTextViewText(R.id.z4,
                                Html.fromHtml(context.getString(R.string.dh, percent)));
                        contentView.setImageViewResource(R.id.a04, R.drawable.ot);
                        break;
                    case 14:
                        contentView.setTextViewText(R.id.he,
                                Html.fromHtml(context.getString(R.string.dv, percent)));
                        contentView.setTextViewText(R.id.z4, context.getString(R.string.dk));
                        contentView.setImageViewResource(R.id.a04, R.drawable.ot);
                        break;
                    case 16:
                        contentView.setTextViewText(R.id.he,
                                Html.fromHtml(context.getString(R.string.dy, percent)));
                        contentView.setTextViewText(R.id.z4, context.getString(R.string.dn));
                        contentView.setImageViewResource(R.id.a04, R.drawable.ot);
                        break;
                }
                contentView.setTextViewText(R.id.le, context.getString(R.string.d_));
                break;

            case 21:
            case 22:
            case 23:
                contentView = buildViews(context, type);
                break;

            case 41:
                // With pending packages, the first one in HashSet order is used. Otherwise type 41
                // was added only after filterCachedApps found cached apps in this call, so
                // selectedPackage is already fresh.
                if (hasPending) {
                    selectedPackage = pendingPackages.iterator().next();
                }
                String label = AppHelper.getAppLabel(context, selectedPackage);
                // A package without a label cancels the post, and no show time is saved.
                if (TextUtils.isEmpty(label)) {
                    return false;
                }
                // nextInt(7) gives 0 to 6, so the displayed number ranges from 4 to 10.
                int cachedSize = new Random().nextInt(7) + 4;
                contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                contentView.setTextViewText(R.id.he, context.getString(R.string.dq));
                contentView.setTextViewText(R.id.z4,
                        Html.fromHtml(context.getString(R.string.dg, label, String.valueOf(cachedSize))));
                contentView.setImageViewResource(R.id.a04, R.drawable.ov);
                contentView.setTextViewText(R.id.le, context.getString(R.string.gl));
                break;
        }

        // Guards against a branch that produced no view, so that no notification is posted with a
        // null content view.
        if (contentView == null) {
            return false;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.on);
        builder.setAutoCancel(true);
        Intent initApp = new Intent(context, HorseBt.class);
        // The extra encodes the origin and the type, for example "999_21" for a pending post and
        // "220_41" otherwise.
        if (hasPending) {
            initApp.putExtra("from_notification", "999_" + type);
        } else {
            initApp.putExtra("from_notification", 220 + "_" + type);
        }
        if (type == 41) {
            initApp.putExtra("selected_package", selectedPackage);
            initApp.putExtra("ignore_time", true);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras, so a tap always delivers the latest type and package.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, initApp,
                PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setDeleteIntent(NotificationCanceller.getDeleteIntent(context, 220));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Set after build() so that the custom layout replaces the builder's standard content.
        notification.contentView = contentView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        }

        // post notification
        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 220 replaces any earlier notification from this class instead of stacking.
        mgr.notify(220, notification);

        // The generic 220 time drives the daily check at the top; the shown flag is what makes
        // that check apply.
        NotificationCanceller.saveShowTime(context, 220);
        NotificationCanceller.setShown(context, 220, true);
        // Saved for type 21 even when it came from the fallback path, which also blocks the
        // pending type 21 for the rest of that day.
        if (type == 41 || type == 21) {
            NotificationCanceller.saveShowTime(context, 22000 + type);
        }
        return true;
    }

    /**
     * Fills cachedPackages with the intersection of boot-receiver apps and background packages,
     * then picks one at random into selectedPackage.
     */
    private static void filterCachedApps(Context context) {
        // Cleared first so that the early returns below leave an empty list rather than stale
        // entries.
        cachedPackages.clear();
        HashSet<String> bootReceiver = AppHelper.getBootReceiverApps(context);
        if (bootReceiver.size() == 0) {
            return;
        }
        // list of packages in background
        List<String> packages = MemoryUtils.getSortedBackgroundPackages(context, true);
        if (packages.size() == 0) {
            return;
        }
        // Iterates the smaller collection and probes the other. Result order follows the HashSet
        // in the first branch and the sorted background list in the second.
        if (bootReceiver.size() < packages.size()) {
            for (String s : bootReceiver) {
                if (packages.contains(s)) {
                    cachedPackages.add(s);
                }
            }
        } else {
            for (String s : packages) {
                if (bootReceiver.contains(s)) {
                    cachedPackages.add(s);
                }
            }
        }
        // An empty result leaves selectedPackage as it was.
        if (cachedPackages.size() > 0) {
            if (cachedPackages.size() == 1) {
                selectedPackage = cachedPackages.get(0);
            } else {
                int idx = new Random().nextInt(cachedPackages.size());
                selectedPackage = cachedPackages.get(idx);
            }
        }
    }
}
