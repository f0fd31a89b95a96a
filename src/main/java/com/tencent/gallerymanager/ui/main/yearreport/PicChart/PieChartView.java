/*
 * Draws a ring-style pie chart. setData stores the caller's slice list, and computeAngles turns
 * each slice value into a sweep angle and a percentage, which it writes back onto the PieSlice
 * objects. onSizeChanged derives the radius, the centre and the inner, outer and label rectangles
 * from the view size, and onDraw depends on them. onDraw moves the origin to the centre, rotates
 * by the start angle, draws every slice as an outer sector overlaid by an inner sector, then draws
 * the labels in one of two modes. Drawing is clipped by sweepAngle, which is either set to 360 or
 * animated from 0 to 360.
 */
package com.tencent.gallerymanager.ui.main.yearreport.PicChart;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.StyleableAttrs;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

public class PieChartView extends View {

    /**
     * These rectangles are centred on the origin because onDraw translates to the view centre, and
     * onSizeChanged rebuilds them.
     */
    private RectF innerRect, outerRect, labelRect;
    private ArrayList<PieSlice> slices = new ArrayList<>();
    /**
     * totalAngle sums the computed slice angles so computeAngles can correct any drift away from
     * 360.
     */
    private float totalAngle = 0, totalValue = 0;
    private int centerX, centerY, outerRadius;
    private Path arcPath;
    private Paint innerPaint;
    private Paint outerPaint;
    private Paint textPaint;
    private float ringWidth;
    private float gapWidth;
    private float textBaseline;
    private float startAngle;
    private float labelSize;
    private boolean animated = false;
    private int textSize;
    private int labelColor;
    private int labelMode;
    /**
     * Smallest angle in degrees given to a slice with a non-zero value whose computed angle is at
     * or below minAngle - 1.
     */
    private float minAngle = 1;
    private TimeInterpolator interpolator;
    private long animDuration = 2000;
    /**
     * Degrees currently visible from the rotated start: 360 shows every slice, and smaller values
     * clip the slices during the animation.
     */
    private float sweepAngle;
    private float arcRadius;
    private float innerRadius;
    /**
     * Running end angle of each slice, sized by computeAngles and filled by drawSlices; entry i is
     * the sum of the angles of slices 0 to i.
     */
    private float[] cumulativeAngles;


    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before the paints are built because initPaints copies labelColor into
     * textPaint.
     */
    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPath = new Path();
        interpolator = new AccelerateDecelerateInterpolator();

        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 绘制扇形
     */
    private void drawSlices(Canvas canvas) {
        if (slices.size() == 0) {
            return;
        }

        float currentAngle = 0, currentEnd = 0;
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            float angle = slice.getColor();

            // slice.getColor() returns the slice's sweep angle and getHighlightColor() returns its
            // fill colour, which paints the inner sector.
            innerPaint.setColor(slice.getHighlightColor());

            // The ring colour is getSweepAngle() when it is not -1, otherwise the fill colour at
            // alpha 70.
            if (slice.getSweepAngle() != -1) {
                outerPaint.setColor(slice.getSweepAngle());
            } else {
                outerPaint.setColor(slice.getHighlightColor());
                outerPaint.setAlpha(clampAlpha(70));
            }

            currentEnd += angle;
            cumulativeAngles[i] = currentEnd;

            // Clips to the visible sweep. With sweepAngle 150 and two 100-degree slices, the first
            // draws 100, the second draws 50, and a third would get -50 and be skipped.
            float drawableAngle = sweepAngle - currentAngle;

            if (Math.min(angle, drawableAngle) >= 0) {
                // Both sectors use useCenter true: the outer disc sector is drawn first and the
                // inner one covers it, so outerPaint shows only in the ring. gapWidth degrees are
                // removed from each drawn angle.
                canvas.drawArc(outerRect, currentAngle, Math.min(angle, drawableAngle) - gapWidth, true, outerPaint);
                canvas.drawArc(innerRect, currentAngle, Math.min(angle, drawableAngle) - gapWidth, true, innerPaint);
            }

            currentAngle += angle;
        }
    }

    /**
     * 绘制标签
     */
    private void drawLabel(float currentAngle, float angle, Canvas canvas,
                           PieSlice slice, int index) {
        // Slices whose label is null or empty get no text.
        if (TextUtils.isEmpty(slice.getLabel()))
            return;

        textPaint.setTextAlign(Paint.Align.CENTER);

        switch (labelMode) {
            case 2:
                // 文字宽度超过扇形弧长时沿外圈居中绘制
                float limitedAngle = getLabelSpan(angle, slice.getLabel());
                // When the text needs more angle than the slice, labelOffset is negative, so the
                // arc starts half the excess early and the text stays centred. For example, a
                // 20-degree slice with a 30-degree label starts 5 degrees early and spans 30. Text
                // that fits uses innerRect, and wider text uses labelRect just outside the ring.
                float labelOffset = angle - limitedAngle;
                arcPath.addArc(limitedAngle == angle ? innerRect : labelRect,
                        currentAngle + (limitedAngle != angle ? labelOffset / 2 : 0), limitedAngle != angle
                                ? limitedAngle : angle);
                canvas.drawTextOnPath(slice.getLabel(), arcPath, 0, 0, textPaint);
                // The path is cleared after each label; otherwise addArc would keep the arcs of
                // earlier slices.
                arcPath.reset();
                break;
            case 0:
                // Mode 0 draws the label 4sp larger and in white at radius innerRadius - labelSize
                // / 2 on the slice's middle angle, then the percentage in the middle of the ring.
                // Adding textBaseline centres each text vertically on its point.
                textPaint.setTextSize(textSize + GalleryActionUtils.spToPx(AppContextHolder.appContext, 4.0F));
                textPaint.setColor(Color.WHITE);
                canvas.drawText(slice.getLabel(), (int) ((innerRadius - labelSize / 2) * Math.cos(Math.toRadians(currentAngle + angle / 2))), (int) ((innerRadius - labelSize / 2) * Math.sin(Math.toRadians(currentAngle + angle / 2))) + textBaseline, textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(slice.getLabelColor());
                // One decimal is kept, so 12.345 gives "12.3%", and exactly 100 gives "100%".
                String percent = slice.getPercent() != 100 ? String.format("%.1f", slice.getPercent()) + "%" : "100%";
                canvas.drawText(percent, (int) ((arcRadius - ringWidth / 2) * Math.cos(Math.toRadians(currentAngle + angle / 2))), (int) ((arcRadius - ringWidth / 2) * Math.sin(Math.toRadians(currentAngle + angle / 2))) + textBaseline, textPaint);
                break;
        }
    }

    /**
     * Uses the same order and the same running start angle as drawSlices, so each label sits over
     * its own sector.
     */
    private void drawLabels(Canvas canvas) {
        if (slices.size() == 0) {
            return;
        }

        float currentAngle = 0;
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            float angle = slice.getColor();
            drawLabel(currentAngle, slice.getColor(), canvas, slice, i);
            currentAngle += angle;
        }
    }

    /**
     * 获取标签文本所占的角度
     */
    private float getLabelSpan(float angle, String label) {
        // The arc length radians(angle) * arcRadius is compared with the text width. If the text
        // is as wide or wider, its width is turned back into degrees with arcRadius * 6.28 as the
        // circumference. With arcRadius 100, a 60-pixel label on a 20-degree slice (arc about
        // 34.9) gets about 34.4 degrees.
        float labelAngle = measureTextWidth(label, textPaint);

        if ((float) Math.toRadians(angle) * arcRadius <= measureTextWidth(
                label, textPaint)) {
            return (float) (labelAngle * 360 / (arcRadius * 6.28));
        }

        return angle;
    }

    /**
     * 扇形展开的动画
     */
    private void startAnimation() {
        // Animates sweepAngle from 0 to 360 over animDuration and invalidates each frame, so
        // drawSlices reveals the slices progressively.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 360);
        anim.setDuration(animDuration);
        anim.setInterpolator(interpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PieChartView.this.sweepAngle = (float) animation
                        .getAnimatedValue();

                PieChartView.this.invalidate();
            }
        });

        anim.start();
    }

    /**
     * Attributes are read from the PieChartView styleable array by index. Dimensions default to
     * 16dp, the label mode to 2 and the duration to 2000 ms.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attr, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attr, StyleableAttrs.PieChartView, defStyle, 0);

        String labelString = ta.getString(6);
        int txtSize = ta.getDimensionPixelOffset(9, dpToPx(16));
        int txtColor = ta.getColor(7, Color.BLACK);
        int labelAlign = ta.getInt(8, 0);

        textSize = ta.getDimensionPixelOffset(15, dpToPx(16));
        labelColor = ta.getColor(13, Color.BLACK);
        labelMode = ta.getInt(14, 2);

        // This radius only feeds onMeasure; onSizeChanged recomputes outerRadius from the actual
        // size.
        outerRadius = ta.getDimensionPixelOffset(5, 0);// 外层半径
        ringWidth = ta.getDimensionPixelOffset(10, 0);
        labelSize = ta.getDimensionPixelOffset(11, 0);

        animated = ta.getBoolean(3, false);
        animated = false;

        boolean showText = ta.getBoolean(4, true);

        startAngle = ta.getInteger(0, 0);
        // gapWidth is read as a float and drawSlices uses it in degrees.
        gapWidth = ta.getFloat(12, 0.0f);
        animDuration = ta.getInteger(1, 2000);

        ta.recycle();
    }

    /**
     * Keeps alpha within the 0 to 255 range that Paint accepts.
     */
    private int clampAlpha(int alpha) {
        return alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
    }

    /**
     * 将错误角度改为0~360
     */
    private float normalizeAngle(float angle) {
        // Adds or removes 360 at most once, so -90 becomes 270 and 450 becomes 90, while -400 only
        // becomes -40.
        if (angle < 0.0f) {
            angle = 360 + angle;
        }

        if (angle > (float) 360) {
            angle -= 360;
        }

        return angle;
    }


    /**
     * Compute what angle does each slice of pie containing.
     */
    private void computeAngles(ArrayList<PieSlice> slices) {
        // An empty list returns early and leaves the totals and cumulativeAngles from any earlier
        // call in place.
        if (slices.size() == 0) {
            return;
        }

        float maxValue = 0;
        totalValue = 0;
        totalAngle = 0;
        cumulativeAngles = new float[slices.size()];

        // totalValue is summed afresh on each call, and maxValue is found in that same pass.
        if (totalValue == 0) {
            for (PieSlice slice : slices) {
                totalValue += slice.getValue();
                if (maxValue <= slice.getValue()) {
                    maxValue = slice.getValue();
                }
            }
        }

        for (PieSlice slice : slices) {
            float value = slice.getValue();
            // Each angle is the slice's share of 360, so values 1, 1 and 2 give 90, 90 and 180. If
            // every value is 0, totalValue is 0 and the angles and percents become NaN.
            float time = value / totalValue * 360;
            time = time <= minAngle - 1 && value != 0 ? minAngle : time;
            slice.setSweepAngle(time);
            slice.setPercent(slice.getValue() / totalValue * 100);
            totalAngle += time;
        }

        // Float rounding or the minAngle bump can make the sum differ from 360. The excess is
        // taken from every slice whose value equals maxValue, so tied largest slices each absorb
        // the full difference.
        if (totalAngle != 360) {
            for (PieSlice slice : slices) {
                if (slice.getValue() == maxValue) {
                    float proxySweepAngle = slice.getColor() - (totalAngle - 360);
                    slice.setSweepAngle(proxySweepAngle);
                }
            }
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // The paints are created once; on each draw, drawSlices and drawLabel change their colours
        // and text size per slice.
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        outerPaint = new Paint();
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(labelColor);
    }

    private float measureTextWidth(String text, Paint paint) {
        // Appending "" turns a null label into the text "null" instead of failing.
        return paint.measureText(text + "");
    }

    /**
     * 像素转换
     */
    protected int dpToPx(int dp) {
        // Converts using the display density and truncates the result to int.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the origin at the centre, every rectangle is symmetric around 0. The normalized
        // startAngle rotation then places the first slice's angle 0 there, with angles measured
        // clockwise as Canvas does.
        canvas.translate(centerX, centerY);

        canvas.save();
        float sAngle = normalizeAngle(startAngle);
        canvas.rotate(sAngle);

        // Slices are drawn before labels so the text lands on top.
        drawSlices(canvas);
        drawLabels(canvas);

        canvas.restore();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            width = widthSize;
        } else {
            // Without an exact width, the width is the diameter from the outerRadius attribute
            // plus padding, or the current width when that attribute is 0; AT_MOST caps it at the
            // offered size.
            width = outerRadius == 0 ? getWidth() : getPaddingLeft() + outerRadius * 2 + getPaddingRight();

            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = outerRadius == 0 ? getHeight() : outerRadius * 2 + getPaddingTop() + getPaddingBottom();

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        // For example, a width of 600 with a computed height of 0 ends as a 600 by 600 view.
        width = width != 0 ? width : height; // If width is set to width wrap
        // content, then make it equal
        // to height.
        height = height != 0 ? height : width; // If height is set to height
        // wrap content, then make it
        // equal to width.

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // The radius is half the smaller padded side, and the centre is shifted by half the
        // padding difference. A 400 by 300 view without padding gives radius 150 and centre (200,
        // 150).
        outerRadius = (int) (Math.min(xNew - getPaddingLeft() - getPaddingRight(),
                yNew - getPaddingTop() - getPaddingBottom()) * 1.0f / 2);

        centerX = (xNew + getPaddingLeft() - getPaddingRight()) / 2;
        centerY = (yNew + getPaddingTop() - getPaddingBottom()) / 2;

        arcRadius = outerRadius;
        outerRect = new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius);

        // ringWidth is cut from the outer radius, so the ring colour shows only in a band that
        // wide.
        innerRadius = outerRadius - ringWidth;
        innerRect = new RectF(-innerRadius, -innerRadius, innerRadius,
                innerRadius);

        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        // Half of ascent plus descent is the offset that vertically centres text on a given y.
        // labelRect is enlarged by it so path text sits just outside the ring.
        textBaseline = (-fm.ascent - fm.descent) / 2;
        labelRect = new RectF(-outerRadius - textBaseline,
                -outerRadius - textBaseline, outerRadius + textBaseline,
                outerRadius + textBaseline);
        new RectF(-outerRadius - textBaseline - outerRadius / 10,
                -outerRadius - textBaseline - outerRadius / 10, outerRadius + textBaseline + outerRadius / 10,
                outerRadius + textBaseline + outerRadius / 10);

        // With animation, sweepAngle grows from 0; otherwise 360 draws every slice in full.
        if (animated) {
            startAnimation();
        } else {
            sweepAngle = (float) 360;
        }
    }

    /**
     * The list itself is kept rather than copied, and computeAngles writes angles and percents
     * into its PieSlice objects. diagramData must be non-null because computeAngles calls size()
     * on it.
     */
    public void setData(ArrayList<PieSlice> diagramData) {
        slices = diagramData;
        computeAngles(diagramData);

        invalidate();
    }
}
