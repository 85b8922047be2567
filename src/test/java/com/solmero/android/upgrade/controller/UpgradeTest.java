package com.solmero.android.upgrade.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmero.android.downloader.DownloadManager;
import com.solmero.android.downloader.db.DownloadDao;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.upgrade.R;
import com.solmero.android.upgrade.content.UpgradeInfo;
import com.welronix.bpo.ui.main.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import testsupport.TestServer;
import testsupport.Waits;

/**
 * The upgrade as the main screen starts it: the check against the upgrade server, the offer, the
 * download, the MD5 check and the install through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void phoneWithSharedStorage() {
        File storage = new File(app.getCacheDir(), "storage");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // the upgrade's and the downloader's singletons belong to one run of the app
        ReflectionHelpers.setStaticField(UpgradeUtils.class, "downloadEntity", null);
        ReflectionHelpers.setStaticField(UpgradeUtils.class, "downloadManager", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadObservable.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
    }

    @Test
    public void theMainScreenOffersTheUpgradeThenDownloadsAndInstallsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New version 2.0.0", ((TextView) offer.findViewById(com.solmero.android.widgets.R.id.txtTitle)).getText().toString());

        offer.findViewById(com.solmero.android.widgets.R.id.btnPositive).performClick();
        Intent[] install = new Intent[1];
        Waits.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && "android.intent.action.INSTALL_PACKAGE".equals(install[0].getAction()));

        assertEquals("com.welronix.bpo.upgrade.provider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bpo-2.0.0.apk");
        assertTrue(apk.exists());
        assertEquals(apk.getPath(), app.getSharedPreferences("Upgrade", 0).getString("filePath", ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("bpo-2.0.0.apk downloaded", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aDownloadWithAnotherMd5IsNotInstalled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        UpgradeHelper.setUpgradeInfo(info(2, "00000000000000000000000000000000"));
        UpgradeUtils.checkUpgrade(main);

        String message = app.getString(R.string.drupgrade_updateMd5NotMatch);
        Waits.until(() -> message.equals(shownText()));
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse("android.intent.action.INSTALL_PACKAGE".equals(next.getAction()));
        }

        // the next check downloads and checks the file again
        ShadowDialog.getLatestDialog().findViewById(com.solmero.android.widgets.R.id.btnPositive).performClick();
        assertNull(shownText());
        UpgradeUtils.checkUpgrade(main);
        Waits.until(() -> message.equals(shownText()));
    }

    @Test
    public void anUpgradeIsOfferedOnlyForAHigherVersion() throws Exception {
        assertTrue(UpgradeHelper.isUpgradeNeeded(info(2, "abc"), 1));
        assertFalse(UpgradeHelper.isUpgradeNeeded(info(1, "abc"), 1));
        assertFalse(UpgradeHelper.isUpgradeNeeded(info(0, "abc"), 1));
        assertFalse(UpgradeHelper.isUpgradeNeeded(null, 1));
    }

    private static UpgradeInfo info(int upperVersion, String md5) throws Exception {
        return new ObjectMapper().readValue("{\"link\":\"https://www.upgrade-host.example/download/bpo-2.0.0.apk\",\"md5\":\""
                + md5 + "\",\"upperVersion\":" + upperVersion + ",\"currentVersion\":\"2.0.0\"}", UpgradeInfo.class);
    }

    private static String shownText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(com.solmero.android.widgets.R.id.txtContent);
        return content == null ? null : content.getText().toString();
    }
}
