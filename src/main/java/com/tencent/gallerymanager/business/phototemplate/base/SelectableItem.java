/*
 * A DrawItem that can be hit-tested, flipped horizontally and locked. computeCorners lists the
 * item's local corners in an order the flip flags swap. hitTestPoints pushes those corners through
 * the item matrix, a counter-rotation and targetMatrix before checking a touch point against their
 * bounding box. onFlip mirrors the matrix around the local center and toggles flippedX, so the
 * corner order stays in step with the mirrored matrix.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.gesture.GestureUtils;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;

/**
 * 可选择的图片条目
 */
public abstract class SelectableItem extends DrawItem {

    /**
     * Scratch buffers reused by every hit test, so hit tests on one item must not run at the same
     * time.
     */
    private final float[] boundsPoints = new float[8];
    private final float[] mappedCorners = new float[8];
    private final float[] pointBuffer = new float[2];
    private final float[] tempCorners = new float[8];
    private final RectF hitRect = new RectF();
    private int borderIndex = 0;
    /**
     * The fill uses the border's RGB at alpha 51 of 255.
     */
    private int borderColor = Color.parseColor("#FF4966FE"),fillColor=Color.argb(51, 73, 102, 254);
    private boolean flippedX;
    private boolean flippedY;
    private boolean locked = false;
    protected StickerInfo templateData;

    public int getBorderIndex() {
        return borderIndex;
    }

    public void setBorderIndex(int borderIndex) {
        this.borderIndex = borderIndex;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Writes four x,y pairs into array (length at least 8) in the order top-left, top-right,
     * bottom-left, bottom-right of the unflipped item; flippedX swaps the x values and flippedY
     * the y values, so for a 200 by 100 item flipped in x the first pair is (200, 0).
     */
    public void computeCorners(@NonNull final float[] array) {
        if (!flippedX) {
            if (!flippedY) {
                //  flipX==false  flipY==false
                array[0] = 0.0f;
                array[1] = 0.0f;
                array[2] = getWidth2();
                array[3] = 0.0f;
                array[4] = 0.0f;
                array[5] = getHeight2();
                array[6] = getWidth2();
                array[7] = getHeight2();
            } else {
                //  flipX==false  flipY==true
                array[0] = 0.0f;
                array[1] = getHeight2();
                array[2] = getWidth2();
                array[3] = getHeight2();
                array[4] = 0.0f;
                array[5] = 0.0f;
                array[6] = getWidth2();
                array[7] = 0.0f;
            }
        } else if (!flippedY) {
            // flipX==true  flipY==false
            array[0] = getWidth2();
            array[1] = 0.0f;
            array[2] = 0.0f;
            array[3] = 0.0f;
            array[4] = getWidth2();
            array[5] = getHeight2();
            array[6] = 0.0f;
            array[7] = getHeight2();
        } else {
            // flipX==true  flipY==true
            array[0] = getWidth2();
            array[1] = getHeight2();
            array[2] = 0.0f;
            array[3] = getHeight2();
            array[4] = getWidth2();
            array[5] = 0.0f;
            array[6] = 0.0f;
            array[7] = 0.0f;
        }
    }

    public void fillCenter(@NonNull PointF pointF) {
        // Local center; multiplying by 1.0F keeps the half for odd sizes, so 201 by 100 gives
        // (100.5, 50).
        pointF.set(getWidth2() * 1.0F / 2.0f, getHeight2() * 1.0F / 2.0f);
    }

    public boolean hitTest(float x, float y) {
        return hitTestPoints(new float[]{x, y});
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isFlippedX() {
        return flippedX;
    }

    @NonNull
    public void setFlippedX(final boolean flipX) {
        this.flippedX = flipX;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    @Override
    public void onFlip(PointF p, final int n) {
        super.onFlip(p, n);
        fillCenter(p);
        // preScale mirrors in the item's own coordinates before the existing transform, so the
        // item flips in place around its center however it has been rotated or moved.
        getMatrix().preScale(-1.0f, 1.0f, p.x, p.y);
        // Keeps computeCorners consistent with the mirrored matrix.
        this.setFlippedX(!this.isFlippedX());
    }

    public float getRotation() {
        return GestureUtils.matrixRotation(matrix);
    }

    public boolean hitTestPoints(@NonNull final float[] array) {
        // Rotates the touch point by minus the item's rotation, maps the corners through the item
        // matrix and then through that counter-rotation followed by targetMatrix, and tests the
        // point against the axis-aligned box of the result.
        final Matrix matrix = new Matrix();
        matrix.setRotate(-this.getRotation());
        matrix.mapPoints(pointBuffer, array);
        matrix.postConcat(targetMatrix);
        this.computeCorners(boundsPoints);
        this.mapPoints(tempCorners, boundsPoints);
        matrix.mapPoints(mappedCorners, tempCorners);
        GestureUtils.computeBounds(hitRect, mappedCorners);
        return hitRect.contains(pointBuffer[0], pointBuffer[1]);
    }


    public void mapPoint(@NonNull final PointF pointF, @NonNull final float[] array, @NonNull final float[] array2) {
        // The result is the item's local center mapped through matrix; array2 is the source and
        // array the destination, each needing at least two entries.
        fillCenter(pointF);
        array2[0] = pointF.x;
        array2[1] = pointF.y;
        mapPoints(array, array2);
        pointF.set(array[0], array[1]);
    }

    protected boolean isLocked() {
        return locked;
    }

    public void mapPoints(@NonNull final float[] array, @NonNull final float[] array2) {
        // array receives the mapped values of array2.
        matrix.mapPoints(array, array2);
    }

    public StickerInfo getTemplateData() {
        return templateData;
    }

    public void onReset() {

    }
}
