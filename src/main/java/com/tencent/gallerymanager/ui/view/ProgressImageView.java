/*
 * Draws a progress bar along the border of an image, filling the four edges in turn with a
 * sweep-gradient paint. setProgress stores a value from 0 to 100 and schedules a redraw; onDraw
 * then paints the edges that value reaches. The gradient shader is built lazily on the first draw
 * where the view has a non-zero size, and is reused after that.
 */
package com.tencent.gallerymanager.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class ProgressImageView extends ImageView {

    private Paint paint;
    /**
     * Expected range is 0 to 100 and it is not clamped. Values above 100 match no branch in
     * onDraw, so no bar is drawn at all.
     */
    private int progress = 0;
    /**
     * Thickness of the border strips in pixels, computed once in initPaint from 5.0F.
     */
    private int barWidth;
    private int startColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_start);
    private int endColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_end);
    /**
     * Stays null until the first sized draw. Once built it is kept, so the gradient stays centred
     * on the size the view had at that first draw.
     */
    private SweepGradient shader = null;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(
                GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_start));
        barWidth = GalleryActionUtils.dpToPxNoActivity(5.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float width = getWidth();
        float height = getHeight();

        // A SweepGradient needs a real centre, so creation waits until layout has given the view a
        // non-zero width and height.
        if (width != 0 && height != 0 && shader == null) {
            // Rotates the gradient's start and end seam to point at the top-left corner, just
            // under the top strip, where the bar begins. For a 100×100 view with barWidth 5,
            // atan2(45, -50) is about 138°, so the rotation is about -138°.
            float angle =
                    -(float) (Math.atan2(height / 2 - barWidth, -width / 2) * 180.0 / Math.PI);
            shader = new SweepGradient(width / 2, height / 2, startColor, endColor);
            Matrix matrix1 = new Matrix();
            matrix1.setRotate(angle, width / 2, height / 2);
            shader.setLocalMatrix(matrix1);
            paint.setShader(shader);
        }

        // each quarter of the progress fills one edge, clockwise from the top
        if (progress < 25) {
            // Top edge grows left to right. For example, progress 10 on a width of 200 fills 10/25
            // × 200 = 80 px.
            canvas.drawRect(0, 0, progress / 25.0F * width, barWidth, paint);
        } else if (progress < 50) {
            canvas.drawRect(0, 0, width, barWidth, paint);
            // Top edge is full; the right edge grows downward from 0 to height as progress goes
            // from 25 to 50.
            canvas.drawRect(width - barWidth, 0, width, (progress - 25) / 25.0F * height, paint);
        } else if (progress < 75) {
            canvas.drawRect(0, 0, width, barWidth, paint);
            canvas.drawRect(width - barWidth, 0, width, height, paint);

            // Bottom edge grows right to left. Its left end is (75 - progress)/25 × width, so
            // progress 60 starts the strip at 0.6 × width.
            canvas.drawRect((75 - progress) / 25.0F * (width - 0) + 0, height - barWidth, width,
                    height, paint);
        } else if (progress <= 100) {
            canvas.drawRect(0, 0, width, barWidth, paint);
            canvas.drawRect(width - barWidth, 0, width, height, paint);
            canvas.drawRect(0, height - barWidth, width, height, paint);
            // Left edge grows upward. Its top is (100 - progress)/25 × height, so progress 100
            // reaches 0 and closes the loop.
            canvas.drawRect(0, (100 - progress) / 25.0F * height, barWidth + 0, height, paint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets the progress be updated from a non-UI thread.
        postInvalidate();
    }


}
