package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Dark and purple.
 */
public class SutroFilter extends ToneFilter {

    public SutroFilter(Context context) {
        super(FilterFactory.SUTRO, 0.6f, 1.1f, -0.05f, 1.02f, 0.92f, 1.05f);
    }
}
