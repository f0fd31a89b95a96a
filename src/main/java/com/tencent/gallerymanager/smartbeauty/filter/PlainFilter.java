package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Draws the picture unchanged.
 */
public class PlainFilter extends ImageFilter {

    public PlainFilter(Context context) {
        super();
    }

    @Override
    public int getType() {
        return FilterFactory.PLAIN;
    }
}
