package com.zhpan.indicator.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zhpan.indicator.option.IndicatorOptions;

public final class DimenUtils {
    public static final DimenUtils INSTANCE;

    private DimenUtils() {
    }

    public static final int dp2px(float dp) {
        Resources system = Resources.getSystem();
        DisplayMetrics metrics = system.getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5F);
    }

    public final float calculateCoordinate(IndicatorOptions indicatorOptions, float radius, int position) {
        return (indicatorOptions.getNormalSliderWidth() + indicatorOptions.getSliderGap()) * position + half(radius);
    }

    public final float half(float param) {
        return param / (float) 2;
    }

    static {
        DimenUtils instance = new DimenUtils();
        INSTANCE = instance;
    }
}
