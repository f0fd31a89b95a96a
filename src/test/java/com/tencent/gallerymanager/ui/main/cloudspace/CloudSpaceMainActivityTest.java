package com.tencent.gallerymanager.ui.main.cloudspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSpaceMainActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        AccountInfoManager.getInstance().setQqLogin("777001", 0);
        AccountInfoManager.getInstance().setQqToken("token");
        CloudAlbumDatabase.resetInstance();
    }

    @After
    public void tearDown() {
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

    /** Opened from the "clean cloud space" prompt while logged in: titled, lists the account's cloud albums with counts, a tap opens the album. */
    @Test
    public void listsCloudAlbumsAndOpensOne() {
        assertTrue(CloudAlbumDatabase.getInstance(RuntimeEnvironment.getApplication(),
                AccountInfoManager.getInstance().getLoginAccount()).insertAlbums(
                new ArrayList<>(Arrays.asList(album(11, "Trip", 3), album(12, "Cats", 5)))));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CloudSpaceMainActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("CloudAlbum_Main", intent.getStringExtra("key_staytime"));

        CloudSpaceMainActivity screen = Robolectric.buildActivity(CloudSpaceMainActivity.class, intent).setup().get();
        assertEquals("\u4e91\u7a7a\u95f4", ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").getView().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        String rows = list.getAdapter().getItem(0) + "|" + list.getAdapter().getItem(1);
        assertTrue(rows, rows.contains("Trip (3)") && rows.contains("Cats (5)"));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Turned (the activity made again with its saved fragments): one cloud space page, not a second over the first. */
    @Test
    public void turnedTheScreenHoldsOnePage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CloudSpaceMainActivity.start(caller);
        ActivityController<CloudSpaceMainActivity> controller = Robolectric.buildActivity(CloudSpaceMainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        controller.recreate();
        CloudSpaceMainActivity screen = controller.get();
        int pages = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if ("cloud_space_fragment".equals(fragment.getTag())) {
                pages++;
            }
        }
        assertEquals(1, pages);
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.best_choice_fragment)).getChildCount());
    }

    /** With no cloud album the page says so, where the list would be. */
    @Test
    public void withNoAlbumThePageSaysSo() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CloudSpaceMainActivity.start(caller);
        CloudSpaceMainActivity screen = Robolectric.buildActivity(CloudSpaceMainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("cloud_space_fragment").getView().findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(list.getEmptyView() != null && list.getEmptyView().isShown());
        assertEquals(screen.getString(R.string.word_no_cloud_albums), ((TextView) list.getEmptyView()).getText().toString());
    }
}
