package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Soft and warm.
 */
public class NailiangFilter extends ToneFilter {

    public NailiangFilter(Context context) {
        super(FilterFactory.NAILIANG, 0.85f, 0.92f, 0.04f, 1.05f, 1.02f, 0.95f);
    }
}
