package com.tencent.gallerymanager.ui.main.cloudalbum;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Two photos backed up to the cloud album and gone from the phone: Export, Choose all, Download brings each back under its name with its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAlbumExportTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void exportedCloudPhotosLandOnThePhone() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
        // Started as the user starts it (consent agreed), so the sign-in reopens the cloud stores for the account.
        FrameActivity frame = new PhotoDevice().start().frame;
        File lake = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_LAKE.jpg", 1710066600000L, 0xff3f7fbf, 640, 480);
        File hill = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_HILL.jpg", 1710070200000L, 0xff4caf50, 480, 640);
        byte[] lakeBytes = Files.readAllBytes(lake.toPath());
        byte[] hillBytes = Files.readAllBytes(hill.toPath());
        ImageManager.getInstance().startLoad();
        SignInHost.signInWithQq();
        // Backed up to the cloud album, then gone from the phone.
        PhotoDevice.await(() -> ImageManager.getInstance().getImageByPath(hill.getAbsolutePath()) != null);
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(Arrays.asList(
                ImageManager.getInstance().getImageByPath(lake.getAbsolutePath()), ImageManager.getInstance().getImageByPath(hill.getAbsolutePath()))));
        assertTrue(SignInHost.waitFor(() -> server.store().used(AccountInfoManager.getInstance().getLoginAccount()) >= lakeBytes.length + hillBytes.length));
        assertTrue(lake.delete() && hill.delete());
        CloudImageManager.getInstance().syncCloudData();
        SignInHost.waitFor(() -> CloudImageManager.getInstance().getCacheResult() != null
                && CloudImageManager.getInstance().getCacheResult().allValues().size() > 1);

        // The cloud album: More -> Export, Choose all, Download.
        CloudSpaceMainActivity.start(frame);
        CloudSpaceMainActivity albums = Robolectric.buildActivity(CloudSpaceMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) albums.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").getView().findViewById(android.R.id.list);
        SignInHost.picture(albums, "cloud-albums");
        list.performItemClick(null, 0, 0);
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ViewGroup grid = album.findViewById(R.id.two_way_view);
        SignInHost.waitFor(() -> grid.getChildCount() > 2);
        SignInHost.picture(album, "cloud-album");
        album.findViewById(R.id.main_title_more_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.export_tv).performClick();
        album.findViewById(R.id.tv_editor_right).performClick();
        PhotoDevice.idle();
        SignInHost.picture(album, "cloud-album-export");
        // While the server holds the bytes back, the download queue shows both downloads going, each with its photo's size.
        TransmitCenterActivity queue;
        List<String> texts = new ArrayList<>();
        synchronized (server.store()) {
            album.findViewById(R.id.bottom_bar_menu_id_1).performClick();
            SignInHost.waitFor(() -> TransmitServiceManager.getInstance().getAllDownloadPhotoList().size() == 2);
            TransmitCenterActivity.startDownloadCenter(album, 6);
            queue = Robolectric.buildActivity(TransmitCenterActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
            PhotoDevice.idle();
            SignInHost.collect(queue.getWindow().getDecorView(), texts);
            SignInHost.picture(queue, "cloudui-download-queue");
        }
        assertTrue(texts.toString(), texts.contains("Downloading 0B / " + FileSizeUtil.formatSize(lakeBytes.length))
                && texts.contains("Downloading 0B / " + FileSizeUtil.formatSize(hillBytes.length)));

        // Each lands in the camera folder under its own name, with its picture (the app writes the taken date into its EXIF).
        assertTrue(SignInHost.waitFor(() -> lake.exists() && hill.exists()));
        // The queue marks each done as its list is told (under load, after the files are there).
        View shown = queue.getWindow().getDecorView();
        SignInHost.waitFor(() -> {
            texts.clear();
            SignInHost.collect(shown, texts);
            return texts.stream().filter(t -> t.endsWith("Downloaded")).count() == 2;
        });
        SignInHost.picture(queue, "cloudui-download-queue-done");
        assertTrue(texts.toString(), texts.stream().filter(t -> t.endsWith("Downloaded")).count() == 2);
        assertTrue(BitmapFactory.decodeByteArray(lakeBytes, 0, lakeBytes.length).sameAs(BitmapFactory.decodeFile(lake.getPath())));
        assertTrue(BitmapFactory.decodeByteArray(hillBytes, 0, hillBytes.length).sameAs(BitmapFactory.decodeFile(hill.getPath())));
    }
}
