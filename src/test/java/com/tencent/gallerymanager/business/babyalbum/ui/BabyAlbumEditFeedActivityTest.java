package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BabyAlbumEditFeedActivityTest {

    /** Opened with no feed handed over, the feed editor closes instead of staying open without an editor. */
    @Test
    public void openedWithoutAFeedCloses() {
        BabyAlbumEditFeedActivity.pendingFeed = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyAlbumEditFeedActivity.class);
        BabyAlbumEditFeedActivity editor = Robolectric.buildActivity(BabyAlbumEditFeedActivity.class, intent).setup().get();
        assertTrue(editor.isFinishing());
    }
}
