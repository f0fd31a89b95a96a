package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Smoothing of skin areas.
 */
public class SkinRegionFilter extends SmoothFilter {

    public SkinRegionFilter(Context context) {
        super(FilterFactory.SKIN_REGION, 0.5f, 0.02f);
    }
}
