/*
 * Corner handle drawn from a bitmap that forwards touch down, move and up events to the
 * IconEventListener given at construction, doing nothing when that listener is null. Its size is
 * the bitmap's pixel size, and it draws through its own matrix. It also exposes the inherited x
 * and y offsets through getters and setters.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.base.DrawableItem;
import com.tencent.gallerymanager.business.phototemplate.base.TemplateLayer;
import com.tencent.gallerymanager.business.phototemplate.event.IconEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StickerIcon extends DrawableItem implements IconEventListener {
    private IconEventListener listener;
    private int position;

    /**
     * Codes for the four corners a handle can sit at; the constructor stores one in position.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface Position {
        public static final int LEFT_BOTTOM = 2;
        public static final int LEFT_TOP = 0;
        public static final int RIGHT_BOTOM = 3;
        public static final int RIGHT_TOP = 1;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Reads the field once into a local before the null check; the move and up handlers follow the
     * same pattern.
     */
    @Override // com.tencent.gallerymanager.business.phototemplate.event.IconEventListener
    public void onTouchDown(TemplateLayer layer, MotionEvent motionEvent) {
        IconEventListener listener = this.listener;
        if (listener != null) {
            listener.onTouchDown(layer, motionEvent);
        }
    }

    @Override // com.tencent.gallerymanager.business.phototemplate.event.IconEventListener
    public void onTouchMove(TemplateLayer layer, MotionEvent motionEvent) {
        IconEventListener listener = this.listener;
        if (listener != null) {
            listener.onTouchMove(layer, motionEvent);
        }
    }

    @Override // com.tencent.gallerymanager.business.phototemplate.event.IconEventListener
    public void onTouchUp(TemplateLayer layer, MotionEvent motionEvent) {
        IconEventListener listener = this.listener;
        if (listener != null) {
            listener.onTouchUp(layer, motionEvent);
        }
    }

    public StickerIcon(int position, IconEventListener listener) {
        this.position = position;
        this.listener = listener;
    }

    /**
     * The icon's matrix applies only between save and restore, so later drawing on the canvas is
     * unaffected. The given paint is not used, and the bitmap is drawn at its local origin.
     */
    @Override // com.tencent.gallerymanager.business.phototemplate.base.DrawableItem
    public void draw(@NonNull Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawBitmap(getBitmap(), 0.0f, 0.0f, null);
        canvas.restore();
    }

    /**
     * Both size getters read the current bitmap on each call, so replacing the bitmap changes the
     * reported size.
     */
    @Override // com.tencent.gallerymanager.business.phototemplate.base.DrawableItem
    public int getHeight2() {
        return getBitmap().getHeight();
    }

    @Override // com.tencent.gallerymanager.business.phototemplate.base.DrawableItem
    public int getWidth2() {
        return getBitmap().getWidth();
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
