/*
 * Slides a bitmap from right to left across the image bounds in equal steps, one step per frame.
 * setBitmap stores only offsetY, which centers the image vertically at 90% of getBitmapScale. The
 * horizontal position is recomputed on every draw from getFrameIndex and the current bounds width.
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
 * 横向滑动动画
 */

public class SlideTileEffect extends DogeDrawPath {
    private int stripCount = 8;  //滑块数量
    private float offsetY;
    private int duration = 100;

    public SlideTileEffect(Context context, ViewGroup root, DogeStyle style, DrawHost host) {
        super(context, root, style, host);
        setupAnimation(duration, 0, stripCount);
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

        float scaledHeight = bitmapHeight * scale;

        float minW = getImageBounds().width();

        float scaledWidth = bitmapWidth * scale;

        offsetY = (getImageBounds().height() - scaledHeight) / 2.0f;
    }

    @Override
    public int getDuration() {
        return 4;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || image == null || image.isRecycled() || getImageBounds() == null) {
            return;
        }
        float scale = getBitmapScale() * 0.9f;
        getMatrix().reset();

        float bitmapWidth = image.getWidth();
        int localWidth = getImageBounds().width();
        // At frame 0 the image's left edge sits where a centered image's right edge would be.
        // localWidth / 2 is integer division.
        float startX = localWidth/2 + bitmapWidth*scale/2;
       // Each frame moves the image two strips to the left. With localWidth 1000 and a scaled
       // width of 700, startX is 850 and strip is 100, so frame k draws at 850 - 200k: frame 4 is
       // at 50 and frame 7 is at -550.
       float strip = bitmapWidth*scale/(stripCount-1);
        getMatrix().postScale(scale, scale);
        getMatrix().postTranslate(startX-2*strip* getFrameIndex(), offsetY);
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }
}
