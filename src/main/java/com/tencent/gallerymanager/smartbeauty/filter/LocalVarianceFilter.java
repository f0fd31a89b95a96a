package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Light smoothing of flat areas.
 */
public class LocalVarianceFilter extends SmoothFilter {

    public LocalVarianceFilter(Context context) {
        super(FilterFactory.BEAUTY_LOCAL_VARIANCE, 0.5f, 0.02f);
    }
}
