package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.tmf.shark.server.CloudServer;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectOrCreateAlbumActivityTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 64 * 1024);
        System.setProperty("gallery.server", server.url());
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        SharkNetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        CloudAlbumDatabase.resetInstance();
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
        AccountInfoManager.getInstance().setQqLogin("", 0);
        AccountInfoManager.getInstance().setQqToken("");
        CloudAlbumDatabase.resetInstance();
    }

    private static CloudAlbum album(int id, String name, int count) {
        CloudAlbum a = new CloudAlbum();
        a.setAlbumId(id);
        a.setAlbumName(name);
        a.setPhotoCount(count);
        return a;
    }

    private static ArrayList<ImageInfo> photos() {
        ImageInfo photo = new ImageInfo();
        photo.path = "/sdcard/DCIM/a.jpg";
        return new ArrayList<>(Arrays.asList(photo));
    }

    private SelectOrCreateAlbumActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectOrCreateAlbumActivity.start(caller, photos(), true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectOrCreateAlbumActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectOrCreateAlbumActivity.class, intent).setup().get();
    }

    /** Logged in: the grid shows the "new album" entry, then the account's albums that hold photos; a tap on "new album" puts the photos into a new album and, once the server has created it, opens it under its id. */
    @Test
    public void listsNonEmptyAlbumsAndAddsToANewOne() throws Exception {
        AccountInfoManager.getInstance().setQqLogin("777001", 0);
        AccountInfoManager.getInstance().setQqToken(server.store().handOutLoginKey("777001"));
        assertTrue(CloudAlbumDatabase.getInstance(RuntimeEnvironment.getApplication(),
                AccountInfoManager.getInstance().getLoginAccount()).insertAlbums(
                new ArrayList<>(Arrays.asList(album(11, "Trip", 3), album(12, "Empty", 0), album(13, "Cats", 5)))));

        SelectOrCreateAlbumActivity screen = open();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        String first = ((TextView) ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(1)).getText().toString();
        assertEquals(screen.getString(R.string.add_photo_to_cloud_new_album), first);

        String second = ((TextView) ((android.view.ViewGroup) grid.getChildAt(1)).getChildAt(1)).getText().toString();
        assertTrue(second, second.equals("Trip") || second.equals("Cats"));
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            opened = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(AlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        CloudAlbum created = opened.getBundleExtra("bundle").getParcelable("key_album_info");
        assertEquals(1, created.getAlbumId());
        assertEquals(screen.getString(R.string.add_photo_to_cloud_default_name), created.getAlbumName());
        assertTrue(screen.isFinishing());
    }

    /** Not logged in: the screen closes at once. */
    @Test
    public void notLoggedInClosesAtOnce() {
        assertTrue(open().isFinishing());
    }
}
