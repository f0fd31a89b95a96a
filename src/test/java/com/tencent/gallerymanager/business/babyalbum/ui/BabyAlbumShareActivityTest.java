package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BabyAlbumShareActivityTest {

    /** Made again from its saved state, the screen holds one timeline, not two. */
    @Test
    public void recreatedScreenHoldsOneTimeline() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyAlbumShareActivity.class);
        intent.putExtra("baby_share_uin", 10001L);
        intent.putExtra("baby_share_album_id", 7);
        ActivityController<BabyAlbumShareActivity> first =
                Robolectric.buildActivity(BabyAlbumShareActivity.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        ActivityController<BabyAlbumShareActivity> again =
                Robolectric.buildActivity(BabyAlbumShareActivity.class, intent).create(saved);
        shadowOf(Looper.getMainLooper()).idle();

        int timelines = 0;
        for (Fragment fragment : again.get().getSupportFragmentManager().getFragments()) {
            if ("baby_share_fragment".equals(fragment.getTag())) {
                timelines++;
            }
        }
        assertEquals(1, timelines);
    }
}
