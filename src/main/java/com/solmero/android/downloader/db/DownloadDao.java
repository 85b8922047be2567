/*
 * Persists DownloadEntity objects in the downloadentity table and rebuilds them from it. One
 * shared instance, obtained through getInstance, owns the helper. save writes one entity as an
 * insert or update keyed by its id, and loadAll reads every row back into new entities. Enums are
 * stored by name, and the ranges map goes through Java serialization in SerializeUtil so it fits a
 * BLOB column. Both public methods are synchronized on the shared instance.
 */
package com.solmero.android.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadDao {
    /**
     * Created by the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static DownloadDao instance;
    private DownloadDBHelper dbHelper;
    /**
     * Shared by save and loadAll; each reopens it through the helper before use.
     */
    private SQLiteDatabase database;

    private DownloadDao(Context context) {
        dbHelper = new DownloadDBHelper(context);
    }

    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * Upserts by id: the query looks for a row with the same id and either updates that row or
     * inserts a new one, so saving the same id again keeps a single row. Any exception is printed
     * and swallowed, and the cursor and database are closed on both the normal and the exception
     * path.
     */
    public synchronized void save(DownloadEntity downloadEntity) {
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        values.put(DownloadColumns.ID, downloadEntity.id);
        values.put(DownloadColumns.MD5, downloadEntity.md5);
        // Only an IOException inside serialize leaves this BLOB null; a null map is still written
        // as the bytes of a serialized null reference.
        values.put(DownloadColumns.RANGES, SerializeUtil.serialize(downloadEntity.ranges));
        // Enums are stored by name() so loadAll can rebuild them with valueOf; renaming a constant
        // makes rows saved under the old name fail to load.
        values.put(DownloadColumns.STATUS, downloadEntity.status.name());
        values.put(DownloadColumns.CURRENT_LENGTH, downloadEntity.currentLength);
        values.put(DownloadColumns.TOTAL_LENGTH, downloadEntity.totalLength);
        values.put(DownloadColumns.DOWNLOAD_DIR, downloadEntity.downloadDir);
        values.put(DownloadColumns.PATH, downloadEntity.path);
        values.put(DownloadColumns.ERROR, downloadEntity.error.name());
        values.put(DownloadColumns.IS_SUPPORT_RANGE, downloadEntity.isSupportRange);
        values.put(DownloadColumns.PROGRESS, downloadEntity.progress);
        values.put(DownloadColumns.URL, downloadEntity.url);
        values.put(DownloadColumns.NAME, downloadEntity.name);
        try {
            database = dbHelper.getWritableDatabase();
            String sql = "SELECT * from downloadentity WHERE id = ? ";
            cursor = database.rawQuery(sql, new String[]{downloadEntity.id});
            if (cursor.moveToNext()) {
                String selection = DownloadColumns.ID + " = ? ";
                database.update("downloadentity", values, selection, new String[]{downloadEntity.id});
            } else {
                database.insert("downloadentity", null, values);
            }

            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
    }

    /**
     * Reads every row and builds a fresh entity from each; an empty table gives an empty list.
     * Each column save writes is read back, the BLOB is turned back into the ranges map, and _id
     * and _count are ignored.
     */
    public synchronized ArrayList<DownloadEntity> loadAll() {
        ArrayList<DownloadEntity> downloadEntities = new ArrayList<>();
        DownloadEntity downloadEntity;
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * from downloadentity", null);
        while (cursor.moveToNext()) {
            downloadEntity = new DownloadEntity();
            downloadEntity.id = cursor.getString(cursor.getColumnIndex(DownloadColumns.ID));
            downloadEntity.name = cursor.getString(cursor.getColumnIndex(DownloadColumns.NAME));
            downloadEntity.md5 = cursor.getString(cursor.getColumnIndex(DownloadColumns.MD5));
            // valueOf throws IllegalArgumentException for a name not in the enum, which ends the
            // whole load.
            downloadEntity.status = DownloadStatus.valueOf(cursor.getString(cursor.getColumnIndex(DownloadColumns.STATUS)));
            downloadEntity.currentLength = cursor.getLong(cursor.getColumnIndex(DownloadColumns.CURRENT_LENGTH));
            downloadEntity.totalLength = cursor.getLong(cursor.getColumnIndex(DownloadColumns.TOTAL_LENGTH));
            downloadEntity.downloadDir = cursor.getString(cursor.getColumnIndex(DownloadColumns.DOWNLOAD_DIR));
            downloadEntity.path = cursor.getString(cursor.getColumnIndex(DownloadColumns.PATH));
            downloadEntity.error = DownloadEntity.Error.valueOf(cursor.getString(cursor.getColumnIndex(DownloadColumns.ERROR)));
            // a Boolean is stored by SQLite as 1/0, which the TEXT column keeps as "1"/"0"
            String isSupportRange = cursor.getString(cursor.getColumnIndex(DownloadColumns.IS_SUPPORT_RANGE));
            // Accepts both the "1" SQLite keeps for true and a literal "true"; anything else,
            // including null, reads as false.
            downloadEntity.isSupportRange = "1".equals(isSupportRange) || Boolean.parseBoolean(isSupportRange);
            downloadEntity.progress = cursor.getInt(cursor.getColumnIndex(DownloadColumns.PROGRESS));
            downloadEntity.url = cursor.getString(cursor.getColumnIndex(DownloadColumns.URL));

            // Turns the BLOB back into the map; an IOException or an unknown class inside
            // deserialize yields null ranges.
            downloadEntity.ranges = SerializeUtil.deserialize(cursor.getBlob(cursor.getColumnIndex(DownloadColumns.RANGES)));
            downloadEntities.add(downloadEntity);
        }
        cursor.close();
        return downloadEntities;
    }

    /**
     * Converts the ranges map to and from bytes with standard Java object serialization, so the
     * stored format is HashMap's serialized form and not a custom layout.
     */
    static class SerializeUtil {
        static byte[] serialize(HashMap<Integer, Integer> object) {
            byte[] bytes = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                oos.close();
                baos.close();
                // The bytes are taken after close, because closing the ObjectOutputStream flushes
                // the stream header and object into the buffer.
                bytes = baos.toByteArray();
            } catch (IOException e) {

            }
            return bytes;
        }

        static HashMap<Integer, Integer> deserialize(byte[] bytes) {
            HashMap<Integer, Integer> object = null;
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);

                // The cast is unchecked; it holds because save fills this column only with
                // serialize output.
                object = (HashMap<Integer, Integer>) ois.readObject();
                ois.close();
                bais.close();
            } catch (ClassNotFoundException | IOException e) {

            }
            return object;
        }
    }
}
