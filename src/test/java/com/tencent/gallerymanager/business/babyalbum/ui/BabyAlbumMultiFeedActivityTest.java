package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BabyAlbumMultiFeedActivityTest {

    /** Turned while it shows two new feeds, the screen comes back with both of them. */
    @Test
    public void rotatedScreenKeepsItsFeeds() {
        ArrayList<FeedInfo> feeds = new ArrayList<>();
        feeds.add(new FeedInfo());
        feeds.add(new FeedInfo());
        BabyAlbumMultiFeedActivity.feedList = feeds;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyAlbumMultiFeedActivity.class);
        ActivityController<BabyAlbumMultiFeedActivity> controller =
                Robolectric.buildActivity(BabyAlbumMultiFeedActivity.class, intent).setup();

        controller.recreate();

        RecyclerView list = controller.get().findViewById(R.id.baby_multi_feed_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
