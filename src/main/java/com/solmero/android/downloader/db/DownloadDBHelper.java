/*
 * Opens the SQLite file drdownloader.db and, when that file is first created, builds the single
 * downloadentity table that DownloadDao reads and writes. The schema lives only in onCreate, which
 * SQLiteOpenHelper runs just for a new database, so an existing install keeps its old columns
 * unless the version rises and onUpgrade changes them.
 */
package com.solmero.android.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "drdownloader.db";
    // database version
    private static final int DATABASE_VERSION = 1;

    public DownloadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDownloadEntityTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    }

    private void createDownloadEntityTable(SQLiteDatabase db) {
        // _id and _count come from BaseColumns; every other column name must equal a
        // DownloadColumns constant, because the DAO looks columns up by those strings and
        // getColumnIndex returns -1 for a missing one. ranges is a BLOB since it holds a
        // serialized map.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadentity (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , _count INTEGER, "
                + "id TEXT, "
                + "url TEXT, "
                + "downloadDir TEXT, "
                + "path TEXT, "
                + "currentLength INTEGER, "
                + "md5 TEXT, "
                + "totalLength INTEGER, "
                + "name TEXT, "
                + "status TEXT, "
                + "ranges BLOB, "
                + "progress INTEGER, "
                + "error TEXT, "
                + "isSupportRange TEXT )");

    }
}
