package com.tencent.gallerymanager.ui.main.cleanup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.cleanup.clear.storage.ClearPathFile;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The cache cleaner on a downloaded list that names only apps the phone lacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheCleanNoItemTest {
    @Test
    public void scanEndsInTheNothingToCleanResult() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        new ClearPathFile("CloudClearPath").write("{\"entrys\":[{\"pkg\":\"<install>com.absent.app\",\"paths\":"
                + "[{\"path\":\"<sd>/Android/data/com.absent.app/cache\",\"recur\":1}]}]}");

        AlbumCacheCleanActivity.Companion.launchPage(device.frame);
        AlbumCacheCleanActivity screen = Robolectric.buildActivity(AlbumCacheCleanActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        TextView tip = screen.findViewById(R.id.tv_clean_tip);
        String done = screen.getString(R.string.album_cache_clean_finish);
        SignInHost.waitFor(() -> done.equals(tip.getText().toString()));
        assertEquals(done, tip.getText().toString());
    }
}
