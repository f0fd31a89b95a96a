package com.tencent.gallerymanager.backup.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;
import com.tencent.gallerymanager.util.PrefsUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The daily almanac card, built from today's almanac as the daily data left it in its cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlmanacSignTaskTest {

    /** Today's almanac has the "宜" list (type 0) and one of type 2: the card shows the "宜" line. */
    @Test
    public void almanacWithATypeBeyondItsLengthStillMakesTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        JSONArray almanac = new JSONArray()
                .put(new JSONObject().put("almanacInfo", new JSONObject().put("type", 0)
                        .put("contentList", new JSONArray().put("出行").put("会友"))))
                .put(new JSONObject().put("almanacInfo", new JSONObject().put("type", 2)
                        .put("contentList", new JSONArray().put("动土"))));
        PrefsUtil.getPrefs(app, "template_square_file_cache").putString("day_sign_save_key", new JSONObject()
                .put("date", PostCardConfigUtils.getTodayDatePadded()).put("almanacList", almanac.toString()).toString());

        AlmanacSignTask task = new AlmanacSignTask();
        task.preprocess();

        assertTrue(task.isReady());
        assertEquals("宜：出行、会友", task.getExtraText());
    }
}
