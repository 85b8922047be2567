/*
 * Base for big-picture notifications that share one prepared builder: the constructor stores the
 * content, makes sure the channel exists on Android 8 and later, and pre-fills a
 * NotificationCompat builder with title, text, icon, defaults and tap action. Subclasses then only
 * add a style and post the notification from show. The fields are package-private so subclasses in
 * this package read them directly.
 */
package com.solmero.android.push.notify.bigpicture;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.solmero.android.push.notify.Notify;

public abstract class BigPictureNotify implements Notify {
    /**
     * One fixed channel for all these notifications; creating a channel whose id already exists
     * only updates its name, so running this on every construction keeps the user's channel
     * settings.
     */
    private static final String CHANNEL_ID = "drpush";
    Context context;
    String title;
    String text;
    int smallIconId;
    String imageUrl;
    PendingIntent pendingIntent;
    NotificationCompat.Builder builder;
    NotificationManagerCompat notificationManager;

    public BigPictureNotify(@NonNull Context context, @Nullable String title, @Nullable String text, @DrawableRes @Nullable int smallIconId, @NonNull String imageUrl, @Nullable PendingIntent pendingIntent) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.smallIconId = smallIconId;
        this.imageUrl = imageUrl;
        this.pendingIntent = pendingIntent;
        // Android 8 and later post a notification only on a channel (named as the app)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // DEFAULT_ALL turns on the default sound, vibration and lights; auto-cancel removes the
        // notification once it is tapped, and a null pendingIntent leaves it without a tap action.
        builder.setContentTitle(title).setContentText(text).setSmallIcon(smallIconId).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true).setContentIntent(pendingIntent);
        notificationManager = NotificationManagerCompat.from(context);
    }
}
