/*
 * An image view that draws a BitmapDrawable centered, rotated by the degrees set with setRotate,
 * and scaled uniformly to fit the view. Other drawable types use the default drawing, and a
 * missing drawable or a null or recycled bitmap draws nothing.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RotateImageView extends AppCompatImageView {
    private Matrix rotationMatrix = new Matrix();
    private int rotation = 0;


    public RotateImageView(@NonNull Context context) {
        super(context);
    }

    public RotateImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reuses one matrix, reset on each call: translate the bitmap to the view center, rotate about
     * that center, then scale uniformly about it. When rotation is not a multiple of 180, width
     * and height swap for the fit. For example, a 400x200 bitmap in a 400x300 view gets min(1,
     * 1.5) = 1 at 0 degrees and min(2, 0.75) = 0.75 at 90 degrees. Any angle that is not a
     * multiple of 180, such as 45, also uses the swapped sizes.
     */
    private Matrix computeFitMatrix(Bitmap bitmap) {
        rotationMatrix.reset();
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int vw = getWidth();
        final int vh = getHeight();
        rotationMatrix.setTranslate(Math.round((vw - w) * 0.5f), Math.round((vh - h) * 0.5f));
        rotationMatrix.postRotate(rotation, vw * 0.5f, vh * 0.5f);
        float scale;
        if (rotation % 180 == 0) {
            scale = vw / (w * 1.0f);
            float scale2 = vh / (h * 1.0f);
            scale = scale < scale2 ? scale : scale2;
        } else {
            scale = vw / (h * 1.0f);
            float scale2 = vh / (w * 1.0f);
            scale = scale < scale2 ? scale : scale2;
        }
        rotationMatrix.postScale(scale, scale, 0.5f * vw, 0.5f * vh);
        return rotationMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        Matrix matrix = computeFitMatrix(bitmap);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * Only stores the angle and invalidates; the matrix is rebuilt from it on the next onDraw.
     */
    public void setRotate(int rotation) {
        this.rotation = rotation;
        invalidate();
    }
}
