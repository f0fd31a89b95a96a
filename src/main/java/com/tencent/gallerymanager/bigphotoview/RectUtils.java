/*
 * Static geometry helpers for the tiled big-photo viewer. They cover null and empty checks,
 * containment between int and float rects, clamping and centring a float rect within int bounds,
 * and linear interpolation between rects. The tile math maps a rect to sampled coordinates,
 * computes a tile's pixel rect, picks the tile size from the display size and rounds a sampling
 * factor to a power of two. Only getMaxTileSize touches outside state, by reading display metrics.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import common.foundation.platform.app.base.context.AppContextHolder;

class RectUtils {

    public static boolean isNullOrEmptyRect(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    public static boolean isNullOrEmptyRectF(RectF rect) {
        return rect == null || rect.isEmpty();
    }

    public static boolean rectFContainsRect(RectF rectf, Rect r) {
        return rectf.contains(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Each float edge is rounded to the nearest int, so a float rect overhanging by less than half
     * a pixel still counts as contained.
     */
    public static boolean rectContainsRectF(Rect r, RectF f) {
        return r.contains(Math.round(f.left), Math.round(f.top), Math.round(f.right),
                Math.round(f.bottom));
    }

    /**
     * Each axis is handled on its own. A shorter rect is centred, and a longer one is shifted so
     * no gap shows at an edge. Example: max 0..1000, r 50..1550; r is taller and its top is below
     * max.top, so it moves up 50 to 0..1500. One edge per axis is enough, since r is at least as
     * long as max.
     */
    public static void clampInside(RectF r, Rect max) {
        if (r.height() < max.height()) {
            centerVertically(r, max);
        } else if (r.top > max.top) {
            r.offset(0f, max.top - r.top);
        } else if (r.bottom < max.bottom) {
            r.offset(0f, max.bottom - r.bottom);
        }

        if (r.width() < max.width()) {
            centerHorizontally(r, max);
        } else if (r.left > max.left) {
            r.offset(max.left - r.left, 0f);
        } else if (r.right < max.right) {
            r.offset(max.right - r.right, 0f);
        }
    }

    public static void centerVertically(RectF rect, Rect bounds) {
        rect.offset(0.0F, bounds.exactCenterY() - rect.centerY());
    }

    public static boolean inRange(float n, float min, float max) {
        // Both bounds are inclusive.
        return n >= min && n <= max;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static Rect roundToRect(RectF rect) {
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    public static int floorToInt(float f) {
        return (int) Math.floor(f);
    }

    public static int ceilToInt(float f) {
        return (int) Math.ceil(f);
    }

    @SuppressWarnings("ConstantConditions")
    public static <T> T requireNonNullValue(T object) {
        // Throws a bare NullPointerException with no message.
        if (object == null) throw new NullPointerException();
        return object;
    }

    public static void centerOn(RectF rect, Rect other){
        rect.offset(other.exactCenterX() - rect.centerX(), other.exactCenterY() - rect.centerY());
    }

    public static void centerHorizontally(RectF rect, Rect bounds) {
        rect.offset(bounds.exactCenterX() - rect.centerX(), 0.0F);
    }

    /**
     * Fraction 0 gives start and 1 gives end; values outside 0..1 extrapolate. Example: 0.5
     * between left 0 and left 100 gives 50. result is overwritten and returned, so a caller can
     * reuse one RectF.
     */
    public static RectF interpolateRect(float fraction, RectF start, RectF end, RectF result) {
        float left = start.left + (end.left - start.left) * fraction;
        float top = start.top + (end.top - start.top) * fraction;
        float right = start.right + (end.right - start.right) * fraction;
        float bottom = start.bottom + (end.bottom - start.bottom) * fraction;

        result.set(left, top, right, bottom);
        return result;
    }

    private static boolean isLargeScreen(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // A display counts as large when either dimension is over 2048 pixels.
        return dm.heightPixels > 2048 || dm.widthPixels > 2048;
    }

    /**
     * Every edge is inclusive, unlike Rect.contains, which leaves out right and bottom. An
     * inverted rect contains nothing.
     */
    public static boolean containsPoint(Rect rect, int x, int y) {
        if (rect.left <= rect.right && rect.top <= rect.bottom) {
            return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
        }

        return false;
    }

    /**
     * Each edge is divided by sampling and floored. Right and bottom lose 0.5 first, so an edge on
     * a sample boundary is not counted into the next sample. Example at sampling 2: 10, 0, 100,
     * 60.5 gives 5, 0, 49, 30. Only left and top are clamped at 0.
     */
    public static Rect toSampledRect(RectF rectF, float sampling) {
        int left = RectUtils.floorToInt(rectF.left / sampling);
        int top = RectUtils.floorToInt(rectF.top / sampling);
        int right =  RectUtils.floorToInt( (rectF.right - 0.5f ) / sampling);
        int bottom = RectUtils.floorToInt( (rectF.bottom - 0.5f) / sampling);

        return new Rect(
                left >= 0 ? left : 0,
                top >= 0 ? top : 0,
                right,
                bottom
        );
    }

    /**
     * Tiles are square with side tileWidth, offset by left and top. The near edges are floored and
     * the far edges ceiled, so neighbouring tiles meet or overlap and never leave a gap. Example
     * with tileWidth 100.5: col 0 spans 0..101 and col 1 spans 100..201.
     */
    public static Rect getTileRect(int col, int row, float tileWidth, int left, int top) {
        Rect rect = new Rect();

        rect.left = RectUtils.floorToInt(col * tileWidth + left);
        rect.top = RectUtils.floorToInt(row * tileWidth + top);
        rect.right = RectUtils.ceilToInt((col + 1) * tileWidth + left);
        rect.bottom = RectUtils.ceilToInt((row + 1) * tileWidth + top);
        return rect;
    }

    public static int getMaxTileSize() {
        // 1024 on large displays, 512 otherwise, judged from the application context.
        return isLargeScreen(AppContextHolder.appContext) ? 1024 : 512;
    }

    // picks the power of two nearest to the given sampling factor
    public static int calculateInSampleSize(float sampling) {
        // Any factor at or below 1, including zero and negatives, gives 1.
        if (sampling <= 1) return 1;

        int sampleSize = 1;
        // The loop doubles until sampleSize exceeds sampling, so that smaller <= sampling <
        // sampleSize. Example: 2.5 gives 4 and 2, and 1.5 > 0.5 picks 2. A tie goes to the larger:
        // 3 gives 4 and 2, and 1 > 1 is false, so 4.
        while (sampling >= sampleSize) {
            sampleSize <<= 1;
        }

        int smaller = sampleSize >> 1;
        return (sampleSize - sampling) > (sampling - smaller) ? smaller : sampleSize;
    }
}
