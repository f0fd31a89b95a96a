package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Bright and cool white.
 */
public class WhiteCatFilter extends ToneFilter {

    public WhiteCatFilter(Context context) {
        super(FilterFactory.WHITECAT, 0.85f, 0.95f, 0.08f, 0.98f, 1.0f, 1.05f);
    }
}
