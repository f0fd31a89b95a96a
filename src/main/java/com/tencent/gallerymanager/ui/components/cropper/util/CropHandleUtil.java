package com.tencent.gallerymanager.ui.components.cropper.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler.CropHandle;

/**
 * Hit-testing and drag offsets for the crop window handles, all in the same view coordinates.
 */
public class CropHandleUtil {
    /**
     * Returns the offset of the handle's coordinates from the touch coordinates touchX, touchY.
     */
    public static Pair<Float, Float> getHandleDelta(CropHandle handle, float touchX, float touchY, float offsetLeft, float offsetTop, float offsetRight,
                                                    float offsetBottom) {
        // A null handle returns null, not a zero pair, so callers must check before unboxing.
        if (handle == null) return null;

        // Each delta is handle coordinate minus touch coordinate; an axis the handle does not move
        // on stays 0.
        float deltaX = 0;
        float deltaY = 0;
        switch (handle) {
            case TOP_LEFT:
                deltaX = offsetLeft - touchX;
                deltaY = offsetTop - touchY;
                break;
            case TOP_RIGHT:
                deltaX = offsetRight - touchX;
                deltaY = offsetTop - touchY;
                break;
            case BOTTOM_LEFT:
                deltaX = offsetLeft - touchX;
                deltaY = offsetBottom - touchY;
                break;
            case BOTTOM_RIGHT:
                deltaX = offsetRight - touchX;
                deltaY = offsetBottom - touchY;
                break;
            case LEFT:
                deltaX = offsetLeft - touchX;
                deltaY = 0;
                break;
            case TOP:
                deltaX = 0;
                deltaY = offsetTop - touchY;
                break;
            case RIGHT:
                deltaX = offsetRight - touchX;
                deltaY = 0;
                break;
            case BOTTOM:
                deltaX = 0;
                deltaY = offsetBottom - touchY;
                break;
            case CENTER:
                // Example: left 0, right 100, top 0, bottom 50, touch (40, 20) gives centre (50,
                // 25) and delta (10, 5).
                final float  centerX = (offsetRight + offsetLeft) / 2;
                final float centerY = (offsetBottom + offsetTop) / 2;
                deltaX = centerX - touchX;
                deltaY = centerY - touchY;
                break;
            default:
                break;
        }
        return new Pair<>(deltaX, deltaY);
    }

    /**
     * Returns the handle touched at the given point, or null if not touching anything.
     *
     * @param x              the x coordinate of the touch point
     * @param y              the y coordinate of the touch point
     * @param left           left in the image view of the crop window
     * @param top            top in the image view of the crop window
     * @param right          right in the image view of the crop window
     * @param bottom         bottom in the image view of the crop window
     * @param targetRadius   the target radius in pixels
     */
    public static CropHandle getTouchedHandle(float x, float y, float left, float top, float right,
                                               float bottom, float targetRadius) {
        // Order decides overlaps. Corners are tested first, so a point within targetRadius of a
        // corner picks the corner over its edges; if the window is narrower than 2 * targetRadius,
        // the earlier corner in this chain wins. CENTER comes before the edges unless
        // isEdgeTouchPreferred() is true; then edge zones inside the box win and CENTER only takes
        // what remains. Outside every zone the result is null.
        return (isLeftTopCornerTouched(x, y, left, top, targetRadius)) ? CropHandle.TOP_LEFT :
                (isRightTopCornerTouched(x, y, right, top, targetRadius)) ? CropHandle.TOP_RIGHT :
                        (isLeftBottomCornerTouched(x, y, left, bottom, targetRadius)) ? CropHandle.BOTTOM_LEFT :
                                (isRightBottomCornerTouched(x, y, right, bottom, targetRadius)) ? CropHandle.BOTTOM_RIGHT :
                                        (isCenterTouched(x, y, left, top, right, bottom) && !CropOverlayView.isEdgeTouchPreferred()) ? CropHandle.CENTER :
                                                (isMidTopTouched(x, y, left, right, top, targetRadius)) ? CropHandle.TOP :
                                                        (isMidBottomTouched(x, y, left, right, bottom, targetRadius)) ? CropHandle.BOTTOM :
                                                                (isLeftSideTouched(x, y, left, top, bottom, targetRadius)) ? CropHandle.LEFT :
                                                                        (isRightSideTouched(x, y, right, top, bottom, targetRadius)) ? CropHandle.RIGHT :
                                                                                (isCenterTouched(x, y, left, top, right, bottom) && CropOverlayView.isEdgeTouchPreferred()) ? CropHandle.CENTER : null;
    }

    /**
     * The size is fixed at 24 dp regardless of caller; for example, density 3.0 gives 72 px.
     */
    public static float dpToPx(Context context) {
        int dp = 24;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    // Determines if the specified coordinate is close to the left side.
    private static boolean isLeftSideTouched(float x, float y, float left, float top, float bottom, float targetRadius) {
        // Side zones need y strictly between top and bottom, so the corner points themselves fall
        // to the corner tests.
        return Math.abs(x - left) <= targetRadius && y > top && y < bottom;
    }

    // Determines if the specified coordinate is close to the right side.
    private static boolean isRightSideTouched(float x, float y, float right, float top, float bottom, float targetRadius) {
        return Math.abs(x - right) <= targetRadius && y > top && y < bottom;
    }

    // Determines if the specified coordinate is close to the left- bottom corner.
    private static boolean isLeftBottomCornerTouched(float x, float y, float left, float bottom, float targetRadius) {
        // Distance is tested per axis, so each corner zone is a square of side 2 * targetRadius,
        // not a circle.
        return Math.abs(x - left) <= targetRadius && Math.abs(y - bottom) <= targetRadius;
    }

    // Determines if the specified coordinate is close to the right bottom corner.
    private static boolean isRightBottomCornerTouched(float x, float y, float right, float bottom, float targetRadius) {
        return Math.abs(x - right) <= targetRadius && Math.abs(y - bottom) <= targetRadius;
    }

    // Determines if the specified coordinate is close to the left top corner.
    private static boolean isLeftTopCornerTouched(float x, float y, float left, float top, float targetRadius) {
        return Math.abs(x - left) <= targetRadius && Math.abs(y - top) <= targetRadius;
    }

    // Determines if the specified coordinate is close to the right top corner.
    private static boolean isRightTopCornerTouched(float x, float y, float right, float top, float targetRadius) {
        return Math.abs(x - right) <= targetRadius && Math.abs(y - top) <= targetRadius;
    }

    // Determines if the specified coordinate is close to the top side.
    private static boolean isMidTopTouched(float x, float y, float left, float right, float top, float targetRadius) {
        return x > left && x < right && Math.abs(y - top) <= targetRadius;
    }

    // Determines if the specified coordinate is close to the bottom side.
    private static boolean isMidBottomTouched(float x, float y, float left, float right, float bottom, float targetRadius) {
        return x > left && x < right && Math.abs(y - bottom) <= targetRadius;
    }

    // Determines if the specified coordinate is in the target touch zone for moving the shape.
    private static boolean isCenterTouched(float x, float y, float left, float top, float right, float bottom) {
        // Strict inequalities: a point exactly on an edge line is not inside the centre zone.
        return x > left && x < right && y > top && y < bottom;
    }
}
