package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Warm, low-contrast morning tone.
 */
public class EarlybirdFilter extends ToneFilter {

    public EarlybirdFilter(Context context) {
        super(FilterFactory.EARLYBIRD, 0.8f, 0.9f, 0.03f, 1.1f, 1.0f, 0.85f);
    }
}
