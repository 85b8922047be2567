/*
 * Drives an in-app upgrade from the upgrade info held by UpgradeHelper. checkUpgrade takes one of
 * three paths. With no MD5 it opens the link in a browser; if the saved version code and file hash
 * still match it reinstalls the earlier download; otherwise it enqueues a download with
 * DownloadManager and shows a progress notification. The static observer follows that download,
 * and on completion it checks the file's MD5, renames the file to end in ".apk", records the
 * version code and path in the "Upgrade" preferences and starts the installer. The observer's
 * callbacks use the context, manager and notification that checkUpgrade stores in the static
 * fields.
 */
package com.solmero.android.upgrade.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.FileUtil;
import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.downloader.DownloadManager;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.observer.DownloadObserver;
import com.solmero.android.upgrade.R;
import com.solmero.android.upgrade.content.UpgradeInfo;
import com.solmero.android.widgets.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Observable;

/**
 * Customized utility class for upgrade logic.
 */
public class UpgradeUtils {

    /**
     * Upgrade notification controller
     */
    private static UpgradeNotification notification;

    /**
     * Current download entity
     */
    private static DownloadEntity downloadEntity;

    /**
     * Context for apk installation
     */
    private static Context context;

    /**
     * Download manager
     */
    private static DownloadManager downloadManager;

    /**
     * When false, checkUpgrade still enqueues the download but does not show the notification;
     * nothing in this class sets it to false.
     */
    private static boolean notifyEnabled = true;

    /**
     * download observable that can be observed to keep up the download state
     */
    private static DownloadObserver downloadObserver = new DownloadObserver() {
        @Override
        public void update(Observable observable, Object data) {
            super.update(observable, data);
            Log.info("Download", ":update:" + data);
        }

        @Override
        public void dispatchStatus(DownloadEntity entity) {
            super.dispatchStatus(entity);
            Log.info("Download", ":notify Update:" + entity.id);

            // a failed or canceled download is queued again by the next checkUpgrade
            downloadEntity = entity.status == DownloadStatus.ERROR || entity.status == DownloadStatus.CANCELED ? null : entity;
        }

        @Override
        public void onWaiting(DownloadEntity entity) {
            super.onWaiting(entity);

        }

        @Override
        public void onConnecting(DownloadEntity entity) {
            super.onConnecting(entity);
        }

        @Override
        public void onProgress(DownloadEntity entity, int percent) {
            super.onProgress(entity, percent);
            Log.info("UpgradeUtils", ":onProgress: " + entity.progress);

            //update the notification bar
            notification.updateProgress(entity.id, percent);
        }

        @Override
        public void onPaused(DownloadEntity entity) {
            super.onPaused(entity);
            Log.info("UpgradeUtils", ":onPause: " + entity.progress);
        }

        @Override
        public void onCanceled(DownloadEntity entity) {
            super.onCanceled(entity);
            notification.cancel(entity.id);

            // An empty saved path makes the next checkUpgrade skip the reinstall branch and queue
            // a fresh download.
            saveFilePath("");
        }

        @Override
        public void onError(DownloadEntity entity, DownloadEntity.Error error) {
            super.onError(entity, error);
            Log.error("UpgradeUtils", "Error: " + error.toString());

            //show downloading failed notification on the notification bar
            notification.showFailed(entity.id);
            // Cleared for the same reason as on cancel, so no reinstall of a partial file is
            // attempted.
            saveFilePath("");
        }

        @Override
        public void onCompleted(DownloadEntity entity, File file) {
            super.onCompleted(entity, file);
            Log.info("UpgradeUtils", ":complete: " + entity.name + ", file: " + file.getName());

            //show the "completed" notification
            notification.showCompleted(entity.id, file.getName());


            UpgradeInfo upgradeInfo = UpgradeHelper.getUpgradeInfo();
            // computeMd5 returns null for an empty path or an unreadable file, which the isEmpty
            // test treats like a mismatch; equalsIgnoreCase lets an upper-case expected MD5 match
            // the lowercase hex from bytesToHex.
            String fileMd5 = UpgradeUtils.computeMd5(entity.path);
            if (TextUtils.isEmpty(fileMd5) || !fileMd5.equalsIgnoreCase(upgradeInfo.getMd5())) {
                Log.error("UpgradeUtils", "md5 error!");
                //saved so that the next checkUpgrade finds the mismatch and downloads again
                saveVersionCode(upgradeInfo.getUpperVersion());
                saveFilePath(entity.path);
                CommonDialog.showConfirm(context, context.getResources().getString(R.string.drupgrade_updateMd5NotMatch));
            } else {
                saveVersionCode(upgradeInfo.getUpperVersion());
                // The hash is computed before the rename. If renameTo fails, the original path is
                // kept and saved.
                if (file.exists() && !file.getPath().endsWith(".apk")) {
                    File newNameFile = new File(file.getPath() + ".apk");
                    if (file.renameTo(newNameFile))//存在就重命名为apk结尾
                        file = newNameFile;
                }
                // The saved path and version code let a later checkUpgrade reinstall this file
                // without downloading it again.
                saveFilePath(file.getPath());
                // installApk returns false when external storage is not mounted, when the file is
                // missing or when starting the installer throws.
                if (!installApk(context, file)) {
                    CommonDialog.showConfirm(context, context.getResources().getString(R.string.drupgrade_unknownInstallError));
                }
            }

            //remove the observer by the end of downloading
            downloadManager.unregisterObserver(downloadObserver);
        }
    };

    /**
     * The context is stored statically before the null check because the observer's dialogs and
     * installApk use it later.
     */
    public static void checkUpgrade(Context context) {
        UpgradeUtils.context = context;
        UpgradeInfo upgradeInfo = UpgradeHelper.getUpgradeInfo();
        if (context == null || upgradeInfo == null) return;
        // With no MD5 to verify against, the link is opened in a browser chooser instead of being
        // downloaded.
        if (TextUtils.isEmpty(upgradeInfo.getMd5())) {
            try {
                Uri uri;
                if (!upgradeInfo.getLink().startsWith("http") && !upgradeInfo.getLink().startsWith("https")) {
                    uri = Uri.parse("http://" + upgradeInfo.getLink());
                } else {
                    uri = Uri.parse(upgradeInfo.getLink());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.drupgrade_pleaseSelectBrowser)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //查看version code是否匹配如果匹配的话就直接安装
            int versionCode = getSavedVersionCode();
            // The saved version code is 0 when nothing was stored; a match means a download for
            // this upper version was recorded earlier.
            if (versionCode == upgradeInfo.getUpperVersion()) {
                String filePath = getSavedFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    String fileMd5 = computeMd5(filePath);
                    // The early return needs the file to still hash to the expected MD5 and the
                    // installer to start. Otherwise the saved version is reset to 0 and the entity
                    // is dropped, so a new download is queued below.
                    if (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(upgradeInfo.getMd5())
                            && installApk(context, file))
                        return;
                    saveVersionCode(0);
                    downloadEntity = null;//not exist
                }
            }

            // The manager and notification are created together on the first download request and
            // are reused by later calls and by the observer's callbacks.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance(context);
                notification = new UpgradeNotification(context);
            }

            // A non-null entity is reused as it is, so a repeated call adds no second download;
            // the entity becomes null on error, on cancel or after a failed reinstall.
            if (downloadEntity == null) {
                // getDownloadDir returns null when external storage is not mounted, and that value
                // is passed as the directory.
                downloadEntity = new DownloadEntity(upgradeInfo.getLink(), null, getDownloadDir());
                downloadManager.add(downloadEntity);

                //observe only when who enqueues the download
                downloadManager.registerObserver(downloadObserver);
            }

            ToastUtil.show(context, R.string.drupgrade_waitForDownload);
            if (notifyEnabled) {
                notification.show(downloadEntity, upgradeInfo.getCurrentVersion());
            }
        }
    }

    /**
     * Reports only whether the install activity was started, not whether installation finished.
     */
    private static boolean installApk(Context context, File file) {
        boolean installedOk = false;
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED) && (file != null && file.exists())) {
            try {
                Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.provider", file);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                installIntent.setData(uri);
                context.startActivity(installIntent);
                installedOk = true;
            } catch (Exception e) {
                Log.error("UpgradeUtils", e.toString());
                e.printStackTrace();
            }
        }
        return installedOk;
    }

    /**
     * Returns the public Downloads directory, creating it if missing and replacing a plain file of
     * that name with a directory; returns null when external storage is not mounted.
     */
    private static String getDownloadDir() {
        String path = null;
        final String state = Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File fileDownloadDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            if (!fileDownloadDir.exists()) {
                fileDownloadDir.mkdirs();
            } else if (!fileDownloadDir.isDirectory()) {
                fileDownloadDir.delete();
                fileDownloadDir.mkdirs();
            }
            path = fileDownloadDir.getPath();
        }

        return path;
    }

    /**
     * The version code and file path live in the private "Upgrade" preferences, so a finished
     * download is remembered across process restarts; the setters write asynchronously with apply.
     */
    private static int getSavedVersionCode() {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("versionCode", 0);
    }

    private static void saveVersionCode(int versionCode) {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("versionCode", versionCode).apply();
    }

    private static String getSavedFilePath() {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        return sharedPreferences.getString("filePath", "");
    }

    private static void saveFilePath(String filePath) {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("filePath", filePath).apply();
    }

    public static void init() {
    }

    /**
     * Streams the file through a DigestInputStream in 256 KB reads, so reading alone updates the
     * digest. Returns lowercase hex, or null for an empty path, a missing file or a read error.
     */
    public static String computeMd5(String filePath) {
        MessageDigest digest = null;
        if (!TextUtils.isEmpty(filePath)) {
            FileInputStream fis = null;
            DigestInputStream dis = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(filePath);
                dis = new DigestInputStream(fis, digest);
                byte[] buffer = new byte[256 * 1024];
                // The loop body is empty because each read feeds the digest; read returns -1 at
                // end of file.
                while (dis.read(buffer) > 0)
                    ;
                digest = dis.getMessageDigest();

                byte md5[] = digest.digest();
                return bytesToHex(md5);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether hashing succeeds or throws.
                FileUtil.closeQuietly(dis, fis);
            }
        }
        return null;
    }

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, padding single digits
     * with a zero; bytes 0x0A, 0xFF give "0aff", and a 16-byte MD5 gives 32 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(0xFF & bytes[i]);
            if (s.length() == 1) {
                hex += ("0" + s);
            } else {
                hex += (s);
            }
            if (i < bytes.length - 1) {
                hex = "" + hex;
            }
        }
        return hex;
    }
}
