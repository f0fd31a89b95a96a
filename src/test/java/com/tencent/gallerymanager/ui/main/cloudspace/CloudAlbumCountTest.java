package com.tencent.gallerymanager.ui.main.cloudspace;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.AlbumDetailAdapter;
import com.tencent.gallerymanager.ui.adapter.CloudTimelineAdapter;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * After a backup of two photos, the storage screen's album list shows the cloud album with the photos the server holds in it (7504);
 * a photo tapped opens the cloud viewer on that photo, and one deleted from the viewer's own bar leaves the album. In All cloud
 * photos' select mode a photo tapped opens the selection preview on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAlbumCountTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        SignInHost.bindTransmitService();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** A photo of the phone's camera folder, as the uploader takes it. */
    public static ImageInfo photo(String name, int color) throws Exception {
        File file = DeviceMediaStore.putPhoto(app, "DCIM/Camera", name, System.currentTimeMillis(), color, 64, 48);
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.size = file.length();
        image.displayName = FileHashUtil.getFileHash(file);
        return image;
    }

    @Test
    public void storageListsTheAlbumWithItsPhotos() throws Exception {
        DeviceMediaStore.install();
        List<ImageInfo> photos = Arrays.asList(photo("IMG_1.jpg", 0xFF3366CC), photo("IMG_2.jpg", 0xFFCC6633));
        SignInHost.signInWithQq();
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(photos));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 2));
        CloudImageManager.getInstance().startSync(null, false);

        // All cloud photos in select mode (the first photo long-pressed): a later photo tapped, not its mark, opens the
        // preview on it, and the preview's mark selects it.
        AllCloudPhotoActivity all = Robolectric.buildActivity(AllCloudPhotoActivity.class).setup().get();
        RecyclerView timeline = all.findViewById(R.id.rv_recycler_view);
        List<View> cells = new ArrayList<>();
        assertTrue(waitFor(() -> {
            cells.clear();
            for (int i = 0; i < timeline.getChildCount(); i++) {
                if (timeline.getChildViewHolder(timeline.getChildAt(i)).getItemViewType() == 1) {
                    cells.add(timeline.getChildAt(i));
                }
            }
            return cells.size() == 2;
        }));
        String second = ((CloudTimelineAdapter) timeline.getAdapter()).getItem(timeline.getChildAdapterPosition(cells.get(1))).dataSource.getUrl();
        cells.get(0).performLongClick();
        assertTrue(waitFor(() -> !timeline.hasPendingAdapterUpdates()));
        cells.get(1).performClick();
        SelectCommonPhotoViewActivity preview = Robolectric.buildActivity(SelectCommonPhotoViewActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        ViewPager pages = preview.findViewById(R.id.select_big_photo_view_pager);
        assertEquals("the preview opened on the first photo", 1, pages.getCurrentItem());
        assertEquals(second, pages.findViewById(1).getTag(R.id.CropOverlayView));
        preview.findViewById(R.id.select_big_photo_mark_iv).performClick();
        assertEquals("2 selected", ((TextView) preview.findViewById(R.id.select_big_photo_title)).getText().toString());

        CloudSpaceMainActivity storage = storageListing("My cloud album (2)");
        SignInHost.picture(storage, "storage-album-count");

        // A photo of the album tapped: the cloud viewer shows its own bar, not the local viewers' cells; the bar's
        // Delete, confirmed, takes the photo out of the album.
        ListView list = (ListView) storage.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(storage).getNextStartedActivity()).setup().get();
        RecyclerView grid = album.findViewById(R.id.two_way_view);
        assertTrue(waitFor(() -> grid.getChildCount() > 2));
        // The grid's last photo tapped: the viewer opens on it, not on the grid's first.
        int cell = grid.getChildCount() - 1;
        while (grid.getChildViewHolder(grid.getChildAt(cell)).getItemViewType() != 1) {
            cell--;
        }
        String tapped = ((AlbumDetailAdapter) grid.getAdapter()).getItem(grid.getChildAdapterPosition(grid.getChildAt(cell))).dataSource.getUrl();
        grid.getChildAt(cell).performClick();
        CloudPhotoViewActivity viewer = Robolectric.buildActivity(CloudPhotoViewActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        assertTrue("the viewer opened on the first photo", viewer.viewPager.getCurrentItem() > 0);
        assertEquals(tapped.toUpperCase(), viewer.viewPager.findViewById(viewer.viewPager.getCurrentItem()).getTag(R.id.CropOverlayView));
        View bar = viewer.findViewById(R.id.bottom_editor_bar);
        assertTrue("the viewer's bar is out of sight", waitFor(() -> bar.isShown() && bar.getHeight() > 0));
        assertFalse(viewer.findViewById(R.id.detail_photo_bottom_function_view).isShown());
        SignInHost.picture(viewer, "cloud-viewer-bar");
        viewer.findViewById(R.id.bottom_bar_menu_id_5).performClick();
        SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
        assertTrue(waitFor(viewer::isFinishing));
        storageListing("My cloud album (1)");
    }

    /** The storage screen once its album list shows the row (the list reads the albums again on resume). */
    public static CloudSpaceMainActivity storageListing(String row) throws Exception {
        CloudSpaceMainActivity storage = Robolectric.buildActivity(CloudSpaceMainActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        assertTrue(texts.toString(), waitFor(() -> {
            storage.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").onResume();
            // The list lays out its new rows on the next frame (an empty list hands its room to the note).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            texts.clear();
            collect(storage.getWindow().getDecorView(), texts);
            return texts.contains(row);
        }));
        return storage;
    }
}
