package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Warm and faded.
 */
public class ValenciaFilter extends ToneFilter {

    public ValenciaFilter(Context context) {
        super(FilterFactory.VALENCIA, 0.9f, 0.92f, 0.04f, 1.08f, 1.02f, 0.92f);
    }
}
