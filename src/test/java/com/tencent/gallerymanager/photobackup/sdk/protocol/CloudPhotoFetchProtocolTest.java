package com.tencent.gallerymanager.photobackup.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.album.request.NormalAlbumRequest;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.CloudPhotoData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.slice.PhotoUploader;
import com.tencent.gallerymanager.transmitcore.slice.ProgressCallback;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The cloud photo list, paged from the server replacement as the sync reads it. */
@RunWith(RobolectricTestRunner.class)
public class CloudPhotoFetchProtocolTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        SharkNetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private PMobileInfo account(String name) {
        PMobileInfo mobile = new PMobileInfo();
        mobile.accountClientId = name;
        mobile.loginKey = server.store().handOutLoginKey(name);
        return mobile;
    }

    private void backUp(PMobileInfo mobile, String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        UploadPhotoInfo info = new UploadPhotoInfo();
        info.path = file.getAbsolutePath();
        final CountDownLatch done = new CountDownLatch(1);
        new PhotoUploader(RuntimeEnvironment.getApplication(), mobile, new ProgressCallback() {
            @Override
            public void onProgress(long progress, long max) {
            }

            @Override
            public void onFailure(int code) {
                done.countDown();
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        }, 0).start(info);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void listsOnlyTheAccountsOwnBackedUpPhotos() throws Exception {
        backUp(account("alice"), "IMG_A.jpg", 2000);
        CloudPhotoFetchProtocol protocol = new CloudPhotoFetchProtocol();

        CloudPhotoData alice = protocol.getCloudPhotoData(0, 0, account("alice"), CloudPhotoFetchProtocol.FetchType.COMMON);
        assertEquals(0, alice.getRetCode());
        assertEquals(1, alice.getDownloadPhotoInfos().size());
        assertEquals(1, alice.getPageLength());

        CloudPhotoData bob = protocol.getCloudPhotoData(0, 0, account("bob"), CloudPhotoFetchProtocol.FetchType.COMMON);
        assertEquals(0, bob.getRetCode());
        assertEquals(0, bob.getDownloadPhotoInfos().size());
    }

    /** A refused request is retried once and reported in the app's range; no answer at all is 1020. */
    @Test
    public void refusedRequestGivesServerCodeAndNoAnswerGives1020() throws Exception {
        CloudPhotoFetchProtocol protocol = new CloudPhotoFetchProtocol();
        CloudPhotoData noAccount = protocol.getCloudPhotoData(0, 0, new PMobileInfo(), CloudPhotoFetchProtocol.FetchType.COMMON);
        assertEquals(1002, noAccount.getRetCode());
        // the photo page (7605) with a key never handed out is refused the same way, not dropped
        PMobileInfo stale = account("alice");
        stale.loginKey = "stale";
        assertEquals(1002, new NormalAlbumRequest().getPage(0, 0, stale).getRetCode());

        server.stop();
        CloudPhotoData unreachable = protocol.getCloudPhotoData(0, 0, account("alice"), CloudPhotoFetchProtocol.FetchType.COMMON);
        assertEquals(1020, unreachable.getRetCode());
    }
}
