package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;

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
public class GifShootAdapterTest {

    /** Two photos added between shown ones are announced at their own places: rows 2 and 4 of camera, a, c, b, d. */
    @Test
    public void addedPhotosAreInsertedWhereTheyStand() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifShootAdapter adapter = new GifShootAdapter(activity, new GlideImageLoader<SortableImageItem>(activity));
        run(adapter, "init", photo("a", 3000), photo("b", 1000));
        final List<String> calls = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int position, int count) {
                calls.add("inserted " + position + "+" + count);
            }
        });
        run(adapter, "add", photo("c", 2000), photo("d", 500));
        assertEquals(5, adapter.getItemCount());
        assertEquals(Arrays.asList("inserted 2+1", "inserted 4+1"), calls);
    }

    private static ImageInfo photo(String name, long taken) {
        ImageInfo info = new ImageInfo();
        info.path = "/sdcard/DCIM/" + name + ".jpg";
        info.createTime = taken;
        return info;
    }

    private static void run(GifShootAdapter adapter, String title, ImageInfo... photos) throws Exception {
        ItemTag tag = new ItemTag(title);
        tag.tag = new ArrayList<>(Arrays.asList(photos));
        adapter.enqueue(tag);
        for (int i = 0; i < 100 && adapter.isProcessing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
