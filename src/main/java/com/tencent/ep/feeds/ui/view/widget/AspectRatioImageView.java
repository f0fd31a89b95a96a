/*
 * Forces one dimension of an image view from the other using an integer width:height ratio read
 * from XML, so the view keeps that shape whatever size the parent offers. By default height
 * follows width; depend_on_width set to false reverses this. A TargetSizeProvider, when set,
 * replaces the driving dimension with its own value as an exact size.
 */
package com.tencent.ep.feeds.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;

/**
 * 自定义长宽比例的ImageView
 */
public class AspectRatioImageView extends ImageView {

    public interface TargetSizeProvider {
        int getTargetSize();
    }

    //宽度比例
    private int widthRatio;
    //高度比例
    private int heightRatio;
    //长宽占比标志位，true表示高为宽的heightRatio/widthRatio
    private boolean dependOnWidth;

    private TargetSizeProvider sizeCallback;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        try {
            widthRatio = array.getInteger(R.styleable.AspectRatioImageView_width_ratio, 0);
            heightRatio = array.getInteger(R.styleable.AspectRatioImageView_height_ratio, 0);
            dependOnWidth = array.getBoolean(R.styleable.AspectRatioImageView_depend_on_width, true);

            // A missing or zero value on either side falls back to 3:2, which also keeps the
            // divisions in onMeasure away from zero.
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = 3;
                heightRatio = 2;
            }
        } finally {
            array.recycle();
        }
    }

    public void setTargetSizeCallback(TargetSizeProvider callback) {
        sizeCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //确定宽高的计算依赖于宽还是高
        if (dependOnWidth) {
            int targetSize;
            if (sizeCallback != null) {
                targetSize = sizeCallback.getTargetSize();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY);
            } else {
                targetSize = MeasureSpec.getSize(widthMeasureSpec);
            }
            // Multiplying before dividing keeps precision, and the remainder is truncated: width
            // 300 gives height 300*2/3 = 200, and width 301 gives 602/3 = 200. Without a provider
            // the width spec keeps the parent's mode while the height becomes exact.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetSize * heightRatio / widthRatio, MeasureSpec.EXACTLY);
        } else {
            int targetSize;
            if (sizeCallback != null) {
                targetSize = sizeCallback.getTargetSize();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY);
            } else {
                targetSize = MeasureSpec.getSize(heightMeasureSpec);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetSize * widthRatio / heightRatio, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
