/*
 * Posts the big-picture notification only after trying to load its image with Glide: the URL goes
 * through NetworkFactory.redirect and is decoded as a bitmap sized to a square the width of the
 * screen. The notification is posted from the load listener whether the load succeeds or fails; on
 * failure it keeps the big title and summary but has no picture. Below Jelly Bean it is posted at
 * once without loading anything.
 */
package com.solmero.android.push.notify.bigpicture;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solmero.android.network.NetworkFactory;

public class NormalBigPictureNotifyImpl extends BigPictureNotify {
    public NormalBigPictureNotifyImpl(@NonNull Context context, @Nullable String title, @Nullable String text, @DrawableRes @Nullable int smallIconId, @NonNull String imageUrl, @Nullable PendingIntent pendingIntent) {
        super(context, title, text, smallIconId, imageUrl, pendingIntent);
    }

    @Override
    public void show() {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title).setSummaryText(text);
        // Both target dimensions use the screen width, so a 1080-pixel-wide screen asks Glide for
        // a 1080 by 1080 bitmap.
        int imageWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 图片加载完成后再发出通知
            Glide.with(context).load(NetworkFactory.redirect(imageUrl)).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception exception, String model, Target<Bitmap> target, boolean isFirstResource) {
                    builder.setStyle(bigPictureStyle);
                    // Every post uses the same tag and id, so a new big-picture push replaces the
                    // one currently shown instead of stacking beside it.
                    notificationManager.notify("com.solmero.android.notify.bigpicture", 1000000001, builder.build());
                    // Returning false lets Glide go on with its own failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    bigPictureStyle.bigPicture(resource);
                    builder.setStyle(bigPictureStyle);
                    notificationManager.notify("com.solmero.android.notify.bigpicture", 1000000001, builder.build());
                    // Returning true tells Glide the listener consumed the bitmap, so it is not
                    // also handed to the size-only target.
                    return true;
                }
            }).into(imageWidth, imageWidth);
        } else {
            // On this path the style carries only the big title and summary, the same as after a
            // failed load.
            builder.setStyle(bigPictureStyle);
            notificationManager.notify("com.solmero.android.notify.bigpicture", 1000000001, builder.build());
        }
    }
}
