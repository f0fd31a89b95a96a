package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Edge-keeping blur, mild.
 */
public class BilateralFilter extends SmoothFilter {

    public BilateralFilter(Context context) {
        super(FilterFactory.BILATERAL, 0.4f, 0.0f);
    }
}
