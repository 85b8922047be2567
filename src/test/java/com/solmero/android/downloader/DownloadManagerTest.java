package com.solmero.android.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solmero.android.downloader.db.DownloadDao;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.downloader.observer.DownloadObserver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.MineApi;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * The downloader the upgrade uses: an HTTP download to a file with progress and completion told
 * to observers, errors, the state kept in its SQLite table, and a stopped download continued by
 * an HTTP Range request.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String APK = MineApi.APK_LINK;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DownloadEntity> updates = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void freshDownloader() {
        // the downloader's singletons belong to one run of the app
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadObservable.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
    }

    private DownloadEntity download(String url) {
        DownloadManager manager = DownloadManager.getInstance(app);
        manager.registerObserver(new DownloadObserver() {
            @Override
            public void dispatchStatus(DownloadEntity entity) {
                updates.add(entity);
            }
        });
        DownloadEntity entity = new DownloadEntity(url, null, null);
        manager.add(entity);
        Waits.until(() -> !updates.isEmpty() && (last().status == DownloadStatus.COMPLETED || last().status == DownloadStatus.ERROR));
        return entity;
    }

    private DownloadEntity last() {
        return updates.get(updates.size() - 1);
    }

    @Test
    public void downloadsTheFileReportingProgressAndSavesItsState() throws Exception {
        DownloadEntity entity = download(APK);

        assertEquals(DownloadStatus.WAITING, updates.get(0).status);
        assertEquals(DownloadStatus.CONNECTING, updates.get(1).status);
        assertEquals(DownloadStatus.COMPLETED, last().status);
        assertEquals(100, last().progress);
        byte[] apk = MineApi.apk();
        assertArrayEquals(apk, Files.readAllBytes(new File(entity.path).toPath()));
        DownloadEntity saved = DownloadDao.getInstance(app).loadAll().get(0);
        assertEquals(APK, saved.id);
        assertEquals(DownloadStatus.COMPLETED, saved.status);
        assertEquals(apk.length, saved.totalLength);
    }

    @Test
    public void aMissingFileEndsInANetworkError() {
        download("https://www.upgrade-host.example/download/missing.apk");
        assertEquals(DownloadStatus.ERROR, last().status);
        assertEquals(DownloadEntity.Error.NETWORK_ERROR, last().error);
    }

    @Test
    public void aStoppedDownloadContinuesWithARangeRequest() throws Exception {
        // what an earlier run left: part of the file, and its row saying how far it got
        DownloadEntity stopped = new DownloadEntity(APK, null, null);
        new File(stopped.path).getParentFile().mkdirs();
        byte[] apk = MineApi.apk();
        try (RandomAccessFile file = new RandomAccessFile(stopped.path, "rw")) {
            file.setLength(0);
            file.write(apk, 0, 1000);
        }
        stopped.status = DownloadStatus.ERROR;
        stopped.error = DownloadEntity.Error.NETWORK_ERROR;
        stopped.currentLength = 1000;
        stopped.totalLength = apk.length;
        stopped.isSupportRange = true;
        DownloadDao.getInstance(app).save(stopped);

        DownloadEntity entity = download(APK);

        assertEquals(DownloadStatus.COMPLETED, last().status);
        assertEquals("bytes=1000-", MineApi.lastRange());
        assertArrayEquals(apk, Files.readAllBytes(new File(entity.path).toPath()));
        assertTrue(DownloadDao.getInstance(app).loadAll().get(0).isSupportRange);
    }
}
