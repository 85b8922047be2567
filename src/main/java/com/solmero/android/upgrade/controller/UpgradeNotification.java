package com.solmero.android.upgrade.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.upgrade.R;

/**
 * The notification that shows the download of an upgrade: its progress, then failed or
 * completed. One notification per download, keyed by the download id.
 */
public class UpgradeNotification {
    private static final String TAG = "com.solmero.android.upgrade";
    private static final String CHANNEL_ID = "drupgrade";

    private final Context context;
    private final NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder builder;

    public UpgradeNotification(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = NotificationManagerCompat.from(this.context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.drupgrade_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void show(DownloadEntity entity, String version) {
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.drupgrade_downloading, version))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, entity.progress, false);
        notificationManager.notify(TAG, entity.id.hashCode(), builder.build());
    }

    public void updateProgress(String id, int percent) {
        if (builder == null) {
            return;
        }
        builder.setProgress(100, percent, false).setContentText(percent + "%");
        notificationManager.notify(TAG, id.hashCode(), builder.build());
    }

    public void cancel(String id) {
        notificationManager.cancel(TAG, id.hashCode());
    }

    public void showFailed(String id) {
        showResult(id, android.R.drawable.stat_notify_error, context.getString(R.string.drupgrade_downloadFailed));
    }

    public void showCompleted(String id, String fileName) {
        showResult(id, android.R.drawable.stat_sys_download_done, context.getString(R.string.drupgrade_downloadCompleted, fileName));
    }

    private void showResult(String id, int icon, String text) {
        NotificationCompat.Builder result = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(text)
                .setAutoCancel(true);
        notificationManager.notify(TAG, id.hashCode(), result.build());
    }
}
