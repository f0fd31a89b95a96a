package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Orange morning light.
 */
public class SunriseFilter extends ToneFilter {

    public SunriseFilter(Context context) {
        super(FilterFactory.SUNRISE, 1.1f, 1.0f, 0.03f, 1.12f, 1.0f, 0.86f);
    }
}
