package com.tencent.gallerymanager.recentdelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import BELVELIA.DownloadPhotoInfo;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.album.request.NormalAlbumRequest;
import com.tencent.gallerymanager.album.request.RecycleAlbumRequest;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cloud.page.PhotoPageFetcher;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.ui.adapter.TimelineImageAdapter;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.util.MobileInfoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two photos deleted in the app: Recently deleted lists them, with no "No photos" over them. Two backed-up photos
 * deleted in the cloud: the cloud bin's second, tapped, opens the viewer on it, and its Recover restores that one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentlyDeletedPhotosTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void deletedPhotosShowWithoutTheEmptyText() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        ArrayList<ImageInfo> deleted = new ArrayList<>();
        deleted.add(ImageManager.getInstance().getImageByPath(device.photos[0].getAbsolutePath()));
        deleted.add(ImageManager.getInstance().getImageByPath(device.photos[1].getAbsolutePath()));
        assertTrue(ImageManager.getInstance().deleteImagesToRecent(deleted, null));
        PhotoDevice.idle();

        RecentDeleteActivity.start(device.frame, null);
        RecentDeleteActivity screen = Robolectric.buildActivity(RecentDeleteActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_recycler_view);
        assertTrue(PhotoDevice.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        assertFalse(screen.findViewById(R.id.none_photo_tv).isShown());
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
        SignInHost.picture(screen, "recently-deleted");

        // The other two backed up, then deleted in the cloud.
        SignInHost.signInWithQq();
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(Arrays.asList(
                ImageManager.getInstance().getImageByPath(device.photos[2].getAbsolutePath()),
                ImageManager.getInstance().getImageByPath(device.photos[3].getAbsolutePath()))));
        assertTrue(SignInHost.waitFor(() -> SignInHost.server.store().photosSince(account, 0).size() == 2));
        ArrayList<CloudImageInfo> backedUp = new ArrayList<>();
        for (DownloadPhotoInfo d : page(new NormalAlbumRequest())) {
            backedUp.add(DownloadInfoConverter.toCloudImageInfo(d));
        }
        AtomicInteger result = new AtomicInteger(-1);
        RecycleDataManager.getInstance().moveToRecycle(PhotoDeleter.PhotoSource.COMMON_CLOUD, backedUp, (code, end, items) -> result.set(code));
        assertTrue(SignInHost.waitFor(() -> result.get() == 0));

        // The cloud bin's second photo tapped: the viewer opens on it, and its Recover restores it.
        RecentDeleteActivity.start(device.frame, "cloud_space");
        RecentDeleteActivity bin = Robolectric.buildActivity(RecentDeleteActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        RecyclerView grid = null;
        for (Fragment page : bin.getSupportFragmentManager().getFragments()) {
            grid = page instanceof CloudRecycleFragment ? page.getView().findViewById(R.id.rv_recycler_view) : grid;
        }
        TimelineImageAdapter adapter = (TimelineImageAdapter) grid.getAdapter();
        assertTrue(PhotoDevice.await(() -> adapter.getCloudImageInfos() != null && adapter.getCloudImageInfos().size() == 2));
        PhotoDevice.idle();
        View cell = grid.getChildAt(grid.getChildCount() - 1);
        String tapped = adapter.getItem(grid.getChildAdapterPosition(cell)).dataSource.getUrl();
        cell.performClick();
        Intent opened = shadowOf(bin).getNextStartedActivity();
        assertNotNull("the tap opened nothing", opened);
        CloudRecyclePhotoViewActivity viewer = Robolectric.buildActivity(CloudRecyclePhotoViewActivity.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(R.id.photo_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(tapped.toUpperCase(), pager.findViewById(1).getTag(R.id.CropOverlayView));
        viewer.findViewById(R.id.detail_photo_recover_btn).performClick();
        SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), device.app.getString(R.string.recover)).performClick();
        assertTrue(SignInHost.waitFor(() -> shas(new RecycleAlbumRequest()).size() == 1));
        assertEquals(Collections.singletonList(tapped), shas(new NormalAlbumRequest()));
    }

    private static List<DownloadPhotoInfo> page(PhotoPageFetcher list) {
        return list.getPage(0, 0, MobileInfoFactory.buildAccountMobileInfo("")).getDownloadPhotoInfos();
    }

    /** The shas a server list (7605) holds, its history applied as the phone applies it. */
    private static List<String> shas(PhotoPageFetcher list) {
        List<String> out = new ArrayList<>();
        for (DownloadPhotoInfo d : page(list)) {
            out.remove(d.photoInfo.sha);
            if (d.operType != 2) {
                out.add(d.photoInfo.sha);
            }
        }
        return out;
    }
}
