/*
 * Forces a LinearLayout to a fixed aspect ratio: one side comes from the parent's measure spec and
 * the other is computed from the ratio and passed on to normal measurement as an exact size. The
 * ratio and which side drives it come from XML attributes.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.StyleableAttrs;

public class AspectRatioLayout extends LinearLayout {


    private boolean widthDriven;

    private int widthRatio;

    private int heightRatio;

    public AspectRatioLayout(Context mContext) {
        this(mContext, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.AspectRatioLayout);
        try {
            widthRatio = styleAttributes.getInteger(2, 0);
            heightRatio = styleAttributes.getInteger(1, 0);
            widthDriven = styleAttributes.getBoolean(0,true);
            // A missing or zero ratio part falls back to 3:2, so the divisions in onMeasure never
            // see zero from XML.
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = 3;
                heightRatio = 2;
            }
        } finally {
            styleAttributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthDriven) {
            // Example: width 300 with ratio 3:2 gives height 300*2/3 = 200; integer division
            // rounds down.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio, MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) * widthRatio / heightRatio, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置高度比
     */
    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    /**
     * 设置宽度比
     */
    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }


}
