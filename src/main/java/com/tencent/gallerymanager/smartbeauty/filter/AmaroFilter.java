package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Bright, slightly cool.
 */
public class AmaroFilter extends ToneFilter {

    public AmaroFilter(Context context) {
        super(FilterFactory.AMARO, 1.1f, 1.05f, 0.05f, 0.98f, 1.0f, 1.04f);
    }
}
