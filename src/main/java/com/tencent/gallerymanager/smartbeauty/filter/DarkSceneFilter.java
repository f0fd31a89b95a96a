package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Lifts dark scenes.
 */
public class DarkSceneFilter extends SmoothFilter {

    public DarkSceneFilter(Context context) {
        super(FilterFactory.DARKSCENE, 0.3f, 0.1f);
    }
}
