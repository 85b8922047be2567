package com.solmero.android.downloader;

import android.content.Context;

import com.solmero.android.common.AppContext;
import com.solmero.android.downloader.db.DownloadEntity;

import java.io.File;

/**
 * Where downloads are written and whether the downloader logs.
 */
public class Config {
    private static Config instance;

    private Config() {
    }

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * The file is named by the entity's name, in its download directory or, when it has none, in
     * the app's own "download" directory.
     */
    public File getDownloadFile(DownloadEntity entity) {
        String dir = entity.downloadDir;
        if (dir == null) {
            Context context = AppContext.getContext();
            dir = new File(context.getFilesDir(), "download").getPath();
        }
        return new File(dir, entity.name);
    }

    public boolean isDebug() {
        return AppContext.isDebugMode();
    }
}
