package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.model.GalleryItem;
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
public class FaceClusterDetailAdapterTest {

    /** A selected photo that is deleted leaves the selection. */
    @Test
    public void deletedPhotoLeavesTheSelection() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceClusterDetailAdapter adapter = new FaceClusterDetailAdapter(new GlideImageLoader<FaceClusterItem>(activity), activity, 1);
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType key) {
                return item.itemType == 1;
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
        OneFaceClusterInfo face = new OneFaceClusterInfo();
        face.imageInfo = new ImageInfo();
        face.imageInfo.path = "/sdcard/DCIM/Camera/a.jpg";
        face.imageInfo.createTime = 1700000000000L;
        run(adapter, "init", face);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).itemType == 1) adapter.toggleItemSelection(i);
        }
        assertEquals(1, adapter.getSelectedCount());

        run(adapter, "delete", face);
        assertEquals(0, adapter.getSelectedCount());
    }

    private static void run(FaceClusterDetailAdapter adapter, String action, OneFaceClusterInfo face) throws InterruptedException {
        ItemTag tag = new ItemTag(action);
        ArrayList<OneFaceClusterInfo> faces = new ArrayList<>();
        faces.add(face);
        tag.tag = faces;
        adapter.enqueue(tag);
        for (int i = 0; i < 100 && adapter.isProcessing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
