package com.tencent.gallerymanager.transmitcore.photodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.transmitcore.database.DownloadDatabase;
import com.tencent.gallerymanager.transmitcore.download.DownloadBatchListener;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import BELVELIA.GetCosUploadCfgReq;
import BELVELIA.GetCosUploadCfgResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import common.foundation.platform.app.base.context.AppContextHolder;

/** PhotoDownloader driven as its owner drives it (startTasks), downloading from the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoDownloaderTest {
    private CloudServer server;
    private Application app;
    private final List<DownloadPhotoInfo> finished = Collections.synchronizedList(new ArrayList<DownloadPhotoInfo>());
    private final List<DownloadPhotoInfo> failed = Collections.synchronizedList(new ArrayList<DownloadPhotoInfo>());

    /** Hears the downloader's callbacks under the names DownloadManager gives them: resumed = finished, started = failed. */
    private final DownloadBatchListener observer = new DownloadBatchListener() {
        public void onAdded(List<DownloadPhotoInfo> l) { }
        public void onStarted(List<DownloadPhotoInfo> l) { failed.addAll(l); }
        public void onPaused(List<DownloadPhotoInfo> l) { }
        public void onResumed(List<DownloadPhotoInfo> l) { finished.addAll(l); }
        public void onCompleted(List<DownloadPhotoInfo> l) { }
        public void onFailed(List<DownloadPhotoInfo> l) { }
        public void onCanceled(List<DownloadPhotoInfo> l) { }
        public String resolveMessage(String photoName) { return null; }
    };

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        // The task store keeps the first account it is opened with; each test starts from a fresh one.
        DownloadDatabase.resetInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
        new File(StoragePaths.getDownloadDir()).mkdirs();
        new File(StoragePaths.getVideoDir()).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Stores the bytes on the server as alice's upload would (grant, write, close) and gives the object's URL. */
    private String putOnServer(String sha, byte[] content) throws Exception {
        GetCosUploadCfgReq req = new GetCosUploadCfgReq();
        req.mobileInfo = new MobileInfo();
        req.mobileInfo.account = "alice";
        req.mobileInfo.loginkey = server.store().handOutLoginKey("alice");
        req.photoInfo = new PhotoInfo();
        req.photoInfo.sha = sha;
        req.photoInfo.size = content.length;
        JceInputStream in = new JceInputStream(send("POST", server.url() + "/shark/7568", null, req.toByteArray("UTF-8")));
        in.setServerEncoding("UTF-8");
        GetCosUploadCfgResp resp = new GetCosUploadCfgResp();
        resp.readFrom(in);
        assertEquals(0, resp.retCode);
        String object = server.url() + "/cos/" + resp.cosUploadCfg.bucket + "/" + resp.cosUploadCfg.cosPath;
        send("PUT", object + "?offset=0", resp.cosUploadCfg.token, content);
        send("POST", object + "?complete=" + content.length, resp.cosUploadCfg.token, new byte[0]);
        return object;
    }

    private static byte[] send(String method, String url, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("x-cos-security-token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                got.write(buf, 0, n);
            }
        }
        return got.toByteArray();
    }

    private static DownloadPhotoInfo photo(String url, String name) {
        DownloadPhotoInfo info = new DownloadPhotoInfo();
        info.downloadUrl = url;
        info.fileName = name;
        info.key = name;
        return info;
    }

    private static void await(List<DownloadPhotoInfo> list) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (list.isEmpty() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** A started photo is downloaded from the server into the download dir and stays recorded as finished. */
    @Test
    public void startedPhotoIsDownloadedFromServerIntoDownloadDir() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        byte[] content = new byte[200 * 1024];
        new Random(3).nextBytes(content);
        DownloadPhotoInfo info = photo(putOnServer("sha-1", content), "IMG_1.jpg");

        PhotoDownloader downloader = new PhotoDownloader(app, observer, "carol");
        downloader.startTasks(Collections.singletonList(info));
        await(finished);

        assertEquals(1, finished.size());
        File saved = new File(StoragePaths.getDownloadDir(), "IMG_1.jpg");
        assertEquals(saved.getAbsolutePath(), finished.get(0).photoId);
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        // Finished (state 2) with the success code, and kept as finished by a new downloader of the account.
        assertEquals(2, finished.get(0).downloadState);
        assertEquals(20000, finished.get(0).errorCode);
        downloader.destroy();
        List<DownloadPhotoInfo> reloaded = new PhotoDownloader(app, observer, "carol").getAllTasks();
        assertEquals(1, reloaded.size());
        assertEquals(2, reloaded.get(0).downloadState);
    }

    /** "Wi-Fi only" is on by default: on mobile data a started photo fails at once and nothing is fetched. */
    @Test
    public void mobileDataFailsWaitingPhotoWhenWifiOnly() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadPhotoInfo info = photo(putOnServer("sha-2", new byte[4096]), "IMG_2.jpg");

        new PhotoDownloader(app, observer, "alice").startTasks(Collections.singletonList(info));

        assertEquals(1, failed.size());
        assertEquals(4, failed.get(0).downloadState);
        assertTrue(finished.isEmpty());
        assertFalse(new File(StoragePaths.getDownloadDir(), "IMG_2.jpg").exists());
    }

    /** A photo failed for want of Wi-Fi is fetched once Wi-Fi is back and the failed tasks are resumed. */
    @Test
    public void failedPhotoIsDownloadedWhenResumedOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        byte[] content = new byte[32 * 1024];
        new Random(4).nextBytes(content);
        DownloadPhotoInfo info = photo(putOnServer("sha-3", content), "IMG_3.jpg");
        PhotoDownloader downloader = new PhotoDownloader(app, observer, "dave");
        downloader.startTasks(Collections.singletonList(info));
        assertEquals(1, failed.size());

        network(ConnectivityManager.TYPE_WIFI);
        downloader.resumeFailedTasks();
        await(finished);

        assertEquals(1, finished.size());
        assertArrayEquals(content, Files.readAllBytes(new File(StoragePaths.getDownloadDir(), "IMG_3.jpg").toPath()));
    }

    /** Without a folder for the temp file the download cannot start: the photo is failed, not left waiting forever. */
    @Test
    public void photoFailsWhenTheTempFileCannotBeCreated() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        DownloadPhotoInfo info = photo(putOnServer("sha-4", new byte[4096]), "IMG_4.jpg");
        File videoDir = new File(StoragePaths.getVideoDir());
        for (File f : videoDir.listFiles()) {
            f.delete();
        }
        videoDir.delete();

        new PhotoDownloader(app, observer, "erin").startTasks(Collections.singletonList(info));
        await(failed);

        assertEquals(1, failed.size());
        assertEquals(4, failed.get(0).downloadState);
        assertTrue(finished.isEmpty());
    }

    /** A HEIC name is saved as jpg, and a name taken on disk or by a queued photo gets the next free "(n)". */
    @Test
    public void savePathAvoidsTakenNamesAndSavesHeicAsJpg() throws Exception {
        network(-1);
        try (FileOutputStream out = new FileOutputStream(new File(StoragePaths.getDownloadDir(), "IMG.jpg"))) {
            out.write(1);
        }
        DownloadPhotoInfo a = photo(server.url() + "/cos/none/a", "IMG.heic");
        DownloadPhotoInfo b = photo(server.url() + "/cos/none/b", "IMG.jpg");

        new PhotoDownloader(app, observer, "alice").startTasks(java.util.Arrays.asList(a, b));

        String dir = StoragePaths.getDownloadDir() + File.separator;
        assertEquals(dir + "IMG(1).jpg", a.photoId);
        assertEquals(dir + "IMG(2).jpg", b.photoId);
    }
}
