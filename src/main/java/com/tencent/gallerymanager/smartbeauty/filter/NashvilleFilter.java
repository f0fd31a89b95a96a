package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Pink highlights, yellow cast.
 */
public class NashvilleFilter extends ToneFilter {

    public NashvilleFilter(Context context) {
        super(FilterFactory.NASHVILLE, 0.9f, 0.95f, 0.04f, 1.08f, 1.0f, 0.9f);
    }
}
