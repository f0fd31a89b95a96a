package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.event2.ShareFeedEvent;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.CreateFeedActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.SharedAlbumPostJobTest;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Signed in, a shared album made with a photo, its page opened from the list (it fetches the feed list,
 * 7666); "+", a photo, Post: once the feed list has come back the page stays idle, no more fetches; its
 * second photo tapped, the viewer shows that photo on its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SharedAlbumPageTest {
    /** Counts the feed lists that came back (FeedsListGetTool's event 4 after each 7666 fetch). */
    public static class FeedLists {
        final AtomicInteger fetched = new AtomicInteger();

        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void onEvent(ShareFeedEvent event) {
            if (event.getEventId() == 4) {
                fetched.incrementAndGet();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        SignInHost.bindTransmitService();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void pageStopsFetchingOnceThePostedFeedListCameBack() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        SignInHost.signInWithQq();
        ShareMainActivity main = SharedAlbumPostJobTest.open(device);
        main.findViewById(R.id.tv_add_new).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        SharedAlbumPostJobTest.find(name.getWindow().getDecorView(), EditText.class).setText("Harbour day");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        post(device, 0);

        ShareMainActivity list = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        assertTrue(waitFor(() -> SignInHost.withText(list.getWindow().getDecorView(), "Harbour day") != null));
        View row = SignInHost.withText(list.getWindow().getDecorView(), "Harbour day");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        FeedLists lists = new FeedLists();
        EventBus.getDefault().register(lists);
        row.performClick();
        assertTrue(waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        ShareAlbumDetailActivity page = Robolectric.buildActivity(ShareAlbumDetailActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        SignInHost.picture(page, "shared-album-page");

        page.findViewById(R.id.iv_add_new_feed).performClick();
        post(device, 2);
        assertTrue(PhotoDevice.await(() -> lists.fetched.get() > 0));
        PhotoDevice.idle();
        PhotoDevice.idle();
        int before = lists.fetched.get();
        for (int i = 0; i < 5; i++) {
            PhotoDevice.idle();
        }
        SignInHost.picture(page, "shared-album-page-posted");
        EventBus.getDefault().unregister(lists);
        assertTrue("feed lists fetched while idle: " + (lists.fetched.get() - before), lists.fetched.get() == before);

        java.util.List<View> cells = new java.util.ArrayList<>();
        cells(page.getWindow().getDecorView(), cells);
        cells.get(1).performClick();
        Intent open = shadowOf(device.app).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(CloudPhotoViewActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.photo_view_pager);
        View photo = pager.findViewById(pager.getCurrentItem());
        assertTrue("the tapped photo's page is empty", pager.getCurrentItem() > 0 && photo != null);
        assertEquals(open.getStringExtra("photo_id").toUpperCase(), photo.getTag(R.id.CropOverlayView));
    }

    /** The photo cells of the page's feeds, in order. */
    private static void cells(View view, java.util.List<View> out) {
        if (view.getId() == R.id.iv_img && view.isShown()) {
            out.add((View) view.getParent());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cells(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The picker the app opened: one photo (the one at index), then Post on the feed page. */
    private static void post(PhotoDevice device, int index) throws Exception {
        assertTrue(waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        java.util.List<View> marks = new java.util.ArrayList<>();
        assertTrue(PhotoDevice.await(() -> {
            marks.clear();
            SharedAlbumPostJobTest.marks(picker.findViewById(R.id.fragment_select_content), marks);
            return marks.size() > index;
        }));
        marks.get(index).performClick();
        PhotoDevice.idle();
        picker.findViewById(R.id.bottom_editor_bar_wide_layout).performClick();
        assertTrue(waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Activity feed = Robolectric.buildActivity(CreateFeedActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        feed.findViewById(ViewIds.tvSave).performClick();
        PhotoDevice.idle();
    }
}
