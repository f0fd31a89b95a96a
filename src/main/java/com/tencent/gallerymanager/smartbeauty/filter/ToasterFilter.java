package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Burnt orange.
 */
public class ToasterFilter extends ToneFilter {

    public ToasterFilter(Context context) {
        super(FilterFactory.TOASTER, 1.0f, 1.15f, 0.0f, 1.15f, 0.98f, 0.82f);
    }
}
