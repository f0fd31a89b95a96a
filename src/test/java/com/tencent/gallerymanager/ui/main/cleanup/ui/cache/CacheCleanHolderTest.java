package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanHolderTest {

    /** A row that slid out after its app was cleaned shows again, in place and full height, once recycled for the next app. */
    @Test
    public void recycledRowShowsAgainAfterSlidingOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CacheCleanHolder row = CacheCleanHolder.newInstance(new FrameLayout(activity), null);
        row.bind(new CacheCleanItem());
        row.slideOut(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        row.bind(new CacheCleanItem());

        View view = ((RecyclerView.ViewHolder) row).itemView;
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0f, view.getTranslationX(), 0f);
        assertEquals(CleanLayoutDimens.dpToPx(60), view.getLayoutParams().height);
    }
}
