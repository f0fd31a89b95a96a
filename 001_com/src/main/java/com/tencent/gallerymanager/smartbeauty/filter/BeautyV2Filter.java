package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Stronger skin smoothing.
 */
public class BeautyV2Filter extends SmoothFilter {

    public BeautyV2Filter(Context context) {
        super(FilterFactory.BEAUTY2, 0.8f, 0.04f);
    }
}
