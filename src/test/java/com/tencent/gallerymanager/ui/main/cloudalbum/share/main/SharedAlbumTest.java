package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudshare.ShareBusiness;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.feeds.send.FeedsAlbumApi;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import BELVELIA.CreateSAInviteCodeResp;
import BELVELIA.SharedAlbumID;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * After a QQ sign-in the app creates a shared album with one photo of ours (7660, upload, 7665), asks
 * an invite code (7687); a second account joins with it while a wrong code is refused, and the
 * owner's list (7663) then shows the album with its photo and both members.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedAlbumTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        SignInHost.bindTransmitService();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    private static ShareAlbum album(String name) {
        for (ShareAlbum a : ShareManager.obtainInstance().getAlbums(0)) {
            if (name.equals(a.getAlbumName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void createAddInviteAndJoin() throws Exception {
        DeviceMediaStore.install();
        File file = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_3.jpg", System.currentTimeMillis(), 0xFF2E8B57, 64, 48);
        ImageInfo photo = new ImageInfo();
        photo.path = file.getAbsolutePath();
        photo.size = file.length();
        photo.displayName = FileHashUtil.getFileHash(file);
        SignInHost.signInWithQq();
        ShareMainActivity screen = Robolectric.buildActivity(ShareMainActivity.class).setup().get();

        new ShareAlbumRepository(app).shareImages(screen, 1, "Our trip", 0L, Collections.singletonList(photo), 0L, 0,
                FeedSource.ALBUM_DETAIL, "Trip", (ok, created) -> Unit.INSTANCE);
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(waitFor(() -> album("Trip") != null && server.store().photosSince(account, 0).size() == 1));
        // The app posts the photo's feed itself once the upload ends (ShareAlbumEvent 27).
        assertTrue(waitFor(() -> album("Trip").getPhotoCount() == 1));
        ShareAlbum trip = album("Trip");
        assertEquals(photo.displayName, trip.getCoverId());

        SharedAlbumID id = new SharedAlbumID(trip.getOwnerUin(), trip.getAlbumId());
        CreateSAInviteCodeResp invite = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FeedsAlbumApi.INSTANCE.getInviteCode(id, cont));
        assertEquals(0, invite.retCode);
        String friend = "99001";
        server.store().handOutLoginKey(friend);
        assertNotEquals(0, server.joinSharedAlbum(friend, "Friend", id.UIN, id.albumId, invite.inviteCode + "x"));
        assertEquals(0, server.joinSharedAlbum(friend, "Friend", id.UIN, id.albumId, invite.inviteCode));
        assertNotEquals(0, server.joinSharedAlbum("99002", "Other", id.UIN, id.albumId, invite.inviteCode));

        ShareBusiness.INSTANCE.getSharedAlbumList(101, null);
        assertTrue(waitFor(() -> album("Trip").getMembers().size() == 2));
        screen = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        ShareMainActivity shown = screen;
        List<String> texts = new ArrayList<>();
        assertTrue(texts.toString(), waitFor(() -> {
            texts.clear();
            collect(shown.getWindow().getDecorView(), texts);
            ImageView cover = shown.findViewById(R.id.iv_cover);
            return texts.contains("Trip") && cover != null && cover.getDrawable() != null;
        }));
        SignInHost.picture(shown, "shared-album");
    }
}
