package com.tencent.gallerymanager.ui.main.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.PostCardConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardSign;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostCardUtils2Test {

    /** Today's card is found in the saved config only while pushing is on, and the home alert shows it once. */
    @Test
    public void todaysCardIsFoundOnlyWhenPushedAndNotYetShown() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        assertNull(PostCardUtils2.findPostCardByDate(PostCardUtils2.getTodayDateKey()));
        assertFalse(PostCardUtils2.isValGroupValid());

        PostCardConfig config = new PostCardConfig();
        config.mIsPush = true;
        config.mPostCardConfigParamList = Arrays.asList(
                new PostCardItem("a", "u", "old", "m", "s", "2000-1-1", "x"),
                new PostCardItem("b", "u", "today", "m", "s", PostCardUtils2.getTodayDateKey(), "y"));
        PostCardSign sign = new PostCardSign();
        sign.mSign = "y";
        config.mSignList = new ArrayList<>(Collections.singletonList(sign));
        PostCardUtils2.saveValGroupList(config);

        assertEquals("today", PostCardUtils2.findPostCardByDate(PostCardUtils2.getTodayDateKey()).mContent);
        assertNull(PostCardUtils2.findPostCardByDate("1999-1-1"));
        assertEquals("y", PostCardUtils2.getSignList().get(0).mSign);
        assertTrue(PostCardUtils2.isValGroupValid());
        PostCardPrefs.setHomeCardShown(true);
        assertFalse(PostCardUtils2.isValGroupValid());

        config.mIsPush = false;
        PostCardUtils2.saveValGroupList(config);
        assertNull(PostCardUtils2.findPostCardByDate(PostCardUtils2.getTodayDateKey()));
    }
}
