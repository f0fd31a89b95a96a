package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Skin smoothing.
 */
public class BeautyFilter extends SmoothFilter {

    public BeautyFilter(Context context) {
        super(FilterFactory.BEAUTY, 0.6f, 0.03f);
    }
}
