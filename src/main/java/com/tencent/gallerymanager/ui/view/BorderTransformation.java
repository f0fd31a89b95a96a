package com.tencent.gallerymanager.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that draws a border of the given colour and width (dp) around the picture.
 */
public class BorderTransformation extends BitmapTransformation {
    private static final String ID = "com.tencent.gallerymanager.ui.view.BorderTransformation";
    private final int color;
    private final float widthDp;

    public BorderTransformation(int color, float widthDp) {
        this.color = color;
        this.widthDp = widthDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        float width = widthDp * android.content.res.Resources.getSystem().getDisplayMetrics().density;
        paint.setStrokeWidth(width);
        canvas.drawRect(width / 2, width / 2, result.getWidth() - width / 2, result.getHeight() - width / 2, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderTransformation && ((BorderTransformation) o).color == color
                && ((BorderTransformation) o).widthDp == widthDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + color * 17 + Float.floatToIntBits(widthDp);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + color + widthDp).getBytes(Charset.forName("UTF-8")));
    }
}
