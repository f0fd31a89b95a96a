package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.main.story.video.StoryPhotoViewHolder;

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
public class VideoChangeAdapterTest {

    /** The initial load keeps only the photos, leaves the caller's list as it was, and each row is a photo cell. */
    @Test
    public void initialLoadShowsOnlyThePhotos() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoChangeAdapter adapter = new VideoChangeAdapter(activity, new GlideImageLoader<TextItem>(activity));
        ArrayList<AbsImageInfo> source = new ArrayList<>();
        ImageInfo photo = new ImageInfo();
        photo.path = "/sdcard/DCIM/Camera/a.jpg";
        ImageInfo video = new ImageInfo();
        video.path = "/sdcard/DCIM/Camera/b.mp4";
        video.fileType = 16;
        source.add(photo);
        source.add(video);

        TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>();
        task.tag = "option_common_init";
        task.value = source;
        adapter.addTask(task);
        for (int i = 0; i < 100 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, adapter.getItemCount());
        assertEquals(2, source.size());
        assertEquals(1, adapter.getItemViewType(0));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        assertEquals(StoryPhotoViewHolder.class, holder.getClass());
    }
}
