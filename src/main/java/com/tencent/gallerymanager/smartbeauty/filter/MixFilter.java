package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import java.util.Arrays;

/**
 * Skin smoothing followed by the automatic colour touch.
 */
public class MixFilter extends FilterHelper {

    public MixFilter(Context context) {
        super(Arrays.<ImageFilter>asList(new BeautyFilter(context), new AutoFilter()));
    }
}
