package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Strong warm cast.
 */
public class LordKelvinFilter extends ToneFilter {

    public LordKelvinFilter(Context context) {
        super(FilterFactory.LORD_KELVIN, 1.1f, 1.1f, 0.02f, 1.15f, 1.02f, 0.8f);
    }
}
