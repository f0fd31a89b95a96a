package com.tencent.gallerymanager.ui.main.sharespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import BELNONOR.MemberSSInfo;

import com.tencent.gallerymanager.event2.ShareAlbumEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShareSpaceManagerTest {

    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ShareAlbumEvent e) {
        events.add(e.eventId);
    }

    @Before
    public void setUp() {
        ShareSpaceManager.INSTANCE.setSpace(null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShareSpaceManager.INSTANCE.setSpace(null);
    }

    /** A new space is stored and announced (1); one differing only in remaining time is ignored; clearing announces 0, clearing again -1. */
    @Test
    public void storesChangedSpaceOnlyAndAnnouncesEachTransition() {
        ShareSpaceKeep space = new ShareSpaceKeep(100L, 40L, 7L, true, 99L,
                Collections.<MemberSSInfo>emptyList(), "sp1");
        ShareSpaceManager.INSTANCE.setSpace(space);
        assertTrue(ShareSpaceManager.hasSpace());
        assertTrue(ShareSpaceManager.isMaster());
        assertEquals(99L, ShareSpaceManager.getUin());
        assertEquals(40L, ShareSpaceManager.getUsed());
        assertEquals("sp1", ShareSpaceManager.getSharedSpaceId());

        ShareSpaceManager.INSTANCE.setSpace(space.copy(100L, 40L, 8L, true, 99L,
                Collections.<MemberSSInfo>emptyList(), "sp1"));
        assertSame(space, ShareSpaceManager.INSTANCE.getSpace());

        ShareSpaceManager.INSTANCE.setSpace(null);
        assertFalse(ShareSpaceManager.hasSpace());
        assertFalse(ShareSpaceManager.isMaster());
        assertEquals(-1L, ShareSpaceManager.getUin());
        assertEquals("", ShareSpaceManager.getSharedSpaceId());
        assertTrue(ShareSpaceManager.getMembers().isEmpty());
        ShareSpaceManager.INSTANCE.setSpace(null);

        assertEquals(java.util.Arrays.asList(1, 0, -1), events);
    }
}
