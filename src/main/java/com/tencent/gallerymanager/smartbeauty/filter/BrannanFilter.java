package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Hard contrast, muted colour.
 */
public class BrannanFilter extends ToneFilter {

    public BrannanFilter(Context context) {
        super(FilterFactory.BRANNAN, 0.7f, 1.3f, 0.0f, 1.04f, 1.0f, 0.94f);
    }
}
