package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.picture;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.classification.AlbumsTab;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperUploadJobTest {

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    private static <T extends Activity> T next(PhotoDevice device, Class<T> type) {
        T screen = Robolectric.buildActivity(type, shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        return screen;
    }

    /** Albums -> Wallpapers -> My photos -> Upload -> a photo of ours: the wallpapers tab then lists it, from the server. */
    @Test
    public void uploadedPhotoIsListedOnTheWallpapersTab() throws Exception {
        SignInHost.setUp();
        PhotoDevice device = new PhotoDevice().withScreenshot().start();
        SignInHost.signInWithQq();
        AlbumsTab.tapEntry(device.frame, "Wallpapers");
        picture(device.frame, "albums-tab");
        BeautifulWallActivity walls = next(device, BeautifulWallActivity.class);
        walls.findViewById(R.id.iv_my_photo).performClick();
        MyWallpaperActivity mine = next(device, MyWallpaperActivity.class);
        mine.findViewById(R.id.iv_upload_wallpaper).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree").performClick();
        SelectCloudPhotoActivity picker = next(device, SelectCloudPhotoActivity.class);
        SelectTimelineFragment photos = null;
        for (Fragment tabs : picker.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                photos = page instanceof SelectTimelineFragment && photos == null ? (SelectTimelineFragment) page : photos;
            }
        }
        RecyclerView grid = photos.getView().findViewById(R.id.rv_recycler_view);
        PhotoDevice.await(() -> grid.getAdapter().getItemCount() > 1);
        for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
            if (grid.getAdapter().getItemViewType(p) == 1) {
                photos.onItemClick(grid, p);
                break;
            }
        }
        picture(picker, "wallpaper-picker");
        picker.findViewById(R.id.bottom_editor_bar_wide_layout).performClick();
        List<String> tip = new ArrayList<>();
        assertTrue(waitFor(() -> {
            tip.clear();
            if (ShadowToast.getLatestToast() != null) {
                SignInHost.collect(ShadowToast.getLatestToast().getView(), tip);
            }
            return tip.contains("Wallpaper uploaded");
        }));

        picture(mine, "wallpaper-mine");
        walls.finish();
        mine.findViewById(R.id.btn_back).performClick();
        AlbumsTab.tapEntry(device.frame, "Wallpapers");
        BeautifulWallActivity again = next(device, BeautifulWallActivity.class);
        RecyclerView online = again.findViewById(R.id.view_pager).findViewById(R.id.rv_recycler_view);
        assertTrue(waitFor(() -> online.getAdapter().getItemCount() == 1));
        PhotoDevice.idle();
        picture(again, "wallpaper-online-list");
    }
}
