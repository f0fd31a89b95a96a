package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Faded sepia memories.
 */
public class AntiqueFilter extends ToneFilter {

    public AntiqueFilter(Context context) {
        super(FilterFactory.ANTIQUE, 0.45f, 0.9f, 0.02f, 1.08f, 0.98f, 0.82f);
    }
}
