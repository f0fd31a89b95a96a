package com.tencent.gallerymanager.service.remotecore.queue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.tencent.gallerymanager.model.ImageInfo;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingSlotTest {

    @Test(timeout = 20000)
    public void aLoaderThatThrowsStillHandsBackItsImage() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ImageInfo first = image(new File(dir, "first.jpg"), 2000L);
        ImageInfo second = image(new File(dir, "second.jpg"), 1000L);
        LoadingSlot<String> slot = new LoadingSlot<>(info -> {
            throw new IllegalStateException("corrupt image");
        });
        slot.enqueue(Arrays.asList(first, second));

        Pair<ImageInfo, String> taken = slot.takeNext();

        assertSame(first, taken.getFirst());
        assertNull(taken.getSecond());
    }

    private static ImageInfo image(File file, long date) throws Exception {
        file.createNewFile();
        ImageInfo info = new ImageInfo();
        info.path = file.getPath();
        info.createTime = date;
        return info;
    }
}
