package com.tencent.gallerymanager.ui.main.cleanup.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheCleanJobTest {

    /** The cache cleaner opened from the main screen: "Clean up" deletes the video players' cache files, back closes it. */
    @Test
    public void cleanUpDeletesTheCacheFilesAndBackCloses() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        File[] caches = {cache("Android/data/com.youku.phone/cache/v1.tmp", 40000),
                cache("Android/data/com.tencent.qqlive/cache/seg/v2.tmp", 60000)};

        AlbumCacheCleanActivity.Companion.launchPage(device.frame);
        AlbumCacheCleanActivity screen = Robolectric.buildActivity(AlbumCacheCleanActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        PhotoDevice.idle();
        SignInHost.picture(screen, "cache_clean_scanned");
        tap(screen.findViewById(R.id.tv_clean_btn));
        assertTrue(PhotoDevice.await(() -> !caches[0].exists() && !caches[1].exists()));
        java.util.List<String> texts = new java.util.ArrayList<>();
        assertTrue(SignInHost.waitFor(() -> {
            texts.clear();
            SignInHost.collect(screen.getWindow().getDecorView(), texts);
            return texts.contains(screen.getString(R.string.clean_success));
        }));
        SignInHost.picture(screen, "cache_clean_done");

        assertFalse(screen.isFinishing());
        tap(screen.findViewById(R.id.iv_clean_back_btn));
        assertTrue(screen.isFinishing());
    }

    private static File cache(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        PhotoDevice.idle();
    }
}
