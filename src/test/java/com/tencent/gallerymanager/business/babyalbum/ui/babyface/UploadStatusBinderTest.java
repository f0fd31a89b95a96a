package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.ui.babyshare.BabyShareAlbumDetailViewModel;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.UploadStatusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadStatusBinderTest {

    /** The baby album's upload row spins its icon while uploading; once the same row shows the upload failed, the icon stands still. */
    @Test
    public void iconStopsSpinningOnceTheUploadFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UploadStatusBinder binder = new UploadStatusBinder(activity, new BabyShareAlbumDetailViewModel(activity.getApplication()));
        UploadStatusBinder.UploadStatusViewHolder row = binder.onCreateViewHolder(new FrameLayout(activity), 1);

        binder.onBindViewHolder(row, new UploadStatusBean(1, 3, 10, R.drawable.main_tips_loading, "Uploading", R.drawable.main_tips_loading, "", false));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        binder.onBindViewHolder(row, new UploadStatusBean(3, 3, 10, R.drawable.icon_error, "Upload failed", R.mipmap.tab_icon_zhuan_gray, "Retry", false));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(0f, row.getStatusIcon().getRotation(), 0f);
    }
}
