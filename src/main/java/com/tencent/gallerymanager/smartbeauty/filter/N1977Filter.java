package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Pink, washed out.
 */
public class N1977Filter extends ToneFilter {

    public N1977Filter(Context context) {
        super(FilterFactory.N1977, 0.8f, 0.9f, 0.05f, 1.1f, 0.98f, 1.0f);
    }
}
