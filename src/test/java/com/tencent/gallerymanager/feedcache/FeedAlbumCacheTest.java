package com.tencent.gallerymanager.feedcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tencent.gallerymanager.album.db.ShareAlbumDao;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedAlbumCacheTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        CloudAlbumDatabase.resetInstance();
        ShareAlbumDao.clearInstance();
    }

    @After
    public void tearDown() {
        CloudAlbumDatabase.resetInstance();
        ShareAlbumDao.clearInstance();
    }

    private static ShareAlbum album(int id, long feedModifyDate) {
        ShareAlbum a = new ShareAlbum();
        a.setAlbumId(id);
        a.setAlbumType(6);
        a.setOwnerUin(4242L);
        a.setAlbumName("album" + id);
        a.setFeedModifyDate(feedModifyDate);
        return a;
    }

    /** Saved share albums come back from both stores newest feed first; a removal persists; an empty save fails. */
    @Test
    public void savedAlbumsReloadNewestFirstAndRemovalPersists() {
        FeedAlbumCache cache = new FeedAlbumCache(context, "4242");
        ShareAlbum older = album(1, 100L);
        ShareAlbum newer = album(2, 200L);
        assertTrue(cache.saveAlbums(Arrays.asList(older, newer)));

        List<ShareAlbum> loaded = new FeedAlbumCache(context, "4242").loadAlbums();
        assertEquals(2, loaded.size());
        assertEquals(2, loaded.get(0).getAlbumId());
        assertEquals(1, loaded.get(1).getAlbumId());

        assertTrue(cache.removeAlbums(Collections.singletonList(newer)));
        assertNull(cache.getAlbum(newer.toAlbumIdentity()));
        FeedAlbumCache reopened = new FeedAlbumCache(context, "4242");
        List<ShareAlbum> left = reopened.loadAlbums();
        assertEquals(1, left.size());
        assertEquals("album1", left.get(0).getAlbumName());

        assertFalse(reopened.saveAlbums(Collections.<ShareAlbum>emptyList()));
        assertEquals(1, reopened.getSortedAlbums().size());
    }
}
