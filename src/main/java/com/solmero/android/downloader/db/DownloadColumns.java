/*
 * Column names of the downloadentity table, used by DownloadDao to write and read each field; they
 * must match the literal names in the CREATE TABLE statement, and BaseColumns adds _id and _count.
 */
package com.solmero.android.downloader.db;

import android.provider.BaseColumns;

interface DownloadColumns extends BaseColumns {

    String ID = "id";
    String URL = "url";
    String CURRENT_LENGTH = "currentLength";
    String TOTAL_LENGTH = "totalLength";
    String NAME = "name";
    String STATUS = "status";
    String RANGES = "ranges";
    String DOWNLOAD_DIR = "downloadDir";
    String PROGRESS = "progress";
    String ERROR = "error";
    String PATH = "path";
    String MD5 = "md5";
    String IS_SUPPORT_RANGE = "isSupportRange";
}
