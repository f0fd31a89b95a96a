package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Grey pencil look.
 */
public class SketchFilter extends ToneFilter {

    public SketchFilter(Context context) {
        super(FilterFactory.SKETCH, 0.0f, 1.5f, 0.05f, 1.0f, 1.0f, 1.0f);
    }
}
