package com.tencent.gallerymanager.ui.main.cloudalbum;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.album.request.NormalAlbumRequest;
import com.tencent.gallerymanager.album.request.RecycleAlbumRequest;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudAlbumCountTest;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;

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
import java.util.Arrays;
import java.util.List;

/**
 * The cloud album page's select mode, entered by a long-press: the other photo shows its mark, a tap on it picks it too
 * ("2 selected"), and the bar's Delete sends both to the cloud's recycle bin (the server's lists, 7605).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CloudAlbumSelectTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** The grid's photo cells, in order. */
    private static List<View> photoCells(ViewGroup grid) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((RecyclerView) grid).getChildViewHolder(grid.getChildAt(i)).getItemViewType() == 1) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    /** The cell's selection mark the user sees, or null. */
    private static View shownMark(View view) {
        if (view.getId() == R.id.img_photo_select_mark && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownMark(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void twoPhotosPickedAreDeletedTogether() throws Exception {
        // Started as the user starts it (consent agreed), so the bar's Delete finds its storage permission.
        new PhotoDevice().start();
        List<ImageInfo> photos = Arrays.asList(CloudAlbumCountTest.photo("IMG_1.jpg", 0xFF3366CC), CloudAlbumCountTest.photo("IMG_2.jpg", 0xFFCC6633));
        SignInHost.signInWithQq();
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(photos));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 2));
        CloudImageManager.getInstance().startSync(null, false);
        CloudSpaceMainActivity albums = CloudAlbumCountTest.storageListing("My cloud album (2)");
        List<String> inCloud = CloudAlbumManageTest.listed(new NormalAlbumRequest());
        assertEquals(2, inCloud.size());

        // The album opened from the storage screen's list.
        ListView list = (ListView) albums.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ViewGroup grid = album.findViewById(R.id.two_way_view);
        assertTrue(waitFor(() -> photoCells(grid).size() == 2));

        // A long-press picks the first photo, a tap on the second's mark the second.
        photoCells(grid).get(0).performLongClick();
        assertTrue("the second photo shows no mark to tap", waitFor(() -> shownMark(photoCells(grid).get(1)) != null));
        shownMark(photoCells(grid).get(1)).performClick();
        TextView title = album.findViewById(R.id.tv_editor_title);
        assertTrue(title.getText().toString(), waitFor(() -> title.getText().toString().equals(String.format(album.getString(R.string.select_count), 2))));
        SignInHost.picture(album, "cloud-album-two-selected");

        // The bar's Delete, confirmed: both leave the album for the cloud's recycle bin.
        album.findViewById(R.id.bottom_bar_menu_id_5).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm") != null));
        SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
        assertTrue(waitFor(() -> CloudAlbumManageTest.listed(new RecycleAlbumRequest()).containsAll(inCloud)));
        assertEquals(new ArrayList<String>(), CloudAlbumManageTest.listed(new NormalAlbumRequest()));
    }
}
