package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The share screen's pager of pictures; its neighbours peek in at the sides.
 */
public class ShareViewPager extends ViewPager {

    public ShareViewPager(Context context) {
        super(context);
        setClipChildren(false);
    }

    public ShareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }
}
