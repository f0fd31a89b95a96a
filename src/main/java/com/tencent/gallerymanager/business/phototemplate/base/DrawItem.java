/*
 * Base for an image placed on a panel: it holds the bitmap, its bounds and a working matrix that
 * translate, rotate and scale change in place, while subclasses supply the size and the drawing.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * 画贴图抽象类
 */
public abstract class DrawItem {
    /**
     * getMatrix returns this live instance, so changes made through it move the item.
     */
    protected final Matrix matrix = new Matrix();
    protected Matrix targetMatrix = new Matrix();
    protected float pivotX;
    protected float pivotY;
    protected Rect bounds = new Rect();
    protected Rect clipBounds = new Rect();
    protected Bitmap bitmap;

    public DrawItem() {
    }


    public abstract int getWidth2();

    public abstract int getHeight2();

    public abstract void onDraw(@NonNull final Canvas p0, Paint paint);

    @NonNull
    public Bitmap getBitmap() {
        return bitmap;
    }

    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    public Matrix getTargetMatrix() {
        return targetMatrix;
    }

    public void translate(float deltaX, float deltaY) {
        // Post-operations apply after the existing transform, in panel coordinates, as do rotate
        // and scale below.
        matrix.postTranslate(deltaX, deltaY);
    }

    public void rotate(PointF pointF, float deltaAngle) {
        matrix.postRotate(deltaAngle, pointF.x, pointF.y);
    }

    public void setBitmap(@NonNull final Bitmap bitmap) {
        // bounds tracks the pixel size of the bitmap most recently set.
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.bitmap = bitmap;
    }

    public void setTargetMatrix(Matrix matrix) {
        // Copies the values, so later changes to the argument do not affect this item.
        targetMatrix.set(matrix);
    }

    public void scale(final PointF p, float scale) {
        matrix.postScale(scale, scale, p.x, p.y);
    }

    public void onFlip(PointF p, final int n) {

    }

}
