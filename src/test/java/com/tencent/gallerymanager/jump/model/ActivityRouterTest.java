package com.tencent.gallerymanager.jump.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.main.FrameActivity;

import org.junit.Test;

/** The route table: start routes resolve to the real screens, names match exactly. */
public class ActivityRouterTest {

    @Test
    public void startRoutesResolveAndUnknownNamesGiveNull() {
        assertEquals(FrameActivity.class, ActivityRouter.resolveActivity("frame"));
        assertEquals(UserGuideActivity.class, ActivityRouter.resolveActivity("userguide"));
        assertNull(ActivityRouter.resolveActivity("Frame"));
        assertNull(ActivityRouter.resolveActivity(""));
    }
}
