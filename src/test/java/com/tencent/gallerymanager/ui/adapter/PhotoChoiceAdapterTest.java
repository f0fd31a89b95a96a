package com.tencent.gallerymanager.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SimpleImageItem;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoChoiceAdapterTest {

    /** A photo whose size was never read (width and height 0) binds as a half-width cell. */
    @Test
    public void photoWithoutSizeBindsAsHalfWidthCell() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoChoiceAdapter adapter = new PhotoChoiceAdapter(activity, new GlideImageLoader<SimpleImageItem>(activity), false);
        ImageInfo photo = new ImageInfo();
        photo.path = "/sdcard/DCIM/Camera/a.jpg";
        adapter.getItems().add(new SimpleImageItem(photo));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(holder, 0);

        int half = ScreenUtils.getScreenWidth(activity) / 2;
        assertEquals(half, holder.itemView.getLayoutParams().height);
    }
}
