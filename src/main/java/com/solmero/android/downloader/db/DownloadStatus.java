/*
 * Lifecycle states of a download, stored by name in the status column.
 */
package com.solmero.android.downloader.db;

public enum DownloadStatus {
    IDLE,
    WAITING,
    CONNECTING,
    DOWNLOADING,
    PAUSED,
    CANCELED,
    COMPLETED,
    ERROR
}
