package com.tencent.gallerymanager.service.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.model.ImageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(FavoriteManager.FavoriteChangeEvent event) {
        posted.add(event.type);
    }

    @Test
    public void addingAFavoritePostsOnlyTheAddedEvent() throws Exception {
        File photo = new File(MediaDirectories.getCameraDir(), "IMG_1.jpg");
        assertTrue(photo.createNewFile());
        ImageInfo info = new ImageInfo();
        info.path = photo.getPath();
        EventBus.getDefault().register(this);
        CountDownLatch done = new CountDownLatch(1);
        FavoriteManager.getInstance().requestChange(true, info, favorite -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(this);
        assertEquals("[2]", posted.toString());
    }
}
