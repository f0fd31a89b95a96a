package com.tencent.gallerymanager.smartbeauty.filter;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Warmer white balance.
 */
public class TemperatureFilter extends ToneFilter {

    public TemperatureFilter() {
        super(FilterFactory.TEMPERATURE, 1.0f, 1.0f, 0.0f, 1.06f, 1.0f, 0.92f);
    }
}
