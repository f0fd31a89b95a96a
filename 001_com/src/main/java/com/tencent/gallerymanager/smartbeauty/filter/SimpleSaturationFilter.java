package com.tencent.gallerymanager.smartbeauty.filter;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * More saturated colour.
 */
public class SimpleSaturationFilter extends ToneFilter {

    public SimpleSaturationFilter() {
        super(FilterFactory.SATURATION, 1.25f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }
}
