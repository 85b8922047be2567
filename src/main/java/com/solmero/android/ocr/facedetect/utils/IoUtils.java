/*
 * Writes a byte array to a file, either directly or in an AsyncTask that reports the outcome
 * through success and error callbacks. writeBytes returns the path it wrote and lets IOExceptions
 * propagate; BytesToFileTask runs it in the background and turns an exception into a null result,
 * which notifyResult, on the main thread, reports as failure.
 */
package com.solmero.android.ocr.facedetect.utils;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.ocr.facedetect.func.Action1;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IoUtils {

    public static void writeBytesAsync(byte[] bytes,String outputFile,Action1<String> successCallback, Action1<Throwable> errorCallback){
        BytesToFileTask t = new BytesToFileTask(bytes, outputFile,successCallback,errorCallback);
        // Returns at once; the callbacks run later on the main thread after the write finishes.
        t.execute();
    }

    public static String writeBytes(byte[] bytes,String outputFile) throws IOException{
        File file = new File(outputFile);
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(bytes);
            bos.flush();
            bos.close();
            return outputFile;
        } finally {
            // Runs even when the write throws, so both streams are closed on every path; close
            // errors here are printed, not thrown.
            closeQuietly(bos, out);
        }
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

    static class BytesToFileTask extends AsyncTask<Void,Void,String> {

        private byte[] data;

        private String path;

        private Action1<String> successCallback;

        private Action1<Throwable> errorCallback;

        public BytesToFileTask(@NonNull byte[] data, @NonNull String path, Action1<String> successCallback, Action1<Throwable> errorCallback) {
            this.data = data;
            this.path = path;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return IoUtils.writeBytes(data, path);
            } catch (IOException e) {
                // The exception's detail is dropped; the error callback only gets the target path
                // in its message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            notifyResult(s);
        }

        protected void notifyResult(String result) {
            // A missing success callback is also treated as failure, and with no error callback
            // either, the result is silently ignored.
            if (TextUtils.isEmpty(result) || successCallback == null) {
                if (errorCallback != null) {
                    errorCallback.accept(new Throwable(String.format("write bytes array to file \"%s\" failed", path)));
                }
            } else {
                successCallback.accept(result);
            }
        }
    }
}
