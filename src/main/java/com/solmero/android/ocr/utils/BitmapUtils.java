package com.solmero.android.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solmero.android.ocr.func.Action1;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the OCR screens.
 */
public class BitmapUtils {

    /**
     * Decodes the image at path scaled down by a power of two until both sides fit maxSide. Returns
     * null when the path is empty or the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSide) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a JPEG at path off the main thread, then calls success with the path or
     * error with the cause on the main thread. Must be called from the main thread.
     */
    public static void saveBitmapAsync(Bitmap bitmap, String path, Action1<String> success, Action1<Throwable> error) {
        new SaveTask(bitmap, path, success, error).execute();
    }

    static class SaveTask extends AsyncTask<Void, Void, Throwable> {
        private final Bitmap bitmap;
        private final String path;
        private final Action1<String> success;
        private final Action1<Throwable> error;

        SaveTask(Bitmap bitmap, String path, Action1<String> success, Action1<Throwable> error) {
            this.bitmap = bitmap;
            this.path = path;
            this.success = success;
            this.error = error;
        }

        @Override
        protected Throwable doInBackground(Void... voids) {
            if (bitmap == null || bitmap.isRecycled()) {
                return new IllegalStateException("no bitmap to save");
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return new IOException("compress failed: " + path);
                }
                return null;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable failure) {
            if (failure == null) {
                success.call(path);
            } else {
                error.call(failure);
            }
        }
    }
}
