package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailViewModel;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.UploadStatusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadStatusAdapterTest {

    /** The shared album's upload row, bound into a second row view, spins the icon that row shows. */
    @Test
    public void uploadingIconSpinsInTheRowThatShowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UploadStatusAdapter adapter = new UploadStatusAdapter(activity, new ShareAlbumDetailViewModel(activity.getApplication()));
        UploadStatusAdapter.UploadStatusViewHolder first = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        UploadStatusAdapter.UploadStatusViewHolder second = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(first, new UploadStatusBean(1, 3, 10, R.drawable.main_tips_loading, "Uploading", R.drawable.main_tips_loading, "", false));
        adapter.onBindViewHolder(second, new UploadStatusBean(1, 4, 10, R.drawable.main_tips_loading, "Uploading", R.drawable.main_tips_loading, "", false));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertNotEquals(0f, second.getStatusIcon().getRotation(), 0f);
    }
}
