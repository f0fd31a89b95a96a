package com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.util.CropMath;

/**
 * The four edges of the crop window. Each holds its coordinate (x for LEFT and RIGHT, y for TOP
 * and BOTTOM) in the crop view's pixels; there is one crop window at a time.
 */
public enum CropEdge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /** The crop window is never made narrower or lower than this. */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public float getCoordinate() {
        return coordinate;
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }

    /**
     * Moves this edge to the touch point, snapping to the image within imageSnapRadius and keeping
     * the minimum size (in both directions for the given aspect ratio).
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float imageSnapRadius, float aspectRatio) {
        switch (this) {
            case LEFT:
                coordinate = adjustLeft(x, imageRect, imageSnapRadius, aspectRatio);
                break;
            case TOP:
                coordinate = adjustTop(y, imageRect, imageSnapRadius, aspectRatio);
                break;
            case RIGHT:
                coordinate = adjustRight(x, imageRect, imageSnapRadius, aspectRatio);
                break;
            default:
                coordinate = adjustBottom(y, imageRect, imageSnapRadius, aspectRatio);
                break;
        }
    }

    /** Puts this edge where the other three and the aspect ratio say. */
    public void adjustCoordinate(float aspectRatio) {
        float left = LEFT.getCoordinate(), top = TOP.getCoordinate();
        float right = RIGHT.getCoordinate(), bottom = BOTTOM.getCoordinate();
        switch (this) {
            case LEFT:
                coordinate = CropMath.reverseMapOffset(top, right, bottom, aspectRatio);
                break;
            case TOP:
                coordinate = CropMath.inverseMapPosition(left, right, bottom, aspectRatio);
                break;
            case RIGHT:
                coordinate = CropMath.mapForward(left, top, bottom, aspectRatio);
                break;
            default:
                coordinate = CropMath.scaleOffset(left, top, right, aspectRatio);
                break;
        }
    }

    /**
     * Whether snapping the given edge to the image and then moving this edge to keep the aspect
     * ratio would take the window outside the image.
     */
    public boolean isNewRectangleOutOfBounds(CropEdge edge, Rect imageRect, float aspectRatio) {
        float offset = edge.snapOffset(imageRect);
        float left = LEFT.getCoordinate(), top = TOP.getCoordinate();
        float right = RIGHT.getCoordinate(), bottom = BOTTOM.getCoordinate();
        switch (this) {
            case LEFT:
            case RIGHT:
                if (edge == TOP) {
                    top = imageRect.top;
                    bottom -= offset;
                } else if (edge == BOTTOM) {
                    bottom = imageRect.bottom;
                    top -= offset;
                } else {
                    return true;
                }
                if (this == LEFT) {
                    left = CropMath.reverseMapOffset(top, right, bottom, aspectRatio);
                } else {
                    right = CropMath.mapForward(left, top, bottom, aspectRatio);
                }
                break;
            default:
                if (edge == LEFT) {
                    left = imageRect.left;
                    right -= offset;
                } else if (edge == RIGHT) {
                    right = imageRect.right;
                    left -= offset;
                } else {
                    return true;
                }
                if (this == TOP) {
                    top = CropMath.inverseMapPosition(left, right, bottom, aspectRatio);
                } else {
                    bottom = CropMath.scaleOffset(left, top, right, aspectRatio);
                }
                break;
        }
        return top < imageRect.top || left < imageRect.left || bottom > imageRect.bottom || right > imageRect.right;
    }

    /** Moves this edge onto the image's matching side; returns how far it moved. */
    public float snapToRect(Rect imageRect) {
        float old = coordinate;
        coordinate = sideOf(imageRect);
        return coordinate - old;
    }

    /** How far snapToRect would move this edge. */
    public float snapOffset(Rect imageRect) {
        return sideOf(imageRect) - coordinate;
    }

    private float sideOf(Rect imageRect) {
        switch (this) {
            case LEFT:
                return imageRect.left;
            case TOP:
                return imageRect.top;
            case RIGHT:
                return imageRect.right;
            default:
                return imageRect.bottom;
        }
    }

    /** Whether this edge is closer than margin to (or beyond) the image's matching side. */
    public boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
            case LEFT:
                return coordinate - rect.left < margin;
            case TOP:
                return coordinate - rect.top < margin;
            case RIGHT:
                return rect.right - coordinate < margin;
            default:
                return rect.bottom - coordinate < margin;
        }
    }

    private static float adjustLeft(float x, Rect imageRect, float snapRadius, float aspectRatio) {
        if (x - imageRect.left < snapRadius) {
            return imageRect.left;
        }
        float right = RIGHT.getCoordinate();
        float limit = Math.min(right - MIN_CROP_LENGTH_PX, right - MIN_CROP_LENGTH_PX * aspectRatio);
        return Math.min(x, limit);
    }

    private static float adjustRight(float x, Rect imageRect, float snapRadius, float aspectRatio) {
        if (imageRect.right - x < snapRadius) {
            return imageRect.right;
        }
        float left = LEFT.getCoordinate();
        float limit = Math.max(left + MIN_CROP_LENGTH_PX, left + MIN_CROP_LENGTH_PX * aspectRatio);
        return Math.max(x, limit);
    }

    private static float adjustTop(float y, Rect imageRect, float snapRadius, float aspectRatio) {
        if (y - imageRect.top < snapRadius) {
            return imageRect.top;
        }
        float bottom = BOTTOM.getCoordinate();
        float limit = Math.min(bottom - MIN_CROP_LENGTH_PX, bottom - MIN_CROP_LENGTH_PX / aspectRatio);
        return Math.min(y, limit);
    }

    private static float adjustBottom(float y, Rect imageRect, float snapRadius, float aspectRatio) {
        if (imageRect.bottom - y < snapRadius) {
            return imageRect.bottom;
        }
        float top = TOP.getCoordinate();
        float limit = Math.max(top + MIN_CROP_LENGTH_PX, top + MIN_CROP_LENGTH_PX / aspectRatio);
        return Math.max(y, limit);
    }
}
