// Stand-in for the AMS music widget library's drawing helpers (com.tencent.ams.music.widget.BitmapUtils): dp to px, point-in-rect, rounded gradient.
package com.tencent.ams.music.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

class BitmapUtils {
    static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static boolean isInRect(float x, float y, RectF rect) {
        return rect != null && rect.contains(x, y);
    }

    static GradientDrawable createGradientDrawable(int startColor, int endColor, int strokeWidth, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setStroke(strokeWidth, startColor);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
