package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.GetConfigFileWorker;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.service.category.FavoriteManager;
import com.tencent.gallerymanager.ui.main.classification.AlbumsTab;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Favourites from the start: the user signs in, the config pull brings the face-cluster, OpenCV and MNN
 * modules the server offers, the app applies them and clusters the user's photos (through the host's
 * stand-ins for the engines); then two photos go into the favourites album by taps, and one out again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
    @Test
    public void favouriteTwoPhotosAndUnfavouriteOne() throws Exception {
        CloudServer server = CloudServer.start(0, 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            PhotoDevice device = new PhotoDevice().withScreenshot().start();
            // Me -> "Not signed in", the agreement ticked, "Log in with QQ".
            device.frame.findViewById(R.id.tv_frame_float_mine).performClick();
            PhotoDevice.idle();
            device.frame.findViewById(R.id.item_tv_name).performClick();
            Activity login = open(app);
            login.findViewById(R.id.login_user_check).performClick();
            login.findViewById(R.id.qq_login_btn_text).performClick();
            assertTrue(PhotoDevice.await(login::isFinishing));
            assertTrue(AccountInfoManager.getInstance().isLoggedIn());
            // The config pull (GetConfigFileWorker, run by WorkManager) brings the modules; the face store goes on from state 6.
            for (int i = 0; i < 6 && !OnlineDependLoader.isReady(); i++) {
                PhotoDevice.await(OnlineDependLoader::isReady);
            }
            assertTrue("the modules were not applied", OnlineDependLoader.isReady());
            assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app)
                    .getWorkInfosByTag(GetConfigFileWorker.class.getName()).get().get(0).getState());
            // The next pull, with the files current, succeeds too (the server lists them again).
            GetConfigFileWorker.enqueue2();
            for (int i = 0; i < 6 && !pulls(app).equals("[SUCCEEDED, SUCCEEDED]"); i++) {
                PhotoDevice.await(() -> pulls(app).equals("[SUCCEEDED, SUCCEEDED]"));
            }
            assertEquals("[SUCCEEDED, SUCCEEDED]", pulls(app));
            for (int i = 0; i < 6 && FaceClusterFacade.getInstance().isLoaded(); i++) {
                PhotoDevice.await(() -> !FaceClusterFacade.getInstance().isLoaded());
            }
            assertEquals(7, FaceClusterFacade.getInstance().getVersion());

            // Photos: long-press the newest photo and the next (in select mode a long-press ticks), then More -> Favourite.
            device.frame.findViewById(R.id.tv_frame_float_time_line).performClick();
            PhotoDevice.idle();
            RecyclerView grid = device.frame.findViewById(R.id.rv_recycler_view);
            assertTrue(PhotoDevice.await(() -> cell(grid, device.photos[2]) != null));
            cell(grid, device.photos[2]).performLongClick();
            PhotoDevice.idle();
            cell(grid, device.photos[1]).performLongClick();
            PhotoDevice.idle();
            assertEquals("2 selected", ((TextView) device.frame.findViewById(R.id.tv_editor_title)).getText().toString());
            device.frame.findViewById(R.id.bottom_bar_menu_id_11).performClick();
            PhotoDevice.idle();
            MainScreenJobs.picture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "favourites-more.png");
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_bar_menu_id_6).performClick();
            assertTrue(PhotoDevice.await(() -> FavoriteManager.getInstance().getFavoriteList().size() == 2));
            // Albums -> Favourites lists the two, each under its day.
            AlbumsTab.tapEntry(device.frame, app.getString(R.string.person_favorite));
            SignInHost.picture(device.frame, "favourites-albums-tab");
            Activity album = open(app);
            RecyclerView shown = album.findViewById(R.id.two_way_view);
            PhotoDevice.await(() -> shown.getChildCount() == 4);
            SignInHost.picture(album, "favourites-album");
            assertEquals(4, shown.getChildCount());

            // Long-press one photo, More -> Unfavorite: it leaves the album.
            shown.getChildAt(1).findViewById(R.id.photo_thumb_iv).performLongClick();
            PhotoDevice.idle();
            album.findViewById(R.id.bottom_bar_menu_id_11).performClick();
            PhotoDevice.idle();
            SignInHost.picture(album, "favourites-album-select");
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_bar_menu_id_6).performClick();
            assertTrue(PhotoDevice.await(() -> FavoriteManager.getInstance().getFavoriteList().size() == 1));
            assertEquals("1 photo removed from Favourites",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }

    /** The states of the config pulls run so far. */
    private static String pulls(Application app) {
        java.util.List<WorkInfo.State> states = new java.util.ArrayList<>();
        try {
            for (WorkInfo pull : WorkManager.getInstance(app).getWorkInfosByTag(GetConfigFileWorker.class.getName()).get()) {
                states.add(pull.getState());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return states.toString();
    }

    /** The timeline's cell showing the photo, or null. */
    private static View cell(RecyclerView grid, File photo) {
        LocalTimelineAdapter cells = (LocalTimelineAdapter) grid.getAdapter();
        for (int i = 0; i < cells.getItemCount(); i++) {
            GalleryItem item = cells.getItem(i);
            if (item != null && item.itemType == 1 && item.imageInfo != null && photo.getPath().equals(item.imageInfo.path)) {
                RecyclerView.ViewHolder shown = grid.findViewHolderForAdapterPosition(i);
                return shown == null ? null : shown.itemView;
            }
        }
        return null;
    }

    /** The screen the last start asked for. */
    private static Activity open(Application app) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        PhotoDevice.idle();
        return screen;
    }
}
