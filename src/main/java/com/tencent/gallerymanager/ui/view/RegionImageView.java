/*
 * Shows an image whose drawing, for the CENTER and CENTER_CROP scale types, is shifted so that a
 * region given as fractions of the image (0 to 1) lands in the middle of the view. The shift is
 * limited so the image's edges do not move inside the view. onDraw rebuilds the usual drawing
 * steps around that extra shift: padding, crop-to-padding and the image matrix. An optional 1.5×
 * zoom applies for small regions. setRegion stores the region and requests a redraw. Static flags
 * turn region handling, zoom and a debug outline on or off for every instance at once.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RegionImageView extends ImageView {

    /**
     * Static, so these switches apply to all instances; zoom and the debug outline start off.
     */
    private static boolean regionEnabled = true;
    private static boolean zoomEnabled = false;
    private static boolean debugDraw = false;

    /**
     * Fractions of the image size. It is used for shifting only when its width and height are both
     * in (0, 1].
     */
    private RectF region = null;
    private Bitmap bitmap = null;


    private int viewWidth = 0;
    private int viewHeight = 0;

    public RegionImageView(Context context) {
        this(context, null);
    }

    public RegionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setBitmap(Bitmap b) {
        long start = System.currentTimeMillis();
        // A null bitmap clears the image.
        if (null == b) {
            bitmap = null;
            super.setImageBitmap(null);
            return;
        }
        bitmap = b;

        int bw = b.getWidth();
        int bh = bitmap.getHeight();


        super.setImageBitmap(b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long start = System.currentTimeMillis();
        // Size is cached on the first draw where it is non-zero; later resizes update it in onSizeChanged.
        if (viewWidth < 1 || viewHeight < 1) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }


        // With region handling off, or before the view has a size, drawing falls back to the plain
        // ImageView behaviour.
        if (!regionEnabled || viewHeight < 1 || viewWidth < 1) {
            super.onDraw(canvas);
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Start from the drawable's bounds. For CENTER_CROP these are replaced below by the size
        // the image is shown at.
        float width = drawable.getBounds().width();
        float height = drawable.getBounds().height();
        // Stays true for any scale type other than CENTER and CENTER_CROP, which disables the
        // region shift.
        boolean originDrawable = true;
        ScaleType scaleType = getScaleType();
        switch (scaleType) {
            case CENTER:
                originDrawable = false;
                break;
            case CENTER_CROP:
                originDrawable = false;
                if (height > 0 && width > 0 && viewWidth > 0 && viewHeight > 0) {
                    // The image is scaled to fill the view's narrower direction. For example,
                    // 1000×2000 bounds in a 500×500 view have a ratio of 2, which is more than 1,
                    // so the shown size is 500 wide by 500×2000/1000 = 1000 tall.
                    if (height / width > ((float) viewHeight) / viewWidth) {
                        //中心裁剪
                        height = viewWidth * height / width;
                        width = viewWidth;
                    } else {
                        //中心裁剪
                        width = viewHeight * width / height;
                        height = viewHeight;
                    }
                }
                break;
            default:
                break;
        }

        int saveCount;

        Matrix mImageMatrix = getImageMatrix();
        int mDrawableWidth = drawable.getIntrinsicWidth();
        int mDrawableHeight = drawable.getIntrinsicHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int right = getRight();
        final int left = getLeft();
        final int bottom = getBottom();
        final int top = getTop();
        final int compoundPaddingRight = getPaddingRight();
        final int compoundPaddingBottom = getPaddingBottom();
        final int compoundPaddingTop = getPaddingTop();
        int compoundPaddingLeft = getPaddingLeft();
        boolean mCropToPadding = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mCropToPadding = getCropToPadding();
        }

        if (mDrawableWidth == 0 || mDrawableHeight == 0) {
            return;     // nothing to draw (empty bounds)
        }

        // With no image matrix and no top or left padding, the drawable is drawn directly, so no
        // region shift is applied in that case.
        if (mImageMatrix == null && compoundPaddingTop == 0 && compoundPaddingLeft == 0) {
            drawable.draw(canvas);
        } else {
            saveCount = canvas.getSaveCount();
            canvas.save();


            if (!originDrawable) {
                // shift the image so that the region is centered in the view
                if (null != region && region.width() > 0
                        && region.width() <= 1 && region.height() > 0 && region.height() <= 1) {

                    boolean zoom = false;
                    // Zooms only when the region's shown width and height are both under 30% of
                    // the view. Width and height are scaled to match the 1.5× canvas scale.
                    if (zoomEnabled && region.width() * width / viewWidth < 0.3f
                            && region.height() * height / viewHeight < 0.3f) {
                        canvas.scale(1.5f, 1.5f, viewWidth / 2, viewHeight / 2);
                        width = width * 1.5f;
                        height = height * 1.5f;
                        zoom = true;
                    }

                    // Moves the region's centre onto the image's centre. For example, a width of
                    // 1000 with centerX 0.8 gives -800 + 500 = -300.
                    float transLateX = -region.centerX() * width + width / 2;
                    float transLateY = -region.centerY() * height + height / 2;

                    // Caps the shift at (width - viewWidth)/2, keeping its sign. In the example
                    // above, with a view 500 wide, 300 + 250 is more than 500, so the shift
                    // becomes -250.
                    if (Math.abs(transLateX) > 0.001
                            && Math.abs(transLateX) + viewWidth / 2 > width / 2) {
                        transLateX = transLateX / Math.abs(transLateX)
                                * (Math.abs(width - viewWidth) / 2);
                    }

                    if (Math.abs(transLateY) > 0.001
                            && Math.abs(transLateY) + viewHeight / 2 > height / 2) {
                        transLateY = transLateY / Math.abs(transLateY)
                                * (Math.abs(height - viewHeight) / 2);
                    }
                    // The canvas is already scaled by 1.5, so the shift is divided back into
                    // unscaled units.
                    if (zoom) {
                        transLateX = transLateX / 1.5f;
                        transLateY = transLateY / 1.5f;
                    }
                    canvas.translate(transLateX, transLateY);

                }
            }

            if (mCropToPadding) {
                final int scrollX2 = scrollX;
                final int scrollY2 = scrollY;
                canvas.clipRect(scrollX2 + compoundPaddingLeft, scrollY2 + compoundPaddingTop,
                        scrollX2 + right - left - compoundPaddingRight,
                        scrollY2 + bottom - top - compoundPaddingBottom);
            }

            // The region shift was applied before the padding and the image matrix, so it acts in
            // view coordinates outside the image matrix.
            canvas.translate(compoundPaddingLeft, compoundPaddingTop);
            if (mImageMatrix != null) {
                canvas.concat(mImageMatrix);
            }
            drawable.draw(canvas);


            canvas.restoreToCount(saveCount);
        }

        // Drawn after the canvas is restored, so the outline sits at the view's top-left without
        // the shift. Its size comes from the computed width and height.
        if (debugDraw) {
            if (null != region && region.width() > 0 && region.height() > 0) {
                Paint paint = new Paint();
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                float left2 = 0;
                float top2 = 0;
                canvas.drawRect((int) (region.left * width + left2),
                        (int) (region.top * height + top2),
                        (int) (width * region.right + left2),
                        (int) (height * region.bottom + top2), paint);
            }
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setBitmap(bm);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the cached size used by onDraw current after resizes.
        viewWidth = w;
        viewHeight = h;
    }

    public void setRegion(RectF region) {
        this.region = region;
        // When region handling is off, the current bitmap is set again before the redraw.
        if (regionEnabled) {
            invalidate();
        } else {
            setBitmap(bitmap);
            invalidate();
        }
    }


}
