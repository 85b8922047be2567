/*
 * Writes bitmaps to files as JPEG and holds a background task that does the same off the main
 * thread. saveBitmap reports write failures as false instead of throwing, and CompressTask turns
 * that result into a path for its success callback or a Throwable for its error callback once back
 * on the main thread.
 */
package com.solmero.android.ocr.facedetect.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.ocr.facedetect.func.Action1;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapUtils {

    public static boolean saveBitmap(@NonNull Bitmap bitmap,@NonNull String outputFile, int quality){
        // Checked before the try, so this exception reaches the caller rather than becoming a
        // false result.
        if(bitmap.isRecycled()){
            throw new RuntimeException("bitmap has been recycled");
        }
        File file = new File(outputFile);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG is used whatever the file name; quality is the 0 to 100 value Bitmap.compress
            // takes. Any exception, such as an unwritable path, is printed and yields false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return false;
    }

    private static void closeQuietly(Closeable ... closeables){
        if(closeables==null || closeables.length<=0){
            return;
        }

        for(Closeable c:closeables){
            if(c==null){
                continue;
            }
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static class CompressTask extends AsyncTask<Void,Void,String>{

        /**
         * Held weakly so the task does not keep the bitmap alive; if it has been garbage collected
         * by the time the task runs, the result is null and the error callback fires.
         */
        private WeakReference<Bitmap> bitmapRef;

        private String outputPath;

        private int quality;

        private Action1<String> successCallback;

        private Action1<Throwable> errorCallback;

        @Override
        protected String doInBackground(Void... params) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap == null) {
                return null;
            }

            if (BitmapUtils.saveBitmap(bitmap, outputPath, quality)) {
                return outputPath;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            notifyResult(result);
        }

        protected void notifyResult(String result) {
            if (TextUtils.isEmpty(result)) {
                errorCallback.accept(new Throwable("compress failed"));
            } else {
                successCallback.accept(result);
            }
        }
    }

}
