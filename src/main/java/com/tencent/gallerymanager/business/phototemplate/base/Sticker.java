/*
 * Abstract sticker that tracks horizontal and vertical flip state and answers hit tests in its
 * rotated frame. fillBoundPoints gives its four corners in local size units, ordered to reflect
 * the flip flags, and mapPoints carries them through transformMatrix. getRotation reads the angle
 * back from that same matrix, and isPointInside undoes that angle for corners and touch point so a
 * plain rectangle test works. Border, fill and lock values are only stored here.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.model.SensorType;
import com.tencent.gallerymanager.business.phototemplate.util.MatrixUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Sticker extends DrawableItem {
    private boolean flippedHorizontally;
    private boolean flippedVertically;
    protected SensorType imageItem;
    /**
     * Scratch buffers reused by isPointInside: eight floats hold four corners, and centerPoint
     * holds the rotated touch point, not a centre; each call overwrites them.
     */
    private final float[] dstPoints = new float[8];
    private final float[] mappedPoints = new float[8];
    private final float[] centerPoint = new float[2];
    private final float[] srcPoints = new float[8];
    private final RectF bounds = new RectF();
    private int borderWidth = 0;
    private int borderColor = Color.parseColor("#FF4966FE");
    private int fillColor = Color.argb(51, 73, 102, 254);
    private boolean locked = false;

    /**
     * Each value is a distinct single bit, with CENTER as 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
        public static final int BOTTOM = 16;
        public static final int CENTER = 1;
        public static final int LEFT = 4;
        public static final int RIGHT = 8;
        public static final int TOP = 2;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public boolean isFlippedHorizontally() {
        return this.flippedHorizontally;
    }

    @NonNull
    public void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * The pivot is the local centre from getCenter, which overwrites whatever pointF held.
     * preScale mirrors before the existing transform, so the flip is about the sticker's own
     * centre. The flag toggles, so two calls restore the original state.
     */
    @Override // com.tencent.gallerymanager.business.phototemplate.base.DrawableItem
    public void flipHorizontally(PointF pointF, int direction) {
        super.flipHorizontally(pointF, direction);
        getCenter(pointF);
        getMatrix().preScale(-1.0f, 1.0f, pointF.x, pointF.y);
        setFlippedHorizontally(!isFlippedHorizontally());
    }

    public boolean containsPoint(float x, float y) {
        return isPointInside(new float[]{x, y});
    }

    /**
     * Rotates the touch point by minus the sticker's rotation, maps the local corners through
     * transformMatrix and then through that rotation followed by displayMatrix, takes their
     * bounding box and tests the rotated point against it.
     */
    public boolean isPointInside(@NonNull float[] point) {
        Matrix matrix = new Matrix();
        matrix.setRotate(-getRotation());
        matrix.mapPoints(this.centerPoint, point);
        matrix.postConcat(this.displayMatrix);
        fillBoundPoints(this.dstPoints);
        mapPoints(this.srcPoints, this.dstPoints);
        matrix.mapPoints(this.mappedPoints, this.srcPoints);
        MatrixUtil.computeBounds(this.bounds, this.mappedPoints);
        RectF rectF = this.bounds;
        float[] center = this.centerPoint;
        return rectF.contains(center[0], center[1]);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    /**
     * Writes x,y pairs for top-left, top-right, bottom-left and bottom-right, swapping x for a
     * horizontal flip and y for a vertical one. For a 100 by 50 sticker flipped horizontally this
     * gives 100,0 0,0 100,50 0,50. The array needs at least eight slots.
     */
    public void fillBoundPoints(@NonNull float[] points) {
        if (!this.flippedHorizontally) {
            if (!this.flippedVertically) {
                points[0] = 0.0f;
                points[1] = 0.0f;
                points[2] = getWidth2();
                points[3] = 0.0f;
                points[4] = 0.0f;
                points[5] = getHeight2();
                points[6] = getWidth2();
                points[7] = getHeight2();
                return;
            }
            points[0] = 0.0f;
            points[1] = getHeight2();
            points[2] = getWidth2();
            points[3] = getHeight2();
            points[4] = 0.0f;
            points[5] = 0.0f;
            points[6] = getWidth2();
            points[7] = 0.0f;
        } else if (!this.flippedVertically) {
            points[0] = getWidth2();
            points[1] = 0.0f;
            points[2] = 0.0f;
            points[3] = 0.0f;
            points[4] = getWidth2();
            points[5] = getHeight2();
            points[6] = 0.0f;
            points[7] = getHeight2();
        } else {
            points[0] = getWidth2();
            points[1] = getHeight2();
            points[2] = 0.0f;
            points[3] = getHeight2();
            points[4] = getWidth2();
            points[5] = 0.0f;
            points[6] = 0.0f;
            points[7] = 0.0f;
        }
    }

    /**
     * Centre in local, untransformed units: a 100 by 50 sticker gives (50, 25).
     */
    public void getCenter(@NonNull PointF pointF) {
        pointF.set(getWidth2() * 1.0f / 2.0f, getHeight2() * 1.0f / 2.0f);
    }

    public float getRotation() {
        return MatrixUtil.getRotation(this.transformMatrix);
    }

    public int getFillColor() {
        return this.fillColor;
    }

    /**
     * Maps the local centre through transformMatrix and writes the result back into pointF. For
     * example, a 100 by 50 sticker translated by (10, 20) yields (60, 45); src and dst need at
     * least two slots.
     */
    public void mapCenterWithMatrix(@NonNull PointF pointF, @NonNull float[] dst, @NonNull float[] src) {
        getCenter(pointF);
        src[0] = pointF.x;
        src[1] = pointF.y;
        mapPoints(dst, src);
        pointF.set(dst[0], dst[1]);
    }

    public void mapPoints(@NonNull float[] dst, @NonNull float[] src) {
        this.transformMatrix.mapPoints(dst, src);
    }

    protected boolean isLocked() {
        return this.locked;
    }

    public SensorType getImageItem() {
        return this.imageItem;
    }

    public void onReset() {
    }
}
