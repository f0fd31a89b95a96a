/*
 * Turns a view's locally visible rectangle into a whole-number percentage of its measured size,
 * and separately checks whether the view, its window and its ancestors report it as shown.
 * getVisiblePercent asks the view for its visible rect, rules out rects wholly outside the view,
 * then tests one clipped edge in the order top, bottom, left, right; the first match decides, so a
 * view clipped on two edges is measured by one edge only. The single Rect field is overwritten by
 * every call on the same instance.
 */
package com.tencent.ep.vipui.impl.view.exposure;

import android.graphics.Rect;
import android.view.View;

public class ExposureCalculator {

    /**
     * Reused by every getVisiblePercent call so that no Rect is allocated per check; it holds the
     * result of the last call.
     */
    private final Rect visibleRect = new Rect();

    private boolean isLeftPartial(Rect rect) {
        return rect.left > 0;
    }

    private boolean isBottomPartial(Rect rect, int measuredHeight) {
        return rect.bottom > 0 && rect.bottom < measuredHeight;
    }

    private boolean isTopPartial(Rect rect) {
        return rect.top > 0;
    }

    private boolean isRightPartial(Rect rect, int measuredWidth) {
        return rect.right > 0 && rect.right < measuredWidth;

    }

    /**
     * The rect is in the view's own coordinates, so a rect lying entirely at or past the width, or
     * entirely at or before zero, has no horizontal overlap with the view.
     */
    private boolean isHorizontallyOutside(Rect rect, int measuredWidth) {
        return (rect.left >= measuredWidth && rect.right > measuredWidth)
                || (rect.left < 0 && rect.right <= 0);
    }

    private boolean isVerticallyOutside(Rect rect, int measuredHeight) {
        return (rect.top >= measuredHeight && rect.bottom > measuredHeight)
                || (rect.top < 0 && rect.bottom <= 0);
    }

    /**
     * Returns 0 for a null view or one with zero measured width or height, and 0 when the rect
     * lies outside either axis. Example: height 200, rect.top 50 gives (200 - 50) * 100 / 200 =
     * 75; bottom 120 of 200 gives 60. Integer division truncates, so height 300 with top 1 gives
     * 99.
     */
    public int getVisiblePercent(View v) {
        int result = 0;
        if (v == null) {
            return 0;
        }

        int measuredHeight = v.getMeasuredHeight();
        int measuredWidth = v.getMeasuredWidth();

        if (measuredHeight > 0 && measuredWidth > 0) {
            Rect rect = visibleRect;
            try {
                // getLocalVisibleRect fills the shared rect; any throwable from it makes the
                // result 0.
                v.getLocalVisibleRect(rect);
            } catch (Throwable th) {
                th.getLocalizedMessage();
                return 0;
            }

            if (isHorizontallyOutside(rect, measuredWidth)) {
                // Horizontally outside
            } else if (isVerticallyOutside(rect, measuredHeight)) {
                // Vertically outside
            } else if (isTopPartial(rect)) {
                // Top is partial
                result = (measuredHeight - rect.top) * 100 / measuredHeight;
            } else if (isBottomPartial(rect, measuredHeight)) {
                // Bottom is partial
                result = rect.bottom * 100 / measuredHeight;
            } else if (isLeftPartial(rect)) {
                // Left is partial
                result = (measuredWidth - rect.left) * 100 / measuredWidth;
            } else if (isRightPartial(rect, measuredWidth)) {
                // Right is partial
                result = (rect.right) * 100 / measuredWidth;
            } else {
                // No edge is clipped, so the whole view counts as visible.
                result = 100;
            }
        }

        return result;
    }

    /**
     * Returns true only when the window visibility and the view's own visibility are both VISIBLE
     * and isShown, which also checks the ancestors, is true; a throwable from any of these calls
     * gives false.
     */
    public boolean isViewShown(View view) {
        if (view == null) {
            return false;
        }
        try {
            if (view.getWindowVisibility() != View.VISIBLE) {
                return false;
            }
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }

            if (view.isShown()) {
                return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }
}
