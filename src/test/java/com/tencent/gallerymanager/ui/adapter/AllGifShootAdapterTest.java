package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SortableImageItem;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllGifShootAdapterTest {

    /** Deleting two of three GIFs at once leaves only the third, once. */
    @Test
    public void deletingTwoGifsLeavesTheRestOnce() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AllGifShootAdapter adapter = new AllGifShootAdapter(activity, null);
        ImageInfo a = gif("a", 3000L);
        ImageInfo b = gif("b", 2000L);
        ImageInfo c = gif("c", 1000L);
        adapter.onDataLoaded(new ArrayList<>(Arrays.asList(
                new SortableImageItem(1, a), new SortableImageItem(1, b), new SortableImageItem(1, c))), "init");

        List<SortableImageItem> left = adapter.loadData(new ArrayList<>(Arrays.asList(a, c)), "delete", null);

        assertEquals(1, left.size());
        assertEquals(b.path, left.get(0).imageInfo.path);
    }

    private static ImageInfo gif(String name, long taken) {
        ImageInfo info = new ImageInfo();
        info.path = "/sdcard/DCIM/Camera/" + name + ".gif";
        info.createTime = taken;
        return info;
    }
}
