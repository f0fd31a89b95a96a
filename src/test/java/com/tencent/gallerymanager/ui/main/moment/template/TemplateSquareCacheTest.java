package com.tencent.gallerymanager.ui.main.moment.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

/** Reloading the template square: the built-in template plus the supported type-1 topic templates of the cached JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateSquareCacheTest {
    private final List<Integer> codes = new ArrayList<>();

    @Subscribe
    public void onEvent(CodeEvent event) {
        codes.add(event.code);
    }

    @Test
    public void reloadKeepsBuiltinAndSupportedTopicTemplates() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PrefsUtil.getPrefs(app, "template_square_file_cache").putString("template_square_cache_key",
                "{\"topics\":["
                + "{\"type\":1,\"topicId\":7,\"topicName\":\"Spring\",\"templates\":["
                + "{\"templateId\":11,\"version\":2,\"maxImage\":3,\"songId\":\"S1\",\"songName\":\"tune\","
                + "\"imageDuration\":\"{\\\"template3\\\":[{\\\"duration\\\":2000},{},{\\\"duration\\\":1500}]}\"},"
                + "{\"templateId\":12,\"version\":5},"
                + "{\"templateId\":14,\"version\":3,\"is_face\":9}]},"
                + "{\"type\":2,\"templates\":[{\"templateId\":13,\"version\":2}]}]}");
        EventBus.getDefault().register(this);
        try {
            TemplateSquareCache.getInstance().reload();
        } finally {
            EventBus.getDefault().unregister(this);
        }

        TemplateSquareCache cache = TemplateSquareCache.getInstance();
        TemplateConfigItem builtin = cache.getTemplateById(1);
        assertNotNull(builtin);
        assertTrue(builtin.isFeatured);
        assertEquals(30, builtin.imageDurations.size());
        assertEquals(200, builtin.audioMusic.type);

        List<TemplateConfigItem> topics = cache.getTopicTemplates();
        assertEquals(1, topics.size());
        TemplateConfigItem topic = cache.getTopicTemplate(11);
        assertEquals(7, topic.categoryId);
        assertEquals("Spring", topic.tag);
        assertEquals(Arrays.asList(2000, 3000, 1500), topic.imageDurations);
        assertEquals("S1", topic.songMusic.musicId);
        assertNull(cache.getTopicTemplate(12));
        assertNull(cache.getTopicTemplate(13));
        assertEquals(Arrays.asList(2), codes);
    }
}
