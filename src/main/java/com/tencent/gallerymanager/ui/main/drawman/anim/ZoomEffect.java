/*
 * Grows a bitmap about its own center over the frames, then fits it and centers it in the image
 * bounds. setBitmap stores the centering offsets for the image at 90% of getBitmapScale. draw
 * applies the per-frame zoom first, so the fit scale and the offsets apply on top of it.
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
 * 放大动画
 */

public class ZoomEffect extends DogeDrawPath {
    private int stepCount = 8;
    private float offsetX;
    private float offsetY;
    private int  duration=100;
    public ZoomEffect(Context context, ViewGroup root, DogeStyle style, DrawHost host) {
        super(context, root, style, host);
        setupAnimation(duration, 0, stepCount);
    }

    protected boolean handleTouch(MotionEvent event) {
        throw new AbstractMethodError();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        float bitmapWidth = image.getWidth();

        float bitmapHeight = image.getHeight();

        //图片的比例
        float scale = getBitmapScale() * 0.9f;

        float scaledWidth = bitmapWidth * scale;

        float scaledHeight = bitmapHeight * scale;

        offsetX = (getImageBounds().width() - scaledWidth) / 2.0f;
        offsetY = (getImageBounds().height() - scaledHeight) / 2.0f;
    }

    @Override
    public int getDuration() {
        return 3;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || image == null || image.isRecycled() || getImageBounds() == null) {
            return;
        }
        float scale = getBitmapScale() * 0.9f;
        getMatrix().reset();

        // The zoom rises linearly toward 3x. If getFrameCount returns 8, each frame adds 0.375:
        // frame 0 gives 0, which is clamped to 0.2, and frame 7 gives 2.625.
        float curScale = 3.0f / getFrameCount() * getFrameIndex();
        if (curScale<0.2f){
            curScale = 0.2f;
        }
        // setScale replaces the reset matrix with a scale pivoted on the bitmap center, so the
        // image grows outward from its middle. The offsets were computed for the unzoomed size, so
        // frames above 1x extend past the centered box.
        getMatrix().setScale(curScale,curScale,image.getWidth()/2,image.getHeight()/2);
        getMatrix().postScale(scale, scale);
        getMatrix().postTranslate(offsetX, offsetY);
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }
}
