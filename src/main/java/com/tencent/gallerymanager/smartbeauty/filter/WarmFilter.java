package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Romantic pink warmth.
 */
public class WarmFilter extends ToneFilter {

    public WarmFilter(Context context) {
        super(FilterFactory.WARM, 1.05f, 0.98f, 0.04f, 1.08f, 1.0f, 0.98f);
    }
}
