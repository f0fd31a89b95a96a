/*
 * ScrollView whose height can be capped in pixels, either from the first styleable attribute at
 * construction or later through setMaxHeight; onMeasure applies the cap only while it is positive.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.tencent.gallerymanager.StyleableAttrs;

/**
 * 最大高度ScrollView
 */
public class MaxHeightScrollView extends ScrollView {
    /**
     * 最大高度
     */
    private int maxHeight = -1;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.MaxHeightScrollView);
            // Keeps -1 when the attribute is absent; wrap_content and match_parent come back as
            // negative constants, so they also leave the view uncapped.
            maxHeight = a.getLayoutDimension(0, maxHeight);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // Replaces the parent's height spec; for example, a cap of 600 lets the view be at
            // most 600 px tall, and the rest of its content scrolls.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }
}
