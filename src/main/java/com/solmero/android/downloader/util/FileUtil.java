package com.solmero.android.downloader.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * Returns a hash directory name using md5 and base 36 encoding
     */
    public static String getHashDirectory(String url) {
        byte[] digest = md5(url.getBytes());
        // The signed constructor can give a negative value; abs() keeps '-' out of the name. Base
        // 36 (0-9, a-z) gives a short name.
        BigInteger bigInt = new BigInteger(digest);
        bigInt = bigInt.abs();

        File dir = new File(bigInt.toString(36));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Only the directory's name is returned, not its path.
        return dir.getName();
    }

    /**
     * Takes a chuck of the url after the last '/' and before the next '?' if exists
     */
    public static String getFileName(String url) {
        return url.contains("?") ? url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?")) :
                                   url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Returns a hash digest in array of bytes
     */
    private static byte[] md5(byte[] input) {
        byte[] digest = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logError(e.getMessage());
        }

        return digest;
    }

    /**
     * Free bytes equal free blocks times block size, e.g. 1000 blocks of 4096 bytes gives
     * 4,096,000.
     */
    private static long getAvailableSpace(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     *
     * @param size the file size in bytes
     * @param path the save path
     */
    public static boolean hasEnoughSpace(long size, String path) {
        // Strictly greater: exactly size bytes free counts as not enough.
        return getAvailableSpace(path) > size;
    }

    /**
     * Checks whether the storage is usable when the path lies on the external storage
     */
    public static boolean isStorageAvailable(Context context, String path) {
        boolean result = true;

        // Paths that do not contain the external storage root report true with no check; the match
        // is by substring.
        if (path.contains(Environment.getExternalStorageDirectory().getPath())) {
            // check if available and writable
            result = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState());

            // check for permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = result && hasStoragePermissions(context);
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasStoragePermissions(Context context) {
        // Both read and write permission must be granted.
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context);

    }

    private static boolean hasPermission(@NonNull String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Verify the given {@code updateFile}'s MD5 digest matches the {@code md5}
     *
     * @param md5 The expected MD5 digest.
     * @param updateFile The file that needs to calculate the MD5 digest.
     * @return true if the MD5 digests match; false, otherwise.
     */
    public static boolean verifyMd5(String md5, File updateFile) {
        // An empty expected digest or a null file gives false, not an exception.
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            LogUtil.logError("MD5 string empty or updateFile null");
            return false;
        }

        String calculatedDigest = computeMd5(updateFile);
        if (calculatedDigest == null) {
            LogUtil.logError("calculatedDigest null");
            return false;
        }

        LogUtil.logVerbose("Calculated digest: " + calculatedDigest);
        LogUtil.logVerbose("Provided digest: " + md5);

        // Case is ignored so an uppercase expected digest matches the lowercase hex from
        // computeMd5.
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    /**
     * Computes the MD5 digest of the given {@code file}.
     *
     * @param file The file that needs to calculate the MD5 digest.
     * @return The calculated MD5 string of this file.
     */
    public static String computeMd5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logError("Exception while getting digest");
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtil.logError("Exception while getting FileInputStream");
            return null;
        }

        // Reads in 8 KB chunks; a read returning 0 or -1 ends the loop.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so "%32s"
            // pads on the left and the spaces become '0', e.g. a digest starting 0x0a yields
            // "0a..." and not 31 chars.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = String.format("%32s", bigInt.toString(16));
            // Fill to 32 chars
            output = output.replace(' ', '0');
            return output;
        } catch (IOException e) {
            // Read failures surface as RuntimeException, whereas open failures return null; the
            // stream is closed in finally either way.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.logError("Exception on closing MD5 input stream");
            }
        }
    }
}
