/*
 * Alternates a centered bitmap between a mirrored and a normal view so that it flips left to
 * right. setBitmap computes offsetX and offsetY so that the image, scaled to 90% of
 * getBitmapScale, sits in the middle of the image bounds. draw mirrors only at frame 0 and draws
 * every other frame unflipped.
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
 * 左右翻转
 */

public class MirrorFlipEffect extends DogeDrawPath {
    private int repeatCount = 2;  //翻转次数
    private float offsetX;
    private float offsetY;
    private int duration = 300;

    public MirrorFlipEffect(Context context, ViewGroup root, DogeStyle style, DrawHost host) {
        super(context, root, style, host);
        setupAnimation(duration, 0, repeatCount);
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

        float scaledWidth = bitmapWidth * scale;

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
        getMatrix().reset();
        if (getFrameIndex() == 0) {
            // setScale(-1, 1) mirrors across x = 0, which puts the bitmap at negative x. Shifting
            // by its unscaled width brings it back into range, so a 400 px wide bitmap maps x 0 to
            // 400 and x 400 to 0.
            getMatrix().setScale(-1, 1);
            getMatrix().postTranslate(image.getWidth(), 0);
        }
        // Because these are post calls, the mirror stays in bitmap pixels, and the fit scale and
        // centering are applied on top in the same way for both frames.
        getMatrix().postScale(scale, scale);
        getMatrix().postTranslate(offsetX, offsetY);
        canvas.drawBitmap(image, getMatrix(), getPaint());
        notifyDrawChanged();
    }
}
