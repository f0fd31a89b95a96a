package com.tencent.gallerymanager.ui.main.selectphoto;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A picker opened with a preset list shows that list: album slimming's "Backed-up photos", Clean up all, offers
 * the two photos in the cloud, not the phone's four (the three-tab picker) nor none; both picked and confirmed
 * leave the phone and stay in the cloud.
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
    public void slimmingsBackedUpPhotosAreListedAndCleanedFromThePhone() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        SignInHost.signInWithQq();
        ImageManager images = ImageManager.getInstance();
        assertTrue(PhotoDevice.await(() -> images.getImageByPath(device.photos[1].getAbsolutePath()) != null));
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(Arrays.asList(
                images.getImageByPath(device.photos[0].getAbsolutePath()), images.getImageByPath(device.photos[1].getAbsolutePath()))));
        // The two uploads run side by side (the first alone already makes the space used > 0): both are in once the
        // server holds both and no sync round that listed it before is still running (a sync asked for meanwhile is
        // dropped). Slimming's scan then finds them only once the app's sync knows both as backed up.
        assertTrue(SignInHost.waitFor(() -> server.store().photosSince(AccountInfoManager.getInstance().getLoginAccount(), 0).size() == 2
                && !CloudImageManager.getInstance().isSyncing()));
        CloudImageManager.getInstance().syncCloudData();
        assertTrue(SignInHost.waitFor(() -> backedUp(device.photos[0]) && backedUp(device.photos[1])));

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
        tap(slimming.getWindow().getDecorView(), clean.get(0));
        Intent[] pick = new Intent[1];
        assertTrue(SignInHost.waitFor(() -> (pick[0] = pick[0] != null ? pick[0] : shadowOf(slimming).getNextStartedActivity()) != null));
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick[0]).setup().get();

        List<String> listed = new ArrayList<>();
        PhotoDevice.await(() -> {
            listed.clear();
            return listed(picker.getWindow().getDecorView(), listed).size() >= 2;
        });
        SignInHost.picture(picker, "slimming-backed-up-picker");
        assertEquals(Arrays.asList(device.photos[1].getAbsolutePath(), device.photos[0].getAbsolutePath()), listed);

        // Both picked (their marks took no tap, the picker masked them as backed up) and confirmed.
        long inCloud = server.store().used(AccountInfoManager.getInstance().getLoginAccount());
        View window = picker.getWindow().getDecorView();
        List<View> marks = new ArrayList<>();
        marks(window, marks);
        assertEquals(2, marks.size());
        for (View mark : marks) {
            tap(window, mark);
        }
        SignInHost.picture(picker, "slimming-backed-up-picked");
        tap(window, picker.findViewById(R.id.bottom_editor_bar_wide_layout));
        assertTrue(SignInHost.waitFor(() -> !device.photos[0].exists() && !device.photos[1].exists()
                && !inMediaStore(device.photos[0]) && !inMediaStore(device.photos[1])));
        assertTrue(device.photos[2].exists() && device.photos[3].exists()
                && inMediaStore(device.photos[2]) && inMediaStore(device.photos[3]));
        PhotoDevice.idle();
        assertEquals(inCloud, server.store().used(AccountInfoManager.getInstance().getLoginAccount()));
    }

    /** Backed up as slimming's scan of them tells (TimelineScanner): in the app's cloud list, marked so, not uploading. */
    private static boolean backedUp(File photo) {
        ImageInfo image = ImageManager.getInstance().getImageByPath(photo.getAbsolutePath());
        return CloudImageManager.getInstance().removeCacheKey(image.displayName) && image.isPending()
                && !TransmitStateManager.getInstance().isCloudUploadActive(image.path);
    }

    private static boolean inMediaStore(File photo) {
        try (Cursor row = SignInHost.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{photo.getAbsolutePath()}, null)) {
            return row.getCount() > 0;
        }
    }

    /** A finger's tap on the middle of the target, as the window hands it on. */
    private static void tap(View window, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
        }
        PhotoDevice.idle();
    }

    /** The photos' marks in the picker's shown grids. */
    private static void marks(View view, List<View> out) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof SelectPhotoGridAdapter) {
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                int at = grid.getChildAdapterPosition(grid.getChildAt(i));
                if (at >= 0 && ((SelectPhotoGridAdapter) grid.getAdapter()).getItemAt(at).imageInfo != null) {
                    out.add(grid.getChildAt(i).findViewById(R.id.photo_thumb_mark_iv));
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marks(((ViewGroup) view).getChildAt(i), out);
        }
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
