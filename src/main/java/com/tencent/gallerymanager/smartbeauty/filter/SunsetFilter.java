package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Warm, bright sunlight.
 */
public class SunsetFilter extends ToneFilter {

    public SunsetFilter(Context context) {
        super(FilterFactory.SUNSET, 1.15f, 1.05f, 0.04f, 1.1f, 1.02f, 0.9f);
    }
}
