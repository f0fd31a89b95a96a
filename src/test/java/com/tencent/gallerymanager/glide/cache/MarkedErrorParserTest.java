package com.tencent.gallerymanager.glide.cache;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.GlideException;

import org.junit.Test;

import java.util.Arrays;

public class MarkedErrorParserTest {

    @Test
    public void markerInLaterNestedCauseIsFound() {
        GlideException first = new GlideException("first", new Exception("no marker"));
        GlideException second = new GlideException("second", new Exception(MarkedErrorParser.MARKER + "403"));
        GlideException top = new GlideException("top", Arrays.<Throwable>asList(first, second));

        assertEquals("403", MarkedErrorParser.extractMarkedValue(top));
    }
}
