package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferStationTimelineAdapterTest {

    /** Photos from two dates, a month apart, load as two sections: header, photo, header, photo. */
    @Test
    public void photosFromTwoDatesGetOneHeaderEach() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransferStationTimelineAdapter adapter = new TransferStationTimelineAdapter(activity, null);
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType key) {
                return item.itemType == 1;
            }
        });
        long now = System.currentTimeMillis();
        ArrayList<CloudTransferItem> photos = new ArrayList<>();
        photos.add(new CloudTransferItem(1, "a.jpg", now, now));
        photos.add(new CloudTransferItem(1, "b.jpg", now - 40L * 24 * 3600 * 1000, now));
        ItemTag init = new ItemTag("init");
        init.payload = photos;

        adapter.onTaskFinished(adapter.runTask(init, null));

        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getItemAt(0).itemType);
        assertEquals(0, adapter.getItemAt(2).itemType);
    }
}
