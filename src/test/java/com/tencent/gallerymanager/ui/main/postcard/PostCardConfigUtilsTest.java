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
public class PostCardConfigUtilsTest {

    /** Today's card is found in the saved config only while pushing is on, and the home alert shows it once. */
    @Test
    public void todaysCardIsFoundOnlyWhenPushedAndNotYetShown() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        assertNull(PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey()));
        assertFalse(PostCardConfigUtils.isValGroupValid());

        PostCardConfig config = new PostCardConfig();
        config.mIsPush = true;
        config.mPostCardConfigParamList = Arrays.asList(
                new PostCardItem("a", "u", "old", "m", "s", "2000-1-1", "x"),
                new PostCardItem("b", "u", "today", "m", "s", PostCardConfigUtils.getTodayDateKey(), "y"));
        PostCardSign sign = new PostCardSign();
        sign.mSign = "y";
        config.mSignList = new ArrayList<>(Collections.singletonList(sign));
        PostCardConfigUtils.saveValGroupList(config);

        assertEquals("today", PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey()).mContent);
        assertNull(PostCardConfigUtils.findPostCardByDate("1999-1-1"));
        assertEquals("y", PostCardConfigUtils.getSignList().get(0).mSign);
        assertTrue(PostCardConfigUtils.isValGroupValid());
        PostCardPrefs.setHomeCardShown(true);
        assertFalse(PostCardConfigUtils.isValGroupValid());

        config.mIsPush = false;
        PostCardConfigUtils.saveValGroupList(config);
        assertNull(PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey()));
    }
}
