package com.solmero.android.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solmero.android.downloader.db.DownloadDao;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.downloader.observer.DownloadObserver;
import com.solmero.android.downloader.util.FileUtil;
import com.solmero.android.downloader.util.LogUtil;
import com.solmero.android.downloader.util.TimeInterval;
import com.solmero.android.network.NetworkFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP downloads one at a time on a background thread. Every status change is saved and
 * told to the observers through {@link DownloadObservable} on the main thread. A download that
 * stopped part-way (an error, or an earlier run of the app) continues with an HTTP Range request
 * when the server supports ranges.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final Context context;
    private final DownloadObservable observable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "drdownloader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Ids queued or downloading.
     */
    private final Set<String> active = Collections.synchronizedSet(new HashSet<>());

    private DownloadManager(Context context) {
        this.context = context;
        observable = DownloadObservable.getInstance(context);
        // downloads saved by an earlier run, so that add() can continue them
        for (DownloadEntity entity : DownloadDao.getInstance(context).loadAll()) {
            observable.putEntity(entity.id, entity);
        }
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerObserver(DownloadObserver observer) {
        observable.addObserver(observer);
    }

    public void unregisterObserver(DownloadObserver observer) {
        observable.deleteObserver(observer);
    }

    /**
     * Queues the download unless the same URL is already queued. The bytes a saved, unfinished
     * download of the same file already has are kept.
     */
    public void add(DownloadEntity entity) {
        if (!active.add(entity.id)) {
            return;
        }
        DownloadEntity saved = observable.getEntity(entity.id);
        if (saved != null && saved != entity && saved.status != DownloadStatus.COMPLETED
                && TextUtils.equals(saved.path, entity.path)) {
            entity.currentLength = saved.currentLength;
            entity.totalLength = saved.totalLength;
            entity.isSupportRange = saved.isSupportRange;
        } else if (saved != null && saved.status == DownloadStatus.COMPLETED) {
            entity.isSupportRange = false;
        }
        entity.error = DownloadEntity.Error.NONE;
        publish(entity, DownloadStatus.WAITING);
        executor.execute(() -> {
            try {
                download(entity);
            } finally {
                active.remove(entity.id);
            }
        });
    }

    private void download(DownloadEntity entity) {
        File file = Config.getInstance().getDownloadFile(entity);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!FileUtil.isStorageAvailable(context, file.getPath())) {
            fail(entity, DownloadEntity.Error.STORAGE_PERMISSION_ERROR);
            return;
        }
        // continue from the bytes on disk only when the server takes ranges
        entity.currentLength = entity.isSupportRange && file.exists() ? file.length() : 0;
        publish(entity, DownloadStatus.CONNECTING);

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(NetworkFactory.redirect(entity.url)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (entity.currentLength > 0) {
                connection.setRequestProperty("Range", "bytes=" + entity.currentLength + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + entity.url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                entity.currentLength = 0;
            }
            entity.isSupportRange = append || "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
            long length = parseLength(connection.getHeaderField("Content-Length"));
            entity.totalLength = length < 0 ? -1 : entity.currentLength + length;
            entity.ranges = null;
            if (length > 0 && !FileUtil.hasEnoughSpace(length, dir.getPath())) {
                fail(entity, DownloadEntity.Error.STORAGE_ERROR);
                return;
            }

            in = connection.getInputStream();
            try {
                out = new FileOutputStream(file, append);
            } catch (IOException e) {
                throw new StorageException(e);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    throw new StorageException(e);
                }
                entity.currentLength += read;
                if (entity.totalLength > 0) {
                    entity.progress = (int) (entity.currentLength * 100 / entity.totalLength);
                }
                if (TimeInterval.getInstance().isIntervalElapsed()) {
                    publish(entity, DownloadStatus.DOWNLOADING);
                }
            }
            out.close();
            out = null;
        } catch (StorageException e) {
            LogUtil.logError("download " + entity.url + ": " + e.getCause());
            fail(entity, DownloadEntity.Error.STORAGE_ERROR);
            return;
        } catch (IOException e) {
            LogUtil.logError("download " + entity.url + ": " + e);
            fail(entity, DownloadEntity.Error.NETWORK_ERROR);
            return;
        } finally {
            com.solmero.android.common.utils.FileUtil.closeQuietly(in, out);
            if (connection != null) {
                connection.disconnect();
            }
        }

        entity.totalLength = entity.currentLength;
        if (!TextUtils.isEmpty(entity.md5) && !FileUtil.verifyMd5(entity.md5, file)) {
            entity.reset();
            fail(entity, DownloadEntity.Error.MD5_ERROR);
            return;
        }
        entity.progress = 100;
        publish(entity, DownloadStatus.COMPLETED);
    }

    private void fail(DownloadEntity entity, DownloadEntity.Error error) {
        entity.error = error;
        publish(entity, DownloadStatus.ERROR);
    }

    /**
     * Hands a copy to the main thread, so each observer call sees the state of that moment.
     */
    private void publish(DownloadEntity entity, DownloadStatus status) {
        entity.status = status;
        DownloadEntity copy = copyOf(entity);
        mainHandler.post(() -> observable.saveEntity(copy));
    }

    private static DownloadEntity copyOf(DownloadEntity entity) {
        DownloadEntity copy = new DownloadEntity();
        copy.status = entity.status;
        copy.id = entity.id;
        copy.currentLength = entity.currentLength;
        copy.totalLength = entity.totalLength;
        copy.url = entity.url;
        copy.progress = entity.progress;
        copy.path = entity.path;
        copy.isSupportRange = entity.isSupportRange;
        copy.ranges = entity.ranges == null ? null : new HashMap<>(entity.ranges);
        copy.error = entity.error;
        copy.downloadDir = entity.downloadDir;
        copy.name = entity.name;
        copy.md5 = entity.md5;
        return copy;
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A failure to write the file, told apart from a failure of the connection.
     */
    private static class StorageException extends IOException {
        StorageException(IOException cause) {
            super(cause);
        }
    }
}
