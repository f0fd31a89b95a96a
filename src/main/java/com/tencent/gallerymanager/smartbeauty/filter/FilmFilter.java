package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Film look: more contrast, a green cast.
 */
public class FilmFilter extends ToneFilter {

    public FilmFilter(Context context) {
        super(FilterFactory.FILM, 0.9f, 1.15f, -0.02f, 0.96f, 1.04f, 0.96f);
    }
}
