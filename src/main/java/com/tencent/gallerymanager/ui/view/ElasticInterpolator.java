/*
 * Maps input t to 2^(-10t)·sin((t − 0.1)·2π/0.4) + 1, which is 0 at t = 0, swings around 1 with
 * decaying size, and is about 1.001 at t = 1.
 */
package com.tencent.gallerymanager.ui.view;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator{

    private float tension = 10;
    private float period = 0.4f;

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2,-tension * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
    }
}
