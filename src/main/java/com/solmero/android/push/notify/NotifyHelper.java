/*
 * Queues each big-picture notification onto the main thread, so show may be called from any
 * thread; every call builds a fresh NormalBigPictureNotifyImpl, whose own show does the image
 * loading and posting.
 */
package com.solmero.android.push.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.push.notify.bigpicture.NormalBigPictureNotifyImpl;

public class NotifyHelper {
    /**
     * Bound to the main looper in the constructor, so every posted runnable runs on the UI thread.
     */
    private Handler handler;

    public NotifyHelper() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void show(@NonNull Context context, @Nullable String title, @Nullable String text, @DrawableRes @Nullable int smallIconId, @NonNull String imageUrl, @Nullable PendingIntent pendingIntent) {
        handler.post(() -> new NormalBigPictureNotifyImpl(context, title, text, smallIconId, imageUrl, pendingIntent).show());
    }

}
