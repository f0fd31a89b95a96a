package com.tencent.gallerymanager.cloud.cache;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BELVELIA.DelPhotoReq;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** A photo deleted from the cloud album on another device leaves the phone's cloud list at its next sync: the list check (7619) finds the counts differ and the phone fetches the list again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoListCheckTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** A photo taken with the camera, as the phone's photo list holds it. */
    private static ImageInfo photo(String name, int color) throws Exception {
        File file = DeviceMediaStore.putPhoto(app, "DCIM/Camera", name, System.currentTimeMillis(), color, 64, 48);
        ImageManager.getInstance().startLoad();
        PhotoDevice.await(() -> ImageManager.getInstance().getImageByPath(file.getAbsolutePath()) != null);
        return ImageManager.getInstance().getImageByPath(file.getAbsolutePath());
    }

    /** The photo's hash, as the upload names it. */
    private static String sha(ImageInfo photo) {
        return FileHashUtil.getFileHash(new File(photo.path));
    }

    /** The phone's cloud list (the cloud photos' table the album screens read) holds exactly these photos. */
    private static boolean holds(String account, String... shas) {
        CloudImageDao list = CloudImageDao.getInstance(app, account);
        return list.count() == shas.length && Arrays.stream(shas).allMatch(sha -> !list.getImagesBySha(sha).isEmpty());
    }

    /** The user's refresh of the cloud album, once the sync running (the one the sign-in started) is over. */
    private static void sync() throws InterruptedException {
        assertTrue(waitFor(() -> !CloudImageManager.getInstance().isSyncing()));
        CloudImageManager.getInstance().syncCloudData();
    }

    @Test
    public void photoDeletedElsewhereLeavesThePhonesCloudList() throws Exception {
        // Started as the user starts it (consent agreed), so the sign-in opens the cloud stores for the account.
        FrameActivity frame = new PhotoDevice().start().frame;
        ImageInfo lake = photo("IMG_LAKE.jpg", 0xFF3366CC);
        ImageInfo hill = photo("IMG_HILL.jpg", 0xFFCC6633);
        SignInHost.signInWithQq();
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(new ArrayList<>(Arrays.asList(lake, hill))));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 2));
        sync();
        assertTrue(waitFor(() -> holds(account, sha(lake), sha(hill))));

        // Another phone of the account deletes the lake photo (7505 with its own login key).
        DelPhotoReq delete = new DelPhotoReq();
        delete.mobileInfo = DeviceInfoUtil.getMobileInfo();
        delete.mobileInfo.loginkey = server.store().handOutLoginKey(account);
        PhotoInfo gone = new PhotoInfo();
        gone.sha = sha(lake);
        delete.photoList = new ArrayList<>(Collections.singletonList(gone));
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/shark/7505").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(delete.toByteArray("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        assertEquals(1, server.store().photosSince(account, 0).size());

        // This phone backs up a new photo; its next sync brings the new one and drops the lake.
        ImageInfo tree = photo("IMG_TREE.jpg", 0xFF33AA55);
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(new ArrayList<>(Collections.singletonList(tree))));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 2));
        sync();
        assertTrue(waitFor(() -> holds(account, sha(hill), sha(tree))));
        // The cloud album shows the two.
        CloudSpaceMainActivity.start(frame);
        CloudSpaceMainActivity albums = Robolectric.buildActivity(CloudSpaceMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((ListView) albums.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        ViewGroup grid = album.findViewById(R.id.two_way_view);
        assertTrue(waitFor(() -> grid.getChildCount() > 2));
        SignInHost.picture(album, "cloud-album-after-list-check");
    }
}
