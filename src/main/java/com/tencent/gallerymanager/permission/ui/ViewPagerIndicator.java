package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.ui.view.SuperViewPagerIndicator;

/**
 * Page dots under the permission guide pager: one dot per page of the pager's adapter, the
 * current page filled.
 */
public class ViewPagerIndicator extends SuperViewPagerIndicator {

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager's adapter must be set first; its page count fixes the number of dots.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        int pageCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        bindViewPager(viewPager, pageCount);
    }
}
