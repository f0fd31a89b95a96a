/*
 * Builds a drawable item that forwards panel touch callbacks to an optional delegate and draws its
 * whole bitmap through its transform matrix. Its size comes from the bitmap, and its x/y accessors
 * read and write the inherited pivot fields. It also exposes the index given at construction.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.base.PanelState;
import com.tencent.gallerymanager.business.phototemplate.touch.PanelTouchListener;

public class CallbackItem extends DrawItem implements PanelTouchListener {
    private int index;
    /**
     * May be null, in which case each touch callback does nothing.
     */
    private PanelTouchListener listener;

    public CallbackItem(int index, PanelTouchListener panelTouchListener) {
        this.index = index;
        this.listener = panelTouchListener;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public void onTouchDown(PanelState panelState, MotionEvent motionEvent) {
        if (this.listener != null) {
            this.listener.onTouchDown(panelState, motionEvent);
        }
    }

    @Override
    public void onTouchMove(PanelState panelState, MotionEvent motionEvent) {
        if (this.listener != null) {
            this.listener.onTouchMove(panelState, motionEvent);
        }
    }

    @Override
    public void onTouchUp(PanelState panelState, MotionEvent motionEvent) {
        if (this.listener != null) {
            this.listener.onTouchUp(panelState, motionEvent);
        }
    }

    /**
     * save/restore keeps the concatenated matrix from leaking into later draws on the same canvas.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(getMatrix());
        // Draws at the bitmap's natural size from the origin, so position, rotation and scale come
        // only from the matrix.
        canvas.drawBitmap(getBitmap(), 0.0f, 0.0f, null);
        canvas.restore();
    }

    @Override
    public int getWidth2() {
        return getBitmap().getWidth();
    }

    @Override
    public int getHeight2() {
        return getBitmap().getHeight();
    }

    /**
     * Reports the pivot rather than a value derived from the matrix, so setX/setY change only the
     * pivot field and leave the matrix as it is.
     */
    public float getX() {
        return this.pivotX;
    }

    public float getY() {
        return this.pivotY;
    }

    public void setX(float f) {
        this.pivotX = f;
    }

    public void setY(float f) {
        this.pivotY = f;
    }
}
