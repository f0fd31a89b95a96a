package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that shows its pages like a gallery: pages beside the current one are shrunk to the
 * narrow factor (1 keeps every page at full size).
 */
public class GalleryViewPager extends ViewPager {
    private float narrowFactor = 1f;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - (1f - narrowFactor) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void setNarrowFactor(float narrowFactor) {
        this.narrowFactor = narrowFactor;
        requestLayout();
    }
}
