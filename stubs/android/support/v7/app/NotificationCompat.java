// Stand-in for android.support.v7.app.NotificationCompat (appcompat-v7, not served on Maven Central):
// its Builder collects what the app sets and builds a platform Notification. From Android 8 a
// notification needs a channel, so the builder posts to a default channel named after the app.
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private static final String CHANNEL_ID = "default";

        private final Context context;
        private int smallIcon;
        private CharSequence contentTitle;
        private CharSequence contentText;
        private Bitmap largeIcon;
        private RemoteViews content;
        private PendingIntent contentIntent;
        private PendingIntent deleteIntent;
        private boolean autoCancel;
        private boolean ongoing;
        private int priority = Notification.PRIORITY_DEFAULT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public Builder setContent(RemoteViews views) {
            content = views;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            deleteIntent = intent;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            this.ongoing = ongoing;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder;
            // Unlike the support library's Builder(Context), which leaves the channel unset, this
            // stub creates the "default" channel if it is missing and builds on it from Android 8.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            return builder.setSmallIcon(smallIcon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setLargeIcon(largeIcon)
                    .setContent(content)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setAutoCancel(autoCancel)
                    .setOngoing(ongoing)
                    .setPriority(priority)
                    .build();
        }
    }
}
