package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Cool blue city tone.
 */
public class TokyoFilter extends ToneFilter {

    public TokyoFilter(Context context) {
        super(FilterFactory.TOKYO, 0.95f, 1.05f, 0.02f, 0.92f, 1.0f, 1.1f);
    }
}
