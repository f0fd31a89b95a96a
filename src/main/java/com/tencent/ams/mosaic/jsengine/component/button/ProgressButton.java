/*
 * A rounded button that draws its text, an optional icon and a left-to-right progress fill. Text
 * is drawn twice: first over the whole button with textPaint, then, inside a layer clipped to the
 * filled width, with clippedTextPaint over the fill. Each setter stores its value and calls
 * invalidate. The invalidate override pushes cornerRadius into both drawables before redrawing.
 * Layout positions come from the measured size, the text width and the icon size. A cached text
 * baseline is cleared whenever the size or font changes.
 */
package com.tencent.ams.mosaic.jsengine.component.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.ams.fusion.widget.utils.Utils;

/**
 * 进度按钮控件
 */
public class ProgressButton extends FrameLayout {

    private static final float DEFAULT_CORNER_RADIUS = Utils.dp2px(8.0F);
    private static final float DEFAULT_TEXT_SIZE = Utils.dp2px(16.0F);

    private float cornerRadius = DEFAULT_CORNER_RADIUS;

    private float textSize = DEFAULT_TEXT_SIZE;
    /**
     * Starts at 100, so the fill covers the whole width until setProgress is called.
     */
    private float progress = 100;
    private final GradientDrawable backgroundDrawable = new GradientDrawable();
    private final GradientDrawable progressDrawable = new GradientDrawable();
    private final Paint textPaint;
    /**
     * Draws the text inside the filled part. Nothing here changes its color after creation, so it
     * stays white.
     */
    private final Paint clippedTextPaint;

    private Bitmap icon;
    private Paint iconPaint;
    private String text;
    private Path clipPath;
    private String direction;
    // 文案和icon的间隔
    private float iconSpacing;
    /**
     * A value of 0 means not yet computed, which is why onSizeChanged and setTextSize reset it to
     * 0.
     */
    private float textBaseLineY;

    private int iconWidth;
    private int iconHeight;

    // 0: 绘制图片icon, 1: 显示加载进度条
    private int iconType;

    private ProgressBar progressBar;

    public ProgressButton(Context context) {
        super(context);
        textPaint = createTextPaint();
        clippedTextPaint = createTextPaint();
        init(context);
    }

    private Path buildClipPath(RectF rectF) {
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            // Reuses the one Path on every draw instead of allocating a new one each frame.
            clipPath.rewind();
        }
        clipPath.addRect(rectF, Path.Direction.CW);
        clipPath.close();
        return clipPath;
    }

    private Paint createTextPaint() {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(true);
        return paint;
    }

    /**
     * Uses a fresh Paint with only the size set, so the bounds ignore textPaint's fake bold. Empty
     * or null text gives a 0x0 Rect.
     */
    private Rect measureText(float fontSize, String text) {
        Rect rect = new Rect();
        if (TextUtils.isEmpty(text)) {
            return rect;
        }
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private boolean hasIcon() {
        // A bitmap icon or iconType 1 (the spinner) both reserve icon space in the layout.
        return icon != null || iconType == 1;
    }

    private void init(Context context) {
        backgroundDrawable.setColor(0xfff2f2f2);
        setBackgroundDrawable(backgroundDrawable);
        progressDrawable.setColor(0xffff0000);
        setClickable(true);
    }

    private boolean isRightAligned() {
        return "right".equals(direction);
    }

    private float getCenterContentX() {
        // 按钮容纳icon和文字
        if (hasIcon()) {
            // Centers icon, spacing and text as one block. For example, width 300, iconWidth 40,
            // text 100 and spacing 10 give 150 - 75 = 75.
            return (getMeasuredWidth() / 2f) - ((iconWidth + getTextWidth() + iconSpacing) / 2f);
        }
        // 只有文字
        return (getMeasuredWidth() - getTextWidth()) / 2f;
    }

    private Paint getIconPaint() {
        if (iconPaint == null) {
            iconPaint = new Paint();
            iconPaint.setAntiAlias(true);
            iconPaint.setDither(true);
            iconPaint.setFilterBitmap(true);
        }
        return iconPaint;
    }

    private float getIconPositionX() {
        if (hasIcon()) {
            if (isRightAligned()) {
                // Right alignment puts the icon after the text: 75 + 100 + 10 = 185 in the same
                // example.
                return getCenterContentX() + getTextWidth() + iconSpacing;
            } else {
                return (getMeasuredWidth() / 2f) - ((iconWidth + getTextWidth() + iconSpacing) / 2f);
            }
        }
        return 0f;
    }

    private float getIconPositionY() {
        if (hasIcon()) {
            return (getMeasuredHeight() - iconHeight) / 2f;
        }
        return 0f;
    }

    private float getTextBaseLineY() {
        if (textBaseLineY == 0f) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float halfTop = fontMetrics.top / 2f;
            float halfBottom = fontMetrics.bottom / 2f;
            // Places the text's vertical center at mid-height. top is negative, so with height
            // 100, top -40 and bottom 10 the result is 50 + 20 - 5 = 65.
            textBaseLineY = (int) ((getMeasuredHeight() / 2) - halfTop - halfBottom);
        }
        return textBaseLineY;
    }

    private float getTextPositionX() {
        // 按钮容纳icon和文字
        if (hasIcon()) {
            if (isRightAligned()) {
                return (getMeasuredWidth() / 2f) - ((iconWidth + getTextWidth() + iconSpacing) / 2f);
            }
            // icon放在文字左边
            return getCenterContentX() + iconWidth + iconSpacing;
        }
        // 只有文字
        return getCenterContentX();
    }

    private float getTextWidth() {
        // Measures again on every call, and each draw calls this several times.
        Rect rect = measureText(textSize, text);
        return rect.width();
    }

    @Override
    public void invalidate() {
        // Setters rely on this override, so any invalidate call applies the current corner radius
        // to both drawables.
        backgroundDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setCornerRadius(cornerRadius);
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textPositionX = getTextPositionX();

        if (!TextUtils.isEmpty(text)) {
            // The first pass draws over the whole width. Any part not covered by the fill keeps
            // this textPaint color.
            canvas.drawText(text, textPositionX, getTextBaseLineY(), textPaint);
        }

        // setProgress clamps to 0..100, so in practice this check only rejects NaN, which fails
        // both comparisons and skips the fill.
        if (!(progress >= 0 && progress <= 100)) {
            return;
        }

        // 绘制完成进度
        float progressX = getMeasuredWidth() * (progress / 100f);

        RectF rectF = new RectF(0, 0, progressX, getMeasuredHeight());

        // The layer keeps the clip limited to the fill, icon and second text pass. restore at the
        // end pops it.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.clipPath(buildClipPath(rectF), Region.Op.INTERSECT);
        // The drawable gets the full size so its rounded corners match the button. The clip then
        // cuts it at progressX, giving a straight right edge while partly filled.
        progressDrawable.setBounds(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        progressDrawable.draw(canvas);

        // A bitmap icon is drawn only inside the clipped fill. A spinner (iconType 1) is placed as
        // a child view in onSizeChanged instead.
        if (icon != null && iconType == 0) {
            canvas.drawBitmap(icon, getIconPositionX(), getIconPositionY(), getIconPaint());
        }

        // 绘制进度区域内的文字
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textPositionX, getTextBaseLineY(), clippedTextPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int prevWidth, int prevHeight) {
        super.onSizeChanged(w, h, prevWidth, prevHeight);
        // A new height moves the baseline, so it is recomputed on the next draw.
        textBaseLineY = 0f;
        if (iconType == 1 && progressBar != null) {
            LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
            if (lp == null) {
                // With no existing params, the spinner gets a square iconWidth by iconWidth box.
                // Its position comes from margins set from the icon coordinates.
                lp = new LayoutParams(iconWidth, iconWidth);
            }
            lp.leftMargin = (int) getIconPositionX();
            lp.topMargin = (int) (getIconPositionY());
            progressBar.setLayoutParams(lp);
        }
    }

    /**
     * 设置圆角大小
     *
     * @param cornerRadius 进度条圆角大小
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(float progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(Math.min(progress, 100), 0);
        invalidate();
    }

    /**
     * 设置进度背景颜色
     *
     * @param backgroundColor 进度背景颜色
     */
    public void setProgressBackgroundColor(int backgroundColor) {
        backgroundDrawable.setColor(backgroundColor);
        invalidate();
    }

    /**
     * 设置进度条颜色
     *
     * @param progressColor 进度条颜色
     */
    public void setProgressColor(int progressColor) {
        progressDrawable.setColor(progressColor);
        // Also overwrites any color from setTextColor, so the text outside the fill matches the
        // fill. Call setTextColor afterwards to keep a different color.
        textPaint.setColor(progressColor);
        invalidate();
    }

    /**
     * 设置文本
     *
     * @param text 文本内容
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * 设置文本颜色
     *
     * @param textColor 文本颜色
     */
    public void setTextColor(int textColor) {
        // Changes only the text outside the fill. Text over the fill keeps clippedTextPaint's
        // color.
        textPaint.setColor(textColor);
        invalidate();
    }


    /**
     * 设置文本字体大小
     *
     * @param textSize 文本字体大小
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        clippedTextPaint.setTextSize(textSize);
        // New font metrics shift the baseline, so the cached value is cleared.
        textBaseLineY = 0f;
        invalidate();
    }

}
