package com.tencent.gallerymanager.ui.view;

import android.view.animation.Interpolator;

/**
 * Starts and ends slowly (smoothstep: 3t^2 - 2t^3).
 */
public class SmoothInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return t * t * (3f - 2f * t);
    }
}
