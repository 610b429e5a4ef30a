/*
 * Keeps a single ongoing summary notification, id 130, for the notifications stored in the
 * provider, and removes it when none are stored. showAggregate reads the entries newest first
 * through NotificationRecords, sets a title containing the count, and lets fillImages show up to
 * four distinct app icons plus a "more" marker. NotificationHelper.dismissNotification calls it
 * after deleting a record, so the summary follows the stored rows.
 */
package com.ralrobex.memory.booster.pro.notify.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.Tiger;
import com.ralrobex.memory.booster.pro.device.CleanUtils;

import java.util.ArrayList;
import java.util.List;

public final class AggregateNotifier {

    public static void showAggregate(final Context context) {
        List<ItemEntry> entries = NotificationRecords.queryNotifications(context);
        // A null or empty result cancels the summary, so a stale one never stays posted.
        if (entries == null || entries.isEmpty()) {
            cancelAggregate(context);
            return;
        }

        // Show aggregate notifications
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ol);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Intent intent = new Intent(context, Tiger.class);
        // Tapping opens Tiger in a fresh task that replaces any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        RemoteViews cards = new RemoteViews(context.getPackageName(), R.layout.gj);
        // The singular or plural string is chosen by count and formatted with it, then parsed as
        // HTML. For example, 1 entry uses gu and 3 entries use gv.
        cards.setTextViewText(R.id.he, Html.fromHtml(context.getString(entries.size() > 1 ?
                R.string.gv : R.string.gu, entries.size())));
        fillImages(context, entries, cards);

        // Posting failures are swallowed; the previous summary, if any, simply stays as it was.
        try {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }

            notification.contentView = cards;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(130, notification);
        } catch (NullPointerException e) {
            // Failures while posting are ignored.
        } catch (RuntimeException e) {
            // Failures while posting are ignored.
        }
    }

    public static void cancelAggregate(final Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(130);
    }

    private static void fillImages(final Context context, final List<ItemEntry> entries,
                                   final RemoteViews cards) {
        // Distinct packages are collected in query order, newest first, and collection stops once
        // five are found; the fifth only signals "more than four". Example: A, A, B, C, D, E, F
        // gives keys A to E, icons A to D and the more marker. keys is never empty because
        // showAggregate returns early on an empty list.
        List<String> keys = new ArrayList<>();
        for (ItemEntry entry : entries) {
            if (keys.contains(entry.packageName)) {
                continue;
            }
            keys.add(entry.packageName);
            if (keys.size() > 4) {
                break;
            }
        }

        // image 1
        Bitmap bitmap = CleanUtils.getAppIconBitmap(context, keys.get(0));
        // If the first icon cannot be loaded, slot 1 keeps the layout's own image.
        if (bitmap != null) {
            cards.setImageViewBitmap(R.id.a27, bitmap);
        }

        // image 2
        boolean image2 = false;
        // Slots 2 to 4 are set to null when there is no such package or its icon is missing, so
        // they show nothing.
        if (keys.size() > 1) {
            bitmap = CleanUtils.getAppIconBitmap(context, keys.get(1));
            if (bitmap != null) {
                cards.setImageViewBitmap(R.id.a28, bitmap);
                image2 = true;
            }
        }
        if (!image2) {
            cards.setImageViewBitmap(R.id.a28, null);
        }

        // image 3
        boolean image3 = false;
        if (keys.size() > 2) {
            bitmap = CleanUtils.getAppIconBitmap(context, keys.get(2));
            if (bitmap != null) {
                cards.setImageViewBitmap(R.id.a29, bitmap);
                image3 = true;
            }
        }
        if (!image3) {
            cards.setImageViewBitmap(R.id.a29, null);
        }

        // image 4
        boolean image4 = false;
        if (keys.size() > 3) {
            bitmap = CleanUtils.getAppIconBitmap(context, keys.get(3));
            if (bitmap != null) {
                cards.setImageViewBitmap(R.id.a2_, bitmap);
                image4 = true;
            }
        }
        if (!image4) {
            cards.setImageViewBitmap(R.id.a2_, null);
        }

        // image more
        if (keys.size() > 4) {
            cards.setImageViewResource(R.id.a2a, R.drawable.p2);
        } else {
            cards.setImageViewBitmap(R.id.a2a, null);
        }
    }
}
