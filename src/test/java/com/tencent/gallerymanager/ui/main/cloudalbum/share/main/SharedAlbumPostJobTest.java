package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.CreateFeedActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed in, from the Photos tab's tool strip: Shared albums, Add, a name, Confirm, two photos
 * picked, Post: the photos are uploaded and their feed posted (7665), so the list counts them; and so
 * for a second album made after it (the first post's row leaves nothing pending).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SharedAlbumPostJobTest {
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
    public void eachNewSharedAlbumGetsTheFeedOfItsPhotos() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        SignInHost.signInWithQq();
        ShareMainActivity main = open(device);
        post(device, main.findViewById(R.id.tv_add_new), "Lantern walk");
        Activity list = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        assertTrue(waitFor(() -> SignInHost.withText(list.getWindow().getDecorView(), "+ New shared album") != null));
        post(device, SignInHost.withText(list.getWindow().getDecorView(), "+ New shared album"), "Birthday picnic");

        Activity again = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        PhotoDevice.idle();
        SignInHost.picture(again, "shared-album-posted");
        assertEquals(6, album("Birthday picnic").getAlbumType());
    }

    /** The Photos tab's Shared albums tool, tapped: the shared albums page, its Add shown. */
    public static ShareMainActivity open(PhotoDevice device) throws Exception {
        View tool = SignInHost.withText(device.frame.getWindow().getDecorView(), "Shared albums");
        while (!tool.isClickable()) {
            tool = (View) tool.getParent();
        }
        tool.performClick();
        assertTrue(waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        ShareMainActivity main = Robolectric.buildActivity(ShareMainActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_add_new) != null));
        return main;
    }

    /** Add, the name, Confirm, two photos, Post: the album counts both (7665 posted). */
    private static void post(PhotoDevice device, View add, String albumName) throws Exception {
        add.performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), EditText.class).setText(albumName);
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        List<View> marks = new ArrayList<>();
        assertTrue(PhotoDevice.await(() -> {
            marks.clear();
            marks(picker.findViewById(R.id.fragment_select_content), marks);
            return marks.size() >= 2;
        }));
        marks.get(0).performClick();
        marks.get(1).performClick();
        PhotoDevice.idle();
        picker.findViewById(R.id.bottom_editor_bar_wide_layout).performClick();
        assertTrue(waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        CreateFeedActivity feed = Robolectric.buildActivity(CreateFeedActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        feed.findViewById(ViewIds.tvSave).performClick();

        assertTrue(albumName, waitFor(() -> album(albumName) != null && album(albumName).getPhotoCount() == 2));
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void marks(View view, List<View> out) {
        if (view.getId() == R.id.photo_thumb_mark_iv && view.isShown()) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marks(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
