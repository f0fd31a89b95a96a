/*
 * A Glide bitmap transformation that centre-crops to the requested size and cuts each corner with
 * its own radius, leaving the cut-away area transparent. The constructor clamps negative radii to
 * zero. roundBitmap takes the crop to ARGB_8888 if needed and paints it through a BitmapShader
 * along a rounded path onto a pooled bitmap, returning a converted copy to the pool. Cache
 * identity covers all four radii: updateDiskCacheKey hashes a fixed class string plus the radii,
 * and equals compares the radii one by one.
 */
package com.tencent.gallerymanager.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedTransformation extends BitmapTransformation {
    private static final byte[] CACHE_KEY_BYTES =
            "com.tencent.gallerymanager.glide.RoundedTransformation".getBytes(Key.CHARSET);
    private final int bottomLeftRadius;
    private final int bottomRightRadius;
    private final int topLeftRadius;
    private final int topRightRadius;

    public RoundedTransformation(Context context, int topLeft, int bottomLeft, int topRight, int bottomRight) {
        if (topLeft < 0) {
            this.topLeftRadius = 0;
        } else {
            this.topLeftRadius = topLeft;
        }
        if (bottomLeft < 0) {
            this.bottomLeftRadius = 0;
        } else {
            this.bottomLeftRadius = bottomLeft;
        }
        if (topRight < 0) {
            this.topRightRadius = 0;
        } else {
            this.topRightRadius = topRight;
        }
        if (bottomRight < 0) {
            this.bottomRightRadius = 0;
        } else {
            this.bottomRightRadius = bottomRight;
        }
    }

    /**
     * Detaches the canvas from the result bitmap once drawing is done.
     */
    private void releaseCanvas(Canvas canvas) {
        canvas.setBitmap(null);
    }

    /**
     * Returns the input itself when it is already ARGB_8888; otherwise draws it into a pooled
     * ARGB_8888 bitmap of the same size.
     */
    private Bitmap toArgb8888(@NonNull BitmapPool pool, @NonNull Bitmap bitmap) {
        if (Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap;
        }
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0.0F, 0.0F, null);
        return result;
    }

    private void setAlphaSafely(Bitmap bitmap, boolean hasAlpha) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) && (bitmap != null)) {
            bitmap.setHasAlpha(hasAlpha);
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY_BYTES);
        // Sixteen bytes hold the four 4-byte radii in the order top-left, bottom-left, top-right,
        // bottom-right, so radii 8,0,0,8 and 0,8,8,0 give different keys.
        byte[] data = ByteBuffer.allocate(16).putInt(this.topLeftRadius).putInt(this.bottomLeftRadius).putInt(this.topRightRadius).putInt(this.bottomRightRadius).array();
        messageDigest.update(data);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object other) {
        boolean resultFlag = false;
        if ((other instanceof RoundedTransformation)) {
            RoundedTransformation transformation = (RoundedTransformation) other;
            // Glide compares transformations in memory-cache keys with equals, so it must match
            // the radii hashed into the disk key.
            if ((transformation.topLeftRadius == this.topLeftRadius) && (transformation.bottomLeftRadius == this.bottomLeftRadius) && (transformation.topRightRadius == this.topRightRadius) && (transformation.bottomRightRadius == this.bottomRightRadius)) {
                resultFlag = true;
            } else {
                resultFlag = false;
            }
        }
        return resultFlag;
    }

    public Bitmap roundBitmap(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, bitmap, outWidth, outHeight);
        Bitmap source = toArgb8888(pool, cropped);
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        setAlphaSafely(result, true);
        Shader.TileMode tileMode;
        // CLAMP on both axes; the source is already the output size, so the shader only repeats
        // edge pixels beyond it.
        BitmapShader shader = new BitmapShader(source, tileMode = Shader.TileMode.CLAMP, tileMode);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        float width = result.getWidth();
        float height = result.getHeight();
        Canvas canvas = new Canvas(result);
        // Clears the whole bitmap so anything outside the path stays transparent.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Outline clockwise from the top-left, rounding each corner with a positive radius
        Path path = new Path();
        // Each arc's bounding box is a square of side 2r at its corner; e.g. width 200 and
        // topRight 20 give the box (160, 0, 200, 40), swept from -90 to 0 degrees.
        path.moveTo(this.topLeftRadius, 0.0F);
        path.lineTo(width - this.topRightRadius, 0.0F);
        if (this.topRightRadius > 0) {
            path.arcTo(new RectF(width - this.topRightRadius * 2, 0.0F, width, this.topRightRadius * 2), -90.0F, 90.0F);
        } else {
            path.lineTo(width, 0.0F);
        }
        path.lineTo(width, height - this.bottomRightRadius);
        if (this.bottomRightRadius > 0) {
            path.arcTo(new RectF(width - this.bottomRightRadius * 2, height - this.bottomRightRadius * 2, width, height), 0.0F, 90.0F);
        } else {
            path.lineTo(width, height);
        }
        path.lineTo(this.bottomLeftRadius, height);
        if (this.bottomLeftRadius > 0) {
            path.arcTo(new RectF(0.0F, height - this.bottomLeftRadius * 2, this.bottomLeftRadius * 2, height), 90.0F, 90.0F);
        } else {
            path.lineTo(0.0F, height);
        }
        path.lineTo(0.0F, this.topLeftRadius);
        if (this.topLeftRadius > 0) {
            path.arcTo(new RectF(0.0F, 0.0F, this.topLeftRadius * 2, this.topLeftRadius * 2), 180.0F, 90.0F);
        } else {
            path.lineTo(0.0F, 0.0F);
        }
        canvas.drawPath(path, paint);
        releaseCanvas(canvas);
        // A converted ARGB copy came from the pool and is handed back; the caller's own bitmap is
        // never put there.
        if (!source.equals(bitmap)) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Sums the radii, so (10,0,0,0) and (0,10,0,0) share a hash code while equals still tells
        // them apart.
        return 1880703472 + this.topLeftRadius + this.bottomLeftRadius + this.topRightRadius + this.bottomRightRadius;
    }
}
