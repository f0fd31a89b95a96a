/*
 * An ImageView that draws its drawable clipped to a hexagon inside a square whose side is the
 * measured width. Each onDraw turns the current drawable into a bitmap, builds a BitmapShader
 * scaled to cover the square and centred, and fills the hexagon path with it; the setImage
 * overrides invalidate so a new image is redrawn. The matrix and paint are static and shared by
 * every instance, and updateShader resets them on each draw, so they hold the state of whichever
 * view drew last.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.DisplayUtils;

public class HexagonImageView extends ImageView {
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapHeight;
    private int bitmapWidth;


    /**
     * Static, so one matrix and one paint serve every instance; updateMatrix clears the matrix
     * before each use.
     */
    private static final Matrix matrix;
    private static final Paint paint;

    static {
        matrix = new Matrix();
        paint = new Paint();
    }

    /**
     * Side of the square in pixels, set in onMeasure; 0 until the first measure pass.
     */
    private int viewSize = 0;
    private Path hexagonPath = null;

    public HexagonImageView(Context context) {
        super(context);
        this.initView();
    }

    public HexagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.initView();
    }

    public HexagonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * Bitmap drawables are used as they are. Others are drawn into a new ARGB_8888 bitmap at
     * intrinsic size (view size where none is reported), or 1x1 for ColorDrawable. Returns null
     * for a null drawable or on OutOfMemoryError, and onDraw then skips drawing.
     */
    private Bitmap getDrawableBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                // A drawable reporting no intrinsic size is drawn at the view's square size
                // instead.
                int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : this.viewSize;
                int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : this.viewSize;
                bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void initView() {
        // Marks the view clickable so it takes clicks even before a listener is attached.
        setClickable(true);
    }

    /**
     * Does nothing for a null bitmap, so the previous shader stays on the shared paint.
     */
    private void updateShader() {
        if (this.bitmap != null) {
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setAntiAlias(true);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            PushLogger.log("HexagonImageView", "mBitmapWidth:" + this.bitmapWidth);
            PushLogger.log("HexagonImageView", "mBitmapHeight:" + this.bitmapHeight);
            updateMatrix();
            paint.setShader(this.shader);
        }
    }

    /**
     * Cover scaling: view 120, bitmap 200x100 gives scale max(0.6, 1.2) = 1.2, scaled size
     * 240x120, dx = (120 - 240) / 2 = -60 and dy = 0, so the extra width is cropped evenly from
     * both sides. A square 60 px bitmap gets scale 2 and no offset.
     */
    private void updateMatrix() {
        matrix.set(null);

        int screenSize = this.viewSize;
        float scale;
        if (this.bitmapWidth != this.bitmapHeight) {
            scale = Math.max(1.0f * screenSize / this.bitmapWidth, 1.0f * screenSize / this.bitmapHeight);
        } else {
            scale = 1.0f * screenSize / this.bitmapWidth;
        }
        PushLogger.log("HexagonImageView", "scale:" + scale);

        matrix.setScale(scale, scale);

        float dx = (screenSize - scale * this.bitmapWidth) / 2.0f;
        float dy = (screenSize - scale * this.bitmapHeight) / 2.0f;
        matrix.postTranslate(dx, dy);

        this.shader.setLocalMatrix(matrix);
    }

    /**
     * Builds six points clockwise from the top middle: upper right, lower right, bottom middle,
     * lower left, upper left, then back to the top, inset 2 dp vertically and 3 dp horizontally.
     * If dpToPx gives 4 and 6 for viewSize 100: (50,4), (94,29), (94,71), (50,96), (6,71), (6,29),
     * (50,4). The same Path object is reused and reset on every call.
     */
    public Path getHexagonPath() {
        if (this.hexagonPath == null) {
            this.hexagonPath = new Path();
        }
        int strokeWidth = DisplayUtils.dpToPx(this.getContext(), 2.0f);
        float x1 = this.viewSize / 2f;
        float y1 = 0 + strokeWidth;
        float x2 = this.viewSize - DisplayUtils.dpToPx(this.getContext(), 3.0f);
        float y2 = 1f * this.viewSize / 4 + strokeWidth;
        x2 = this.viewSize - DisplayUtils.dpToPx(this.getContext(), 3.0f);
        float y3 = 1f * this.viewSize * 3 / 4 - strokeWidth;
        float x3 = this.viewSize / 2f;
        float y4 = 1 * this.viewSize - strokeWidth;
        float x4 = 0 + DisplayUtils.dpToPx(this.getContext(), 3.0f);
        float y5 = 1f * this.viewSize * 3 / 4 - strokeWidth;
        float x5 = 0 + DisplayUtils.dpToPx(this.getContext(), 3.0f);
        float y6 = 1f * this.viewSize / 4 + strokeWidth;
        float x6 = this.viewSize / 2f;
        float y6StrokeMargin = 0f + strokeWidth;

        // 重置Path
        this.hexagonPath.reset();

        // 移动到起点
        this.hexagonPath.moveTo(x1, y1);

        // 添加直线连接到其他顶点
        this.hexagonPath.lineTo(x2, y2);
        this.hexagonPath.lineTo(x2, y3);
        this.hexagonPath.lineTo(x3, y4);
        this.hexagonPath.lineTo(x4, y5);
        this.hexagonPath.lineTo(x5, y6);
        this.hexagonPath.lineTo(x6, y6StrokeMargin);

        return this.hexagonPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn without a drawable or while width or height is zero.
        if (drawable != null && getWidth() * getHeight() != 0) {
            // Any drawable other than a BitmapDrawable is rendered into a new bitmap on every
            // draw.
            this.bitmap = this.getDrawableBitmap(drawable);
            if (this.bitmap == null) {
                return;
            }

            this.updateShader();

            canvas.drawPath(getHexagonPath(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width, so a 120x80 measure becomes 120x120.
        this.viewSize = getMeasuredWidth();
        this.setMeasuredDimension(this.viewSize, this.viewSize);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.invalidate();
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        this.invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.invalidate();
    }
}
