package com.tencent.gallerymanager.ui.components.transition;

import android.os.Bundle;
import android.view.View;

/**
 * Where a screen is opened from: a part of a view (x, y, width, height inside it) as a rectangle
 * on the screen, handed to the opened screen in its intent.
 */
public class ViewTransitionInfo {
    public static final String KEY = "view_transition_rect";
    private final int[] rect;

    private ViewTransitionInfo(int[] rect) {
        this.rect = rect;
    }

    public static ViewTransitionInfo create(View view, int x, int y, int width, int height) {
        int[] loc = new int[2];
        if (view != null) {
            view.getLocationOnScreen(loc);
        }
        return new ViewTransitionInfo(new int[]{loc[0] + x, loc[1] + y, width, height});
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putIntArray(KEY, rect);
        return bundle;
    }
}
