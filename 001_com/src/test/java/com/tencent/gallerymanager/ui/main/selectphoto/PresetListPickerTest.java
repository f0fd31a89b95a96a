package com.tencent.gallerymanager.ui.main.selectphoto;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoGridAdapter;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A picker opened with a preset list shows that list: album slimming's "Backed-up photos", Clean up all, offers
 * the two photos in the cloud, not the phone's four (the three-tab picker) nor none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PresetListPickerTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void slimmingsBackedUpPhotosPickerListsJustThem() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        SignInHost.signInWithQq();
        ImageManager images = ImageManager.getInstance();
        assertTrue(PhotoDevice.await(() -> images.getImageByPath(device.photos[1].getAbsolutePath()) != null));
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(Arrays.asList(
                images.getImageByPath(device.photos[0].getAbsolutePath()), images.getImageByPath(device.photos[1].getAbsolutePath()))));
        assertTrue(SignInHost.waitFor(() -> server.store().used(AccountInfoManager.getInstance().getLoginAccount()) > 0));
        CloudImageManager.getInstance().syncCloudData();

        AlbumSlimmingActivity.start(device.frame);
        AlbumSlimmingActivity slimming = Robolectric.buildActivity(AlbumSlimmingActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        String backedUp = slimming.getString(R.string.album_slim_clean_cloud);
        List<View> row = new ArrayList<>();
        assertTrue(SignInHost.waitFor(() -> find(slimming.getWindow().getDecorView(), backedUp, row)));
        View entry = row.get(0);
        while (!(entry.getParent() instanceof RecyclerView)) {
            entry = (View) entry.getParent();
        }
        List<View> clean = new ArrayList<>();
        find(entry, slimming.getString(R.string.album_slim_onekey_clean), clean);
        long now = SystemClock.uptimeMillis();
        clean.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        clean.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent[] pick = new Intent[1];
        assertTrue(SignInHost.waitFor(() -> (pick[0] = pick[0] != null ? pick[0] : shadowOf(slimming).getNextStartedActivity()) != null));
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick[0]).setup().get();

        List<String> listed = new ArrayList<>();
        PhotoDevice.await(() -> {
            listed.clear();
            return listed(picker.getWindow().getDecorView(), listed).size() >= 2;
        });
        SignInHost.picture(picker, "issue54-slimming-backed-up-picker");
        assertEquals(Arrays.asList(device.photos[1].getAbsolutePath(), device.photos[0].getAbsolutePath()), listed);
    }

    /** The photos the picker's shown grids list, in order. */
    public static List<String> listed(View view, List<String> out) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof SelectPhotoGridAdapter) {
            SelectPhotoGridAdapter grid = (SelectPhotoGridAdapter) ((RecyclerView) view).getAdapter();
            for (int i = 0; i < grid.getItemCount(); i++) {
                if (grid.getItemAt(i).imageInfo != null) {
                    out.add(grid.getItemAt(i).imageInfo.path);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            listed(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static boolean find(View view, String text, List<View> out) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, out);
        }
        return !out.isEmpty();
    }
}
