/*
 * Draws a bitmap centered in the image bounds at 90% of getBitmapScale and jiggles it between two
 * poses chosen by getFrameIndex. Frame 0 takes one pose and every other frame takes the opposite
 * one. setBitmap must run before drawing, because it computes the offsetX and offsetY centering
 * offsets that every draw path adds. draw dispatches on the integer style from getStyle to a
 * sideways shift, a vertical shift or a small rotation. Each path rebuilds the shared matrix from
 * scratch before painting.
 */
package com.tencent.gallerymanager.ui.main.drawman.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 抖动动画
 */

public class DogeShakeEffect extends DogeDrawPath {
    /**
     * Left margin that centers the scaled bitmap horizontally inside getImageBounds; it is set in
     * setBitmap and added after the scale in every draw path.
     */
    private float offsetX;
    private float offsetY;

    public DogeShakeEffect(Context context, ViewGroup root, DogeStyle style, DrawHost host) {
        super(context, root, style, host);
        // Every branch passes the same arguments, so the style only decides which path draw takes,
        // not how the animation is set up.
        if (style == DogeStyle.DOGE_STYLE_SHAKE_ROUND) {
            setupAnimation(300L, 0, 2);
        } else if (style == DogeStyle.DOGE_STYLE_SHAKE_LEFT_RIGHT) {
            setupAnimation(300L, 0, 2);
        } else if (style == DogeStyle.DOGE_STYLE_SHAKE_UP_DOWN) {
            setupAnimation(300L, 0, 2);
        } else {
            setupAnimation(300L, 0, 2);
        }
    }

    protected boolean handleTouch(MotionEvent event) {
        throw new AbstractMethodError();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        // image is read straight after super.setBitmap, so this relies on the base class having
        // assigned it; there is no null check here.
        float bitmapWidth = image.getWidth();

        float bitmapHeight = image.getHeight();

        //图片的比例
        float scale = getBitmapScale() * 0.9f;

        float scaledWidth = bitmapWidth * scale;

        float scaledHeight = bitmapHeight * scale;

        // Half the spare space goes on each side: bounds 1000 wide, a 500 px bitmap and
        // getBitmapScale 2 give scale 1.8, a scaled width of 900 and offsetX 50.
        offsetX = (getImageBounds().width() - scaledWidth) / 2.0f;
        offsetY = (getImageBounds().height() - scaledHeight) / 2.0f;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // getStyle returns an int, so it is compared with each enum's toInt value; a style that
        // matches none of the three draws nothing.
        if (getStyle() == DogeStyle.DOGE_STYLE_SHAKE_ROUND.toInt()) {
            drawShakeRound(canvas);
        } else if (getStyle() == DogeStyle.DOGE_STYLE_SHAKE_LEFT_RIGHT.toInt()) {
            drawShakeLeftRight(canvas);
        } else if (getStyle() == DogeStyle.DOGE_STYLE_SHAKE_UP_DOWN.toInt()) {
            drawShakeUpDown(canvas);
        }
    }


    /**
     * 左右抖动
     */
    private void drawShakeLeftRight(Canvas canvas) {
        if (canvas == null || image == null) {
            return;
        }
        float scale = getBitmapScale() * 0.9f;
        // The matrix is shared between frames, so it is reset first. The post calls apply in
        // order, so the 10 dp shake shift is in screen pixels and is not multiplied by the bitmap
        // scale.
        getMatrix().reset();
        getMatrix().postScale(scale, scale);
        if (getFrameIndex() == 0) {
            getMatrix().postTranslate(GalleryActionUtils.dpToPxNoActivity(10.0f), 0);
        } else {
            getMatrix().postTranslate( GalleryActionUtils.dpToPxNoActivity(-10.0f), 0);
        }
        getMatrix().postTranslate(offsetX, offsetY);
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }

    /**
     * 上下抖动
     */
    private void drawShakeUpDown(Canvas canvas) {
        if (canvas == null || image == null) {
            return;
        }
        float scale = getBitmapScale() * 0.9f;
        getMatrix().reset();
        getMatrix().postScale(scale, scale);
        if (getFrameIndex() == 0) {
            getMatrix().postTranslate(0, GalleryActionUtils.dpToPxNoActivity(10.0f));
        } else {
            getMatrix().postTranslate(0, GalleryActionUtils.dpToPxNoActivity(-10.0f));
        }
        getMatrix().postTranslate(offsetX, offsetY);
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }

    /**
     * 简单的旋转
     */
    private void drawShakeRound(Canvas canvas) {
        // This path also skips a recycled bitmap or missing bounds, which the two shift paths do
        // not check.
        if (canvas == null || image == null || image.isRecycled() || getImageBounds() == null) {
            return;
        }
        float scale = getBitmapScale() * 0.9f;
        getMatrix().reset();
        getMatrix().postScale(scale, scale);
        // Centering comes before the rotation so that the pivot, the middle of the image bounds,
        // is also the middle of the centered image; swapping the two would rotate about a point
        // away from the image's middle.
        getMatrix().postTranslate(offsetX, offsetY);
        if (getFrameIndex() == 0) {
            // Frame 0 tilts 3 degrees one way and every other frame tilts 3 degrees back, a 6
            // degree rock between frames.
            getMatrix().postRotate(3, getImageBounds().width() / 2, getImageBounds().height() / 2);
        } else {
            getMatrix().postRotate(-3, getImageBounds().width() / 2, getImageBounds().height() / 2);

        }
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }

}
