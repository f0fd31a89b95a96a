package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.adapter.TimelineAdapter4;
import com.tencent.gallerymanager.business.facecluster.FaceClusterManager2;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.service.remotecore.RemoteCoreService;
import com.tencent.gallerymanager.service.remotecore.RemoteServiceManager;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * Favourites from the start: the app fetches the face-cluster, OpenCV and MNN modules the server
 * offers, checks and applies them, clusters the user's photos (through the host's stand-ins for the
 * engines) and then takes a photo into the favourites album and out again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
    @Test
    public void markAPhotoAsFavouriteAndUnmarkIt() throws Exception {
        CloudServer server = CloudServer.start(0, 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The host's part: WorkManager's start-up provider, a Wi-Fi network, the phone permission.
            WorkManager.initialize(app, new Configuration.Builder().build());
            ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
            shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            RemoteCoreService engines = Robolectric.buildService(RemoteCoreService.class).create().get();
            Intent faces = new Intent(RemoteServiceManager.ACTION_FACE_CLUSTER).setClassName(app, RemoteCoreService.class.getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(faces,
                    new ComponentName(app, RemoteCoreService.class), engines.onBind(faces));
            PhotoDevice device = new PhotoDevice().start();
            for (int i = 0; i < 6 && !OnlineDependLoader.isReady(); i++) {
                PhotoDevice.await(OnlineDependLoader::isReady);
            }
            assertTrue("the modules were not applied", OnlineDependLoader.isReady());
            for (int i = 0; i < 6 && FaceClusterManager2.getInstance().isLoaded(); i++) {
                PhotoDevice.await(() -> !FaceClusterManager2.getInstance().isLoaded());
            }
            assertEquals(7, FaceClusterManager2.getInstance().getVersion());

            // Photos: long-press the newest photo, then More -> Favourite: no longer refused, the photo is in
            // the favourites album.
            ImageInfo photo = ImageManager.getInstance().getImageByPath(device.photos[2].getAbsolutePath());
            RecyclerView grid = device.frame.findViewById(R.id.rv_recycler_view);
            View[] cell = new View[1];
            assertTrue(PhotoDevice.await(() -> (cell[0] = cell(grid, device.photos[2])) != null));
            cell[0].performLongClick();
            PhotoDevice.idle();
            device.frame.findViewById(R.id.bottom_bar_menu_id_11).performClick();
            PhotoDevice.idle();
            MainScreenJobs.picture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "favourites-more.png");
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_bar_menu_id_6).performClick();
            assertTrue(PhotoDevice.await(() -> FavoriteManager.getInstance().getFavoriteList().size() == 1));
            // The copy in the favourites folder, which the album lists, is known to the app's photo store.
            String copy = FavoriteManager.getInstance().getFavoriteList().get(0).path;
            assertTrue(PhotoDevice.await(() -> ImageManager.getInstance().getImageByPath(copy) != null));
            // Albums -> Favourites.
            assertEquals(View.VISIBLE, device.frame.findViewById(R.id.main_bottom_tab).getVisibility());
            AlbumsTab.tapEntry(device.frame, app.getString(R.string.person_favorite));
            SignInHost.picture(device.frame, "favourites-albums-tab");
            Activity album = open(app);
            SignInHost.picture(album, "favourites-album");
            // The album lists the favourites and closes itself when there are none.
            assertFalse(album.isFinishing());
            assertEquals(device.photos[2].getName(), new File(FavoriteManager.getInstance().getFavoriteList().get(0).path).getName());

            // The album shows the day and the photo; long-press the photo, More -> Unfavorite: it leaves the album.
            RecyclerView shown = album.findViewById(R.id.two_way_view);
            assertEquals(2, shown.getChildCount());
            assertTrue(photo.favoriteFlag);
            shown.getChildAt(1).findViewById(R.id.photo_thumb_iv).performLongClick();
            PhotoDevice.idle();
            album.findViewById(R.id.bottom_bar_menu_id_11).performClick();
            PhotoDevice.idle();
            SignInHost.picture(album, "favourites-album-select");
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_bar_menu_id_6).performClick();
            assertTrue(PhotoDevice.await(() -> FavoriteManager.getInstance().getFavoriteList().isEmpty()));
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }

    /** The timeline's cell showing the photo, or null. */
    private static View cell(RecyclerView grid, File photo) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            GalleryItem item = ((TimelineAdapter4) grid.getAdapter()).getItem(grid.getChildAdapterPosition(grid.getChildAt(i)));
            if (item != null && item.itemType == 1 && item.imageInfo != null && photo.getPath().equals(item.imageInfo.path)) {
                return grid.getChildAt(i);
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
