/*
 * Image view that sizes itself to the shape of the last bitmap it was given, using a configured
 * ratio until one arrives. setImageBitmap records the bitmap's dimensions, rewrites the free
 * dimension in the layout params when those dimensions change, and displays the bitmap as a
 * drawable. onMeasure then derives the free dimension from the cached dimensions, or from the
 * ratio when none are cached. dependOnWidth picks which dimension drives the other, and a
 * TargetSizeProvider can fix the driving size.
 */
package com.tencent.ep.feeds.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;

public class AspectRatioResizeImageView extends ImageView {

    private TargetSizeProvider sizeCallback;
    /**
     * Dimensions of the last accepted bitmap; they stay -1 until one arrives, and while they do,
     * onMeasure uses the ratio instead.
     */
    private int lastBitmapHeight = -1;
    private int lastBitmapWidth = -1;

    //宽度比例
    private int widthRatio;
    //高度比例
    private int heightRatio;
    //长宽占比标志位，true表示高为宽的heightRatio/widthRatio
    private boolean dependOnWidth;

    public interface TargetSizeProvider {
        int getTargetSize();
    }

    public AspectRatioResizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioResizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        try {
            widthRatio = array.getInteger(R.styleable.AspectRatioImageView_width_ratio, 0);
            heightRatio = array.getInteger(R.styleable.AspectRatioImageView_height_ratio, 0);
            dependOnWidth = array.getBoolean(R.styleable.AspectRatioImageView_depend_on_width, true);

            if (widthRatio == 0 || heightRatio == 0) {
                // The fallback here is 10:1, a wide strip, until a bitmap supplies its real shape.
                widthRatio = 10;
                heightRatio = 1;
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * Read on the next measure pass, and only while no bitmap size is cached; each value ends up
     * as a divisor in one of the onMeasure branches.
     */
    public void setRatio(int widthRatio, int heightRatio){
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public void setDependOnWidth(boolean dependOnWidth){
        this.dependOnWidth = dependOnWidth;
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

            int measuredHeight = 0;
            // Cached bitmap dimensions win over the ratio: with target width 1080 and a 540x300
            // bitmap the height is 1080*300/540 = 600.
            if (lastBitmapWidth > 0 && lastBitmapHeight > 0) {
                measuredHeight = targetSize * this.lastBitmapHeight / this.lastBitmapWidth;
            } else {
                measuredHeight = targetSize * heightRatio / widthRatio;
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        } else {
            int targetSize;
            if (sizeCallback != null) {
                targetSize = sizeCallback.getTargetSize();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY);
            } else {
                targetSize = MeasureSpec.getSize(heightMeasureSpec);
            }
            int measureWidth = 0;
            if (lastBitmapWidth > 0 && lastBitmapHeight > 0) {
                measureWidth = targetSize * this.lastBitmapWidth / this.lastBitmapHeight;
            } else {
                measureWidth = targetSize * widthRatio / heightRatio;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Replaces the default handling: the bitmap goes through updateSizeFromBitmap, which shows
        // it through setImageDrawable. A null bitmap, or one with no width, returns early and
        // leaves the current image and cache as they were.
        updateSizeFromBitmap(bitmap);
    }

    private void updateSizeFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0) {
            return;
        }

        if (dependOnWidth) {
            // A change in either dimension refreshes the cached size and the layout params. A new
            // bitmap with the same size keeps the previous values.
            if (lastBitmapHeight != bitmapHeight || lastBitmapWidth != bitmapWidth) {
                lastBitmapHeight = bitmapHeight;
                lastBitmapWidth = bitmapWidth;

                // The provider's size is preferred; a non-positive value falls back to the
                // measured width. If the view has not been measured yet, the layout params stay
                // untouched while the cached size still steers the next onMeasure.
                int maxImageWidth = 0;
                if (sizeCallback != null) {
                    maxImageWidth = sizeCallback.getTargetSize();
                } else {
                    maxImageWidth = getMeasuredWidth();
                }

                if (maxImageWidth <= 0) {
                    maxImageWidth = getMeasuredWidth();
                }

                if (maxImageWidth > 0) {
                    // Scales the bitmap to fill the width: 1080 over a 540x300 bitmap gives rate
                    // 2.0 and a layout height of 600, matching what onMeasure computes.
                    final float rate = 1.0f * maxImageWidth / bitmapWidth;
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = (int) (bitmapHeight * rate);
                    setLayoutParams(lp);
                }
            }
        } else {
            // Same steps as the width branch with the roles swapped: a new size scales the bitmap
            // to the target height and sets the layout width.
            if (lastBitmapWidth != bitmapWidth || lastBitmapHeight != bitmapHeight) {
                lastBitmapWidth = bitmapWidth;
                lastBitmapHeight = bitmapHeight;

                int maxImageHeight = 0;
                if (sizeCallback != null) {
                    maxImageHeight = sizeCallback.getTargetSize();
                } else {
                    maxImageHeight = getMeasuredHeight();
                }

                if (maxImageHeight <= 0) {
                    maxImageHeight = getMeasuredHeight();
                }

                if (maxImageHeight > 0) {
                    final float rate = 1.0f * maxImageHeight / bitmapHeight;
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.width = (int) (bitmapWidth * rate);
                    setLayoutParams(lp);
                }
            }
        }

        Drawable bmDrawable = new BitmapDrawable(getResources(), bitmap);
        this.setImageDrawable(bmDrawable);
    }


}
