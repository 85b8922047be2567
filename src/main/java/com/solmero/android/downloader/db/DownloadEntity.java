/*
 * Describes one download: its source URL, target directory and file, expected MD5, lengths,
 * progress, status, last error and the ranges map, all as public fields that DownloadDao saves and
 * loads column by column. Identity is the id, which the URL constructors set to the URL itself.
 */
package com.solmero.android.downloader.db;

import com.solmero.android.downloader.Config;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class DownloadEntity implements Serializable, Cloneable {
    public DownloadStatus status = DownloadStatus.IDLE;
    public String id;
    // record downloaded size in breakpoint mode
    public long currentLength;
    // record total size in breakpoint mode
    public long totalLength;
    public String url;
    // record progress
    public int progress;
    public String path;
    public boolean isSupportRange = false;
    /**
     * Saved as a serialized BLOB; reset sets it to null.
     */
    public HashMap<Integer, Integer> ranges;
    public Error error = Error.NONE;
    public String downloadDir;
    public String name;
    public String md5;

    public DownloadEntity() {

    }

    public DownloadEntity(String url, String md5, String downloadDir) {
        this.url = url;
        this.id = url;
        this.name = url.substring(url.lastIndexOf("/") + 1);
        this.md5 = md5;
        this.downloadDir = downloadDir;
        this.path = Config.getInstance().getDownloadFile(this).getPath();
    }

    public DownloadEntity(String url) {
        this(url, null, null);
    }

    public DownloadEntity(String url, String md5) {
        this(url, md5, null);
    }

    /**
     * Returns the entity to a fresh start: downloaded length, ranges and progress are cleared and
     * the file Config gives for this entity is deleted if present; totalLength, status and error
     * are left as they are.
     */
    public void reset() {
        currentLength = 0;
        ranges = null;
        progress = 0;
        File file = Config.getInstance().getDownloadFile(this);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public String toString() {
        return name + " is " + status.name() + " with " + currentLength + "/" + totalLength;
    }

    /**
     * Two entities are equal when their ids are equal, or both null, whatever their other fields
     * hold, so a saved and a reloaded copy count as the same download.
     */
    @Override
    public boolean equals(Object o) {
        //check same with id
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadEntity)) {
            return false;
        }
        String otherId = ((DownloadEntity) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public enum Error {
        NONE, NETWORK_ERROR, STORAGE_PERMISSION_ERROR, STORAGE_ERROR, MD5_ERROR
    }

}
