package com.tencent.gallerymanager.text.segment;

import static org.junit.Assert.assertEquals;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordSegmenterTest {

    /** Chinese text is split into words that together give the text back. */
    @Test
    public void segmentsChineseText() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        List<String> words = new ArrayList<>();
        WordSegmenter.getInstance().segment("北京的照片", words);
        assertEquals("北京的照片", String.join("", words));
    }
}
