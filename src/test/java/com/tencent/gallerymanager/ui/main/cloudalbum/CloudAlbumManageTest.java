package com.tencent.gallerymanager.ui.main.cloudalbum;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import BELVELIA.AlbumInfo;
import BELVELIA.DownloadPhotoInfo;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.album.request.AlbumListFetcher;
import com.tencent.gallerymanager.album.request.NormalAlbumRequest;
import com.tencent.gallerymanager.album.request.RecycleAlbumRequest;
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cloud.page.PhotoPageFetcher;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.photostate.ImageScope;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudAlbumCountTest;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.util.MobileInfoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The cloud album's own management as its pages do it: an album renamed, a photo moved into it, deleted to the cloud
 * bin and restored, the album deleted; the server's album list (7504) and photo lists (7605) change each time. The
 * photo then added to two more albums (7516) is found once by the cloud search (7623).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAlbumManageTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        SignInHost.bindTransmitService();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** The server's albums (7504), each as name:photos. */
    private static List<String> albums() {
        List<String> out = new ArrayList<>();
        for (AlbumInfo a : new AlbumListFetcher().fetchAlbumList(ImageScope.NORMAL, MobileInfoFactory.buildAccountMobileInfo("")).getAlbumInfos()) {
            out.add(a.name + ":" + a.photoNum);
        }
        return out;
    }

    /** The photos of a server list (7605, its whole history applied as the phone applies it), each as sha@album. */
    static List<String> listed(PhotoPageFetcher list) {
        List<String> out = new ArrayList<>();
        for (DownloadPhotoInfo d : list.getPage(0, 0, MobileInfoFactory.buildAccountMobileInfo("")).getDownloadPhotoInfos()) {
            out.remove(d.photoInfo.sha + "@" + d.photoInfo.albumId);
            if (d.operType != 2) {
                out.add(d.photoInfo.sha + "@" + d.photoInfo.albumId);
            }
        }
        return out;
    }

    private static DownloadPhotoInfo first(PhotoPageFetcher list) {
        return list.getPage(0, 0, MobileInfoFactory.buildAccountMobileInfo("")).getDownloadPhotoInfos().get(0);
    }

    @Test
    public void renameMoveBinRestoreAndDelete() throws Exception {
        DeviceMediaStore.install();
        List<ImageInfo> photos = Arrays.asList(CloudAlbumCountTest.photo("IMG_1.jpg", 0xFF3366CC), CloudAlbumCountTest.photo("IMG_2.jpg", 0xFFCC6633));
        SignInHost.signInWithQq();
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(photos));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 2));
        String backup = app.getString(R.string.cloud_album_fixed_name);
        AtomicInteger result = new AtomicInteger(-1);

        // A new album, renamed.
        CloudAlbum made = new CloudAlbum();
        made.setAlbumName("Trip");
        made.setCoverPath("");
        made.setCoverId("");
        AtomicReference<CloudAlbum> trip = new AtomicReference<>();
        CloudImageManager.getInstance().queryAlbum(made, (code, album) -> trip.set(code == 0 ? album : null));
        assertTrue(waitFor(() -> trip.get() != null));
        CloudAlbum renamed = new CloudAlbum();
        renamed.setAlbumId(trip.get().getAlbumId());
        renamed.setAlbumName("Holiday");
        CloudImageManager.getInstance().modifyAlbum(renamed, (code, album) -> result.set(code));
        assertTrue(waitFor(() -> result.get() == 0));
        assertEquals(Arrays.asList(backup + ":2", "Holiday:0"), albums());

        // A photo moved into it.
        CloudImageInfo lake = DownloadInfoConverter.toCloudImageInfo(first(new NormalAlbumRequest()));
        String inHoliday = lake.displayName + "@" + trip.get().getAlbumId();
        result.set(-1);
        CloudImageManager.getInstance().fetchPage(lake.albumType, trip.get().getAlbumId(),
                new ArrayList<>(Collections.singletonList(lake)), (code, end, items) -> result.set(code));
        assertTrue(waitFor(() -> result.get() == 0));
        assertEquals(Arrays.asList(backup + ":1", "Holiday:1"), albums());
        assertTrue(listed(new NormalAlbumRequest()).contains(inHoliday));

        // Deleted to the cloud bin, then restored.
        result.set(-1);
        RecycleDataManager.getInstance().moveToRecycle(PhotoDeleter.PhotoSource.COMMON_CLOUD,
                new ArrayList<>(Collections.singletonList(lake)), (code, end, items) -> result.set(code));
        assertTrue(waitFor(() -> result.get() == 0));
        assertEquals(Collections.singletonList(inHoliday), listed(new RecycleAlbumRequest()));
        assertTrue(!listed(new NormalAlbumRequest()).contains(inHoliday));
        assertEquals(Arrays.asList(backup + ":1", "Holiday:0"), albums());
        result.set(-1);
        RecycleDataManager.getInstance().restoreImages(new ArrayList<>(Collections.singletonList(
                DownloadInfoConverter.toCloudRecycleImageInfo(first(new RecycleAlbumRequest())))), (code, end, items) -> result.set(code));
        assertTrue(waitFor(() -> result.get() == 0));
        assertEquals(Collections.emptyList(), listed(new RecycleAlbumRequest()));
        assertTrue(listed(new NormalAlbumRequest()).contains(inHoliday));
        assertEquals(Arrays.asList(backup + ":1", "Holiday:1"), albums());

        // The album deleted: its photo stays in the cloud, in no album of its own, so not in the backup album but in
        // the All cloud photos page, which the delete dialog names.
        result.set(-1);
        CloudImageManager.getInstance().queryAlbumDetail(trip.get(), (code, album) -> result.set(code));
        assertTrue(waitFor(() -> result.get() == 0));
        assertEquals(Collections.singletonList(backup + ":1"), albums());
        assertTrue(listed(new NormalAlbumRequest()).contains(lake.displayName + "@9000002"));
        assertTrue(app.getString(R.string.cloud_album_close_tips).contains(app.getString(R.string.str_all_cloud_pic)));

        // Added to two more albums (Add to copies the cloud photo into each): the All cloud photos search finds it once,
        // by its name and by its day (with the other photo).
        for (String name : Arrays.asList("Cabins", "Winter")) {
            CloudAlbum added = new CloudAlbum();
            added.setAlbumName(name);
            added.setCoverPath("");
            added.setCoverId("");
            AtomicReference<CloudAlbum> album = new AtomicReference<>();
            CloudImageManager.getInstance().queryAlbum(added, (code, a) -> album.set(code == 0 ? a : null));
            assertTrue(waitFor(() -> album.get() != null));
            result.set(-1);
            TransferStationManager.getInstance().uploadImages(album.get().getAlbumId(),
                    new ArrayList<>(Collections.singletonList(lake)), (code, end, items) -> result.set(code), PhotoStatus.NORMAL);
            assertTrue(waitFor(() -> result.get() == 0));
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(lake.createTime));
        for (String query : Arrays.asList(lake.path, day)) {
            AtomicReference<List<String>> found = new AtomicReference<>();
            CloudSearchManager.getInstance().search(query, (code, shas) -> found.set(code == 0 ? shas : null));
            assertTrue(query, waitFor(() -> found.get() != null));
            assertTrue(query + " finds " + found.get(), found.get().contains(lake.displayName)
                    && found.get().stream().distinct().count() == found.get().size());
        }
    }
}
