/*
 * Draws a pie chart from a list of PieSegment slices, each filled with a linear gradient and
 * marked with a two-letter name and an icon. It can also add a percent label with a dashed leader
 * line, plus a bitmap at the center. Every onDraw first recomputes the center and radius in
 * updateLayout; drawPie then lays the slices out from the running angle and writes each slice's
 * start angle back into it. onTouchEvent hit-tests taps against those stored angles, so it depends
 * on the most recent draw. It reports code 100 for the center and, in rotatable mode, 101 for a
 * newly selected slice, which drawPie then eases round to the bottom over several frames.
 */
package com.tencent.gallerymanager.ui.main.yearreport.pieGraph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class PieGraphView extends View {

    private final static String TAG = PieGraphView.class.getSimpleName();

    /**
     * Slices in drawing order, starting at angle and running counterclockwise on screen; the list
     * is held by reference from setPieSegments.
     */
    private ArrayList<PieSegment> segments = new ArrayList<>();

    private Paint paint = new Paint();

    /**
     * The geometric data.
     */
    private float viewWidth, viewHeight, startAngle = 0;
    /**
     * updateLayout overwrites this with the smaller half-dimension when rotatable and labels are
     * off.
     */
    private float highlightedRadius;
    /**
     * centerX and centerY are half the view size. radius is replaced on every layout, except in
     * rotatable mode without labels, where a value from setDefaultRadius is kept if it is within
     * 10/11 of the smaller half-dimension.
     */
    private float centerX, centerY, radius;
    /**
     * Side length of the square each slice icon is drawn into.
     */
    private float iconSize;

    /**
     * The user-interface state data.
     */

    //判断是否是惯性，有惯性的时候不去计算节点
    float angularVelocity = 0;
    /**
     * angularVelocity above is the rotation, in degrees, still to be applied; while it is not near
     * zero, taps are refused and drawing keeps invalidating. lastSelected is the index before the
     * latest tap, so only real changes are reported.
     */
    private int lastSelected = -1;
    private int selectedIndex = -1;
    /**
     * Enables rotation, the outward shift of the selected slice, and slice selection callbacks.
     */
    private boolean rotatable = false;

    private int centerIconResId = -1;
    /**
     * Fraction of the center icon's radius that counts as the center, both for taps and for
     * placing slice icons; 1 uses the full radius.
     */
    private float centerIconPercent = 1.0f;

    private Bitmap centerIcon = null;
    /**
     * Half the smaller side of the center bitmap, set during drawing; it stays 0 until a center
     * icon has been decoded.
     */
    private float centerIconRadius;

    /**
     * The state for finer user touch interface.
     */
    private float downX = Float.NaN, downY = Float.NaN, angle;

    /***
     * {@link #labelsEnabled} is whether the outer labels are enabled.
     */
    private boolean labelsEnabled = false;

    /**
     * The external interface: listener.
     */
    private PieClickListener clickListener;
    private Context context;

    public PieGraphView(Context context) {
        super(context);
        this.context = context;
    }

    public PieGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Paints one frame. In rotatable mode it first advances the rotation. It then draws every
     * slice, starting at angle and stepping backwards by each sweep, and finally the center icon.
     * It keeps requesting frames until the rotation settles.
     */
    private void drawPie(Canvas canvas) {

        canvas.drawColor(GalleryActionUtils.getColorCompat(R.color.transparent));
        paint.reset();
        paint.setAntiAlias(true);//抗锯齿
        if (rotatable) {
            // Easing: above 10 degrees, a quarter of the remainder is applied per frame; otherwise
            // the whole remainder is applied at once. Example: 80 gives steps of 20, 15, 11.25 and
            // so on, until the remainder drops to about 8 and is applied in one step.
            if (!PieChartUtil.isNearZero(angularVelocity)) {
                if (Math.abs(angularVelocity) > 10) {
                    float offset = angularVelocity / 4;
                    angle += offset;
                    angularVelocity -= offset;
                } else {
                    angle += angularVelocity;
                    angularVelocity = 0;
                }
            } else {
                // Once settled, the selected slice's bisector is aimed at 90 degrees, straight
                // below the center in screen coordinates. Its bisector is start - sweep/2, so the
                // turn needed is 90 + sweep/2 - start. Turns above 180 become negative so the
                // rotation takes the shorter way; for example, 270 becomes -90.
                if (isValidIndex(selectedIndex)) {
                    PieSegment seg = getSegment(selectedIndex);
                    if (null != seg) {
                        float sweep = seg.getSweep();
                        float start = seg.getStartAngle();
                        // start != start is true only for NaN, in which case the current angle is
                        // used.
                        float startAngle = start != start ? angle : start;
                        float targetAngle = sweep / 2 + 90 - startAngle;
                        targetAngle = PieChartUtil.normalizeAngle(targetAngle);
                        angularVelocity = targetAngle;
                        if (angularVelocity > 180) {
                            angularVelocity = angularVelocity - 360;
                        }
                    }

                }
            }
        }

        Paint textPaint = new Paint();
        textPaint.setColor(GalleryActionUtils.getColorCompat(R.color.standard_white));
        textPaint.setTextSize(GalleryActionUtils.dpToPxNoActivity(12f));
        textPaint.setAntiAlias(true);

        int segIndex = 0;
        // A null list draws no slices.
        for (PieSegment seg : segments != null ? segments : new ArrayList<PieSegment>()) {
            // Records where this slice begins; onTouchEvent and the next rotation target read this
            // value.
            seg.setStartAngle(angle);
            float sweep = seg.getSweep();


            float x1, y1, x2, y2;
            double r1 = Math.toRadians(angle);
            // The gradient runs from the slice's start edge to its end edge, or, for slices wider
            // than 180 degrees, to the point 180 degrees away, so it never spans more than a
            // diameter.
            double r2 = sweep <= 180 ? Math.toRadians(angle - sweep) : Math.toRadians(angle - 180);

            x1 = (float) (Math.cos(r1) * radius + centerX);
            y1 = (float) (Math.sin(r1) * radius + centerY);
            x2 = (float) (Math.cos(r2) * radius + centerX);
            y2 = (float) (Math.sin(r2) * radius + centerY);
            int color1 = seg.getStartColor();
            int color2 = seg.getEndColor();
            Shader shader = new LinearGradient(x1, y1, x2, y2, color1, color2, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            /** 画饼图的每个切片 **/
            RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            /*  平分线的角度 */
            double imaginaryAngle = Math.toRadians(angle - (sweep / 2));

            // The selected slice moves out only in rotatable mode, with more than one slice, and
            // once rotation has settled; the same offset also moves its name, label and icon.
            float shrinkOffX = 0;
            float shrinkOffY = 0;
            /** 如果是选中的饼状槽,那么沿平分线向外偏移半径的5%*/
            if (rotatable && segIndex == this.selectedIndex && segments.size() > 1 && PieChartUtil.isNearZero(angularVelocity)) {
                shrinkOffX = (float) (this.radius * 0.05 * Math.cos(imaginaryAngle));
                shrinkOffY = (float) (this.radius * 0.05 * Math.sin(imaginaryAngle));
            }
            rect.offset(shrinkOffX, shrinkOffY);

            // A negative sweep draws counterclockwise from angle; starting 0.2 degrees later and
            // sweeping 0.2 degrees more makes each slice overlap its neighbor slightly.
            canvas.drawArc(rect, this.angle + 0.2f, -(sweep + 0.2f), true, paint);
            rect.offset(-shrinkOffX, -shrinkOffY);

            /** 画每个饼切片的名字 **/
            String nameOrigin = seg.getName();
            if (!TextUtils.isEmpty(nameOrigin)) {
                String name = nameOrigin;
                // Only the first two characters are shown, centered horizontally at two thirds of
                // the radius along the bisector.
                if (name.length() > 2) {
                    name = name.substring(0, 2);
                }

                x1 = (float) (Math.cos(imaginaryAngle) * (radius * 2 / 3) + centerX);
                y1 = (float) (Math.sin(imaginaryAngle) * (radius * 2 / 3) + centerY);
                Rect bounds = new Rect();
                textPaint.getTextBounds(name, 0, name.length(), bounds);
                canvas.drawText(name, (float) (x1 - bounds.width() / 2 + shrinkOffX), (float) (y1 + shrinkOffY), textPaint);
            }


            /** 画百分比 **/
            if (labelsEnabled) {
                // The percent label is anchored where the bisector meets the rim; a new Paint is
                // made for each slice on every frame.
                Paint labelPaint = new Paint();
                labelPaint.setColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                labelPaint.setTextSize(GalleryActionUtils.dpToPxNoActivity(10f));
                labelPaint.setAntiAlias(true);
                //根据label点相对圆心的位置来判断文字和线画在哪个方向
                x1 = (float) (Math.cos(imaginaryAngle) * (radius) + centerX);
                y1 = (float) (Math.sin(imaginaryAngle) * (radius) + centerY);
                Rect bounds = new Rect();
                String percentText = seg.getPercentText();
                labelPaint.getTextBounds(percentText, 0, percentText.length(), bounds);

                int textLength = bounds.width();//获取字符串的像素长
                int textHeight = bounds.height(); //字体高度
                float textOffsetX, textOffsetY;
                // Screen y grows downward, so y1 < centerY is the upper half. Right-half labels
                // start half a text width to the right of the rim point. Left-half labels start
                // 1.5 widths to the left, so they end half a width before it. Example: a width of
                // 40 gives x1 + 20 or x1 - 60.
                if (x1 >= centerX && y1 < centerY) {//第一象限
                    textOffsetX = x1 + textLength / 2;
                    textOffsetY = y1 - textHeight / 2;
                } else if (x1 >= centerX && y1 >= centerY) {//第4象限
                    textOffsetX = x1 + textLength / 2;
                    textOffsetY = y1 + textHeight / 2;
                } else if (x1 < centerX && y1 >= centerY) {//第3象限
                    textOffsetX = x1 - textLength * 3 / 2;
                    textOffsetY = y1 + textHeight / 2;
                } else {//第2象限
                    textOffsetX = x1 - textLength * 3 / 2;
                    textOffsetY = y1 - textHeight / 2;
                }

                textOffsetY += shrinkOffY;//如果这个pieFrag被移动，计算移动的Y轴像素，修正位置

                canvas.drawText(percentText, textOffsetX + shrinkOffX, textOffsetY, labelPaint);
                //箭头
                {

                    labelPaint.setStrokeWidth(2);
                    labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // Dashes are 10 on and 5 off. The leader runs horizontally from the rim
                    // point's x, at the label's vertical middle, outward for twice the text width.
                    PathEffect pathEffect = new DashPathEffect(new float[]{10, 5}, 0);
                    labelPaint.setPathEffect(pathEffect);
                    Path path = new Path();
                    path.moveTo(x1, textOffsetY + textHeight / 2);
                    if (x1 >= centerX) {
                        path.lineTo(x1 + textLength * 2f, textOffsetY + textHeight / 2);
                    } else {
                        path.lineTo(x1 - textLength * 2f, textOffsetY + textHeight / 2);
                    }
                    canvas.drawPath(path, labelPaint);
                }

            }

            /** 画类型图标 **/
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), seg.getIconResId());
            // The icon is decoded for every slice on every frame. It is centered on the bisector,
            // midway between the rim and the counted part of the center icon. Example: radius 200,
            // center radius 40 and percent 0.5 put it 110 from the center.
            if (bitmap != null) {
                x1 = (float) ((Math.cos((imaginaryAngle)) * ((radius + centerIconRadius * centerIconPercent) / 2f)));
                y1 = (float) ((Math.sin(imaginaryAngle) * ((radius + centerIconRadius * centerIconPercent) / 2f)));
                rect = new RectF(
                        (float) (centerX + x1 - iconSize / 2f),
                        (float) (centerY + y1 - iconSize / 2f),
                        (float) (centerX + x1 + iconSize / 2f),
                        (float) (centerY + y1 + iconSize / 2f));
                rect.offset(shrinkOffX, shrinkOffY);
                canvas.drawBitmap(bitmap, null, rect, null);
                rect.offset(-shrinkOffX, -shrinkOffY);
            }

            // The next slice begins where this one ended. Once sweeps totalling 360 have been
            // drawn, angle is back at its starting value, so the chart stays put between frames
            // unless rotation changes it.
            angle -= sweep;/* Update the starting angle for the next segment. */
            angle = PieChartUtil.normalizeAngle(angle);
            segIndex++;         //计数，记录当前是第几个数据
        }

        /** 画中心图标 **/
        drawCenterIcon(canvas);

        // Keeps the animation going until the remaining rotation is near zero.
        if (!PieChartUtil.isNearZero(angularVelocity)) {
            postInvalidate();
        }
    }

    /**
     * 绘制中心圆的 Bitmap
     *
     * @param canvas 画布
     */
    private void drawCenterIcon(Canvas canvas) {
        // Decodes the center bitmap on every draw and draws it at its own size, with its top-left
        // corner centerIconRadius up and to the left of the center, so a square bitmap sits
        // centered. It also refreshes centerIconRadius, which tap handling and slice icon
        // placement read.
        if (centerIconResId != -1) {

            centerIcon = BitmapFactory.decodeResource(context.getResources(), centerIconResId);
            if (centerIcon != null) {
                float bitmapWidth = centerIcon.getWidth();
                float bitmapHeight = centerIcon.getHeight();
                centerIconRadius = bitmapWidth <= bitmapHeight ? bitmapWidth / 2f : bitmapHeight / 2f;
            }

            if (centerIcon != null) {
                canvas.drawBitmap(centerIcon, centerX - centerIconRadius, centerY - centerIconRadius, null);
            }
        }
    }

    /**
     * Calls back the selection listener about selection change.
     *
     * @param trigger Whether this event is triggered by user touch, not by
     *                e.g. programmatic mark
     */
    private void notifySelection(boolean trigger) {
        // Reports code 101 only when all of these hold: rotatable mode, a listener is set, the
        // selection is at or above 0, and it differs from lastSelected. The invalidate lets the
        // next frame rotate the newly selected slice into place.
        if (!rotatable) {
            return;
        }
        if (selectedIndex > -1 && clickListener != null) {
            if (selectedIndex != lastSelected) {
                // 101: a segment was selected
                clickListener.onSelectionChanged(101, selectedIndex, trigger);
                postInvalidate();
            }
        }
    }

    /**
     * When the view size changed, the layout also needs to update.
     */
    private void updateLayout() {
        // Runs at the start of every onDraw, so size changes take effect on the next frame.
        viewWidth = getWidth();
        viewHeight = getHeight();

        /* Update a few things that depend on width and height. */
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // The largest radius that fits is the smaller half-dimension. With labels on, the pie
        // keeps three quarters of it. Rotatable mode keeps the full value as the tap radius and
        // caps the pie at 10/11 of it, a margin larger than the 5% outward shift. Example: a
        // half-dimension of 220 caps the radius at 200, and a default of 180 stays 180.
        float minRadius = centerX <= centerY ? centerX : centerY;

        if (labelsEnabled) {/* If labels enables, then reduce the main pie's radius by 25%. */
            radius = minRadius * 0.75f;
        } else {
            if (rotatable) {
                highlightedRadius = minRadius;
                radius = radius <= minRadius * 10 / 11 ? radius : minRadius * 10 / 11;
            } else {
                radius = minRadius;
            }
        }

        // A missing selection becomes slice 0 on the next layout, including after a center tap set
        // it to -1; this is reported with byClick false.
        if (selectedIndex == -1) {
            selectedIndex = 0;
            notifySelection(false);
        }
    }

    /**
     * Whether the given index is within the current #segments array.
     *
     * @param index The index to be checked.
     * @return Whether the given segment index is within the array.
     */
    private boolean isValidIndex(int index) {
        if (segments == null)
            return false;
        return index >= 0 && index < segments.size();
    }

    public void enableLabels() {
        labelsEnabled = true;
    }

    public PieSegment getSegment(int index) {
        // Returns null for an index outside the list, or when the list is null.
        if (isValidIndex(index))
            return segments.get(index);
        return null;
    }

    /**
     * The drawing method.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLayout();
        drawPie(canvas);
    }

    /**
     * The touch detection method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event is refused while the chart is still rotating, because slice angles change
        // between frames.
        if (!PieChartUtil.isNearZero(angularVelocity)) {
            return false;
        }

        /** 按下时的触摸事件 **/
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // downX and downY stay NaN until a press is stored, so they mark a pending press.
            downX = event.getX(); // Store the touched point.
            downY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            /** 	按下与抬起 属于同一个点击事件（击中判断放在了抬起时处理，是因为让用户自己可以移开手指来取消点击） **/
            /* Trigger click only when this is not a scrolling. */
            if (downX == downX && downY == downY) {
                // downX == downX above is false only for NaN, meaning a release without a stored
                // press, which returns false. The press is cleared here so each press is used for
                // only one release.
                float endX = event.getX(), endY = event.getY();
                float startX = downX, startY = downY;
                downX = downY = Float.NaN;

                // Whether is a click(small movement).
                float shiftX = Math.abs(endX - startX), shiftY = Math.abs(endY - startY);
                // Movement beyond the platform touch slop counts as scrolling; for example, a
                // shift of 3 and 4 pixels is a distance of 5, which is compared with the slop.
                if (Math.sqrt(shiftX * shiftX + shiftY * shiftY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return false; // There has been a scrolling, not a click.
                }

                boolean trigger = true; // There has been a click, and trigger it.

                // Distance from the center uses the press point, while the slice search below uses
                // the release point.
                float sX = Math.abs(startX - this.centerX), sY = Math.abs(startY - this.centerY);
                double hypot = Math.sqrt(sX * sX + sY * sY);
                // Within the counted center radius, the tap reports code 100 with index -1 and
                // clears the selection, which the next layout turns back into 0.
                if ((hypot > this.highlightedRadius)) {
                    return false;
                } else if (hypot <= centerIconRadius * centerIconPercent) {  //击中中心圆点，选中全部
                    // Triggered in the circle, select the origin (event code 100).
                    if (this.clickListener != null) {
                        this.clickListener.onSelectionChanged(100, -1, trigger);
                    }
                    this.selectedIndex = -1;
                } else {
                    // Triggered in the pie view, provide clue information.
                    int index = 0;
                    /** 获取这次点中了哪一个扇形并选中 **/
                    for (PieSegment seg : this.segments) {

                        /* Find out in which segment the clicking event happens. */
                        double angleBegin = (seg.getStartAngle());
                        // A slice spans from start - sweep up to start, in degrees, because
                        // drawing steps angle backwards. A negative lower bound wraps by adding
                        // 360. Example: start 30 and sweep 60 give 330 to 30, which the wrap check
                        // below matches for taps at 10 or 345.
                        double tStartAngle = seg.getStartAngle() - seg.getSweep();
                        tStartAngle = tStartAngle < 0 ? 360 + tStartAngle : tStartAngle;
                        double angleClick = PieChartUtil.angleOf(endX, endY, this.centerX, this.centerY);
                        if (angleClick > tStartAngle && angleClick < angleBegin) {
                            // lastSelected keeps the previous index so notifySelection reports
                            // only a change.
                            this.lastSelected = this.selectedIndex;
                            this.selectedIndex = index;
                            notifySelection(trigger);
                            break;
                        }

                        if (angleBegin < tStartAngle) {
                            if ((angleClick >= 0 && angleClick <= angleBegin) || (angleClick >= tStartAngle && angleClick <= 360)) {
                                this.lastSelected = this.selectedIndex;
                                this.selectedIndex = index;
                                notifySelection(trigger);
                                break;
                            }
                        }
                        index++;
                    }
                }
                // Any tap inside the radius consumes the event, even one that matches no slice.
                return true;
            }
            return false;
        }
        // Other actions, such as moves, are consumed.
        return true;
    }

    /**
     * 设置中心图标参与计算的半径比例
     *
     * @param notTransparentPercent 中心图标半径的比例
     */
    public void setCenterIconNotTransPercent(float notTransparentPercent) {
        this.centerIconPercent = notTransparentPercent;
    }

    /**
     * 设置中心Icon素材
     *
     * @param resId Icon素材
     */
    public void setCenterIconResId(int resId) {
        this.centerIconResId = resId;
    }

    public void setDefaultRadius(float radius) {
        // updateLayout keeps this only in rotatable mode without labels, and then caps it;
        // otherwise the next layout replaces it.
        this.radius = radius;
    }

    /**
     * Touches farther than this radius from the center are ignored.
     */
    public void setHighlightedRadius(float radius) {
        this.highlightedRadius = radius;
    }

    public void setIconSize(float iconSize) {
        this.iconSize = iconSize;
    }

    /**
     * Sets the listener for handling user click events.
     *
     * @param listener The {@link PieClickListener} instance.
     */
    public void setOnPieClickListener(PieClickListener listener) {
        clickListener = listener;
    }

    /**
     * Sets the segments.
     */
    public void setPieSegments(ArrayList<PieSegment> segs) {
        // Stores the list itself, not a copy, so changes show on the next draw.
        this.segments = segs;
    }

    public void setPieStartAngle(float angle) {
        // Both the running angle and startAngle get the normalized value; the running angle is
        // where the first slice is drawn.
        this.angle = this.startAngle = PieChartUtil.normalizeAngle(angle);
    }
}
