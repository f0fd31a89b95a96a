package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageGroupItem;
import com.tencent.gallerymanager.model.ImageInfo;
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
public class GroupedPhotoAdapterTest {

    /** An update of a shown photo keeps the rows shown. */
    @Test
    public void updateKeepsTheRows() throws Exception {
        GroupedPhotoAdapter adapter = newAdapter();
        ImageInfo photo = photo();
        run(adapter, "init", photo);
        int rows = adapter.getItemCount();
        run(adapter, "update", photo);
        assertEquals(rows, adapter.getItemCount());
        assertEquals(1, adapter.getItemAtPosition(rows - 1).itemType);
    }

    /** An update recounts its day's header: a photo that no longer fits the mode is counted. */
    @Test
    public void updateRecountsTheDayHeader() throws Exception {
        GroupedPhotoAdapter adapter = newAdapter();
        ImageInfo photo = photo();
        run(adapter, "init", photo);
        photo.status = 0;
        run(adapter, "update", photo);
        assertEquals(1, adapter.getItemAtPosition(1).checkedState.getCountForKey(OptionType.NONE));
    }

    /** A selected photo that is deleted leaves the selection. */
    @Test
    public void deletedPhotoLeavesTheSelection() throws Exception {
        GroupedPhotoAdapter adapter = newAdapter();
        ImageInfo photo = photo();
        run(adapter, "init", photo);
        adapter.toggleSelection(adapter.getItemCount() - 1);
        assertEquals(1, adapter.getSelectedCount());
        run(adapter, "delete", photo);
        assertEquals(0, adapter.getSelectedCount());
    }

    private static GroupedPhotoAdapter newAdapter() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GroupedPhotoAdapter adapter = new GroupedPhotoAdapter(new GlideImageLoader<ImageGroupItem>(activity), activity);
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType key) {
                return item.itemType == 1 && item.imageInfo.status == -1;
            }
        });
        adapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public boolean isSafeIndex(int position) {
                return true;
            }

            @Override
            public void onRangeReset() {
            }
        });
        return adapter;
    }

    private static ImageInfo photo() {
        ImageInfo photo = new ImageInfo();
        photo.path = "/sdcard/DCIM/Camera/a.jpg";
        photo.createTime = 1700000000000L;
        return photo;
    }

    private static void run(GroupedPhotoAdapter adapter, String action, ImageInfo photo) throws InterruptedException {
        ItemTag tag = new ItemTag(action);
        ArrayList<ImageInfo> photos = new ArrayList<>();
        photos.add(photo);
        tag.tag = photos;
        adapter.enqueue(tag);
        for (int i = 0; i < 100 && adapter.isProcessing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
