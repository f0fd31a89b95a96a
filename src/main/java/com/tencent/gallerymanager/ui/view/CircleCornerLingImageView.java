/*
 * Draws the image through a mask so that only a diamond with rounded corners stays visible. After
 * each layout, an alpha-only mask bitmap is rebuilt when the measured width or height differs from
 * the stored values. Drawing renders the image into an offscreen layer, then composites the mask
 * with DST_IN, which keeps image pixels only where the mask is opaque.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.gallerymanager.StyleableAttrs;

public class CircleCornerLingImageView extends ImageView {

    private Bitmap maskBitmap;

    private int lastWidth = 0;
    private int lastHeight = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_IN keeps the destination (the image) scaled by the source (mask) alpha. Pixels outside
     * the diamond become transparent.
     */
    private Xfermode xfermode;
    private int cornerRadius;

    public CircleCornerLingImageView(Context context) {
        this(context, null);
    }

    public CircleCornerLingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCornerLingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleCornerLingImageView, defStyleAttr, 0);
        // The corner radius is read from the first styleable attribute, defaulting to 20 pixels.
        int cornerRadius = typedArray.getDimensionPixelOffset(0, 20);
        this.cornerRadius = cornerRadius;
        typedArray.recycle();
    }

    private void updateMask() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (lastWidth != w || lastHeight != h) {
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(maskBitmap);
            // The origin moves to the top centre and the axes turn 45 degrees, so the square's
            // corner becomes the diamond's top vertex. With w = 200, rectLen = 100 / sin 45° ≈
            // 141. The square's diagonal is then about 200, so the diamond spans the full width
            // and touches the left and right edges.
            canvas.translate(w / 2, 0);
            canvas.rotate(45);
            int rectLen = (int) ((w / 2) / Math.sin(Math.toRadians(45)));
            canvas.drawRoundRect(new RectF(0, 0, rectLen, rectLen), cornerRadius, cornerRadius, paint);
            lastWidth = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes DST_IN act only on this view's own pixels, not on whatever is
        // already under it.
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        // Clears the xfermode so the shared paint does not carry the mode into the next mask
        // rebuild.
        paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMask();
    }
}
