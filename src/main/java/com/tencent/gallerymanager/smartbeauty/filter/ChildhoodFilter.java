package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Bright and vivid, like a picture book.
 */
public class ChildhoodFilter extends ToneFilter {

    public ChildhoodFilter(Context context) {
        super(FilterFactory.CHILDHOOD, 1.3f, 1.05f, 0.06f, 1.04f, 1.02f, 1.0f);
    }
}
