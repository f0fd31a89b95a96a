package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gallerymanager.util.IntentDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BabyAlbumSimilarActivityTest {

    /** Opened with no items handed over (as after the process was restored), the screen closes. */
    @Test
    public void openedWithoutItemsCloses() {
        IntentDataStore.put(IntentDataStore.KEY_ITEMS, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyAlbumSimilarActivity.class);
        intent.putExtra("key_item_pos", 0);
        BabyAlbumSimilarActivity screen =
                Robolectric.buildActivity(BabyAlbumSimilarActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
    }
}
