/*
 * Turns a centered bitmap in fixed angular steps, one step per frame index. setBitmap stores the
 * offsets that center the image at 90% of getBitmapScale inside the image bounds. draw then
 * rotates, scales and shifts the shared matrix, in that order.
 */
package com.tencent.gallerymanager.ui.main.drawman.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;

/**
 * 转盘动画
 */

public class SpinEffect extends DogeDrawPath {
    /**
     * Passed to setupAnimation and also used to split a full turn into equal angles.
     */
    private int sliceCount = 8;
    private float offsetX;
    private float offsetY;
    private int duration=100;

    public SpinEffect(Context context, ViewGroup root, DogeStyle style, DrawHost host) {
        super(context, root, style, host);
        setupAnimation(duration, 0, sliceCount);
    }

    protected boolean handleTouch(MotionEvent event) {
        throw new AbstractMethodError();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        float bitmapWidth = image.getWidth();

        float bitmapHeight = image.getHeight();

        float scale = getBitmapScale() * 0.9f;
        float scaledWidth = bitmapWidth * scale;

        float scaledHeight = bitmapHeight * scale;

        offsetX = (getImageBounds().width() - scaledWidth) / 2.0f;
        offsetY = (getImageBounds().height() - scaledHeight) / 2.0f;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || image == null || image.isRecycled() || getImageBounds() == null) {
            return;
        }
        float scale = getBitmapScale() * 0.9f;
        // The division is done in ints before the float conversion: 8 slices give 45 degrees, but
        // a count that does not divide 360, such as 7, would truncate to 51.
        float sliceDegree = 360/sliceCount;
        getMatrix().reset();
        // Rotating about the bitmap's own center, before any scaling, keeps the spin in place;
        // frame 3 turns the image 135 degrees.
        getMatrix().postRotate(getFrameIndex()*sliceDegree,image.getWidth()/2,image.getHeight()/2);
        getMatrix().postScale(scale, scale);
        getMatrix().postTranslate(offsetX, offsetY);
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }
}
