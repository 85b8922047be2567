package com.solmero.android.push.notify.bigpicture;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.solmero.android.push.notify.Notify;

/**
 * Holds the shared notification setup; subclasses decide when, and with which style, to post it.
 */
public abstract class BigPictureNotify implements Notify {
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
        // The builder is configured once here, so subclasses only add a style before posting. The
        // fields are package-private so subclasses can reach them.
        builder = new NotificationCompat.Builder(context);
        builder.a(title).b(text).a(smallIconId).b(-1).b(true).a(pendingIntent);
        notificationManager = NotificationManagerCompat.from(context);
    }
}
