/*
 * Posts a persistent control-panel notification. Its buttons open SheepSp at the main, boost,
 * clean, apps-manager and cooler screens, and a torch button sends a broadcast. The fixed id 1002
 * means each call replaces the panel, so calling show again with the new torch state updates the
 * torch icon.
 */
package com.ralrobex.memory.booster.pro.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.SheepSp;

public final class ToggleNotifier {

    @SuppressWarnings("deprecation")
    public static void show(final Context context, final boolean torchOn) {
        RemoteViews cards = new RemoteViews(context.getPackageName(), R.layout.e8);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ok).setContent(cards);
        // Ongoing, so the user cannot swipe the panel away.
        builder.setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        // Main icon
        Intent intentMain = new Intent(context, SheepSp.class);
        intentMain.putExtra("target", "main");
        intentMain.putExtra("from_toggle", "toggle");
        // Each button gets its own request code (0, 1, 2, 5, 3). Intents that differ only in
        // extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would leave
        // every button opening the last target set.
        cards.setOnClickPendingIntent(R.id.x2,
                PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT));

        // Boost
        Intent intentB = new Intent(context, SheepSp.class);
        intentB.putExtra("target", "boost");
        intentB.putExtra("from_toggle", "toggle");
        cards.setOnClickPendingIntent(R.id.x3,
                PendingIntent.getActivity(context, 1, intentB, PendingIntent.FLAG_UPDATE_CURRENT));

        // Clean
        Intent intentC = new Intent(context, SheepSp.class);
        intentC.putExtra("target", "clean");
        intentC.putExtra("from_toggle", "toggle");
        cards.setOnClickPendingIntent(R.id.x4,
                PendingIntent.getActivity(context, 2, intentC, PendingIntent.FLAG_UPDATE_CURRENT));

        // AppsManager
        Intent intentApp = new Intent(context, SheepSp.class);
        intentApp.putExtra("target", "appsmanager");
        intentApp.putExtra("from_toggle", "toggle");
        cards.setOnClickPendingIntent(R.id.x5,
                PendingIntent.getActivity(context, 5, intentApp, PendingIntent.FLAG_UPDATE_CURRENT));

        // Cooler
        Intent intentCool = new Intent(context, SheepSp.class);
        intentCool.putExtra("target", "cooler");
        intentCool.putExtra("from_toggle", "toggle");
        cards.setOnClickPendingIntent(R.id.x6,
                PendingIntent.getActivity(context, 3, intentCool, PendingIntent.FLAG_UPDATE_CURRENT));


        // FlashLight
        Intent intentToggle = new Intent("com.android.boost.clean.notification.shorcut.torch");
        // The pkg extra tells the receiver which app sent the torch request.
        intentToggle.putExtra("pkg", context.getPackageName());
        // Android 8 delivers no implicit broadcast to a manifest receiver, so it is aimed at this app.
        intentToggle.setPackage(context.getPackageName());
        // This button uses a broadcast PendingIntent with request code 4 instead of an activity,
        // so it works without opening a screen.
        cards.setOnClickPendingIntent(R.id.x7,
                PendingIntent.getBroadcast(context, 4, intentToggle, PendingIntent.FLAG_UPDATE_CURRENT));


        // The icon shows only the state passed in; the torch itself is never queried here.
        if(torchOn) {
            cards.setImageViewResource(R.id.x8, R.drawable.pa);
        }else {
            cards.setImageViewResource(R.id.x8, R.drawable.p_);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1002, builder.build());

    }
}
