/*
 * Draws a red rectangle outline from a drag, then lets later gestures move it whole or resize it
 * by one of four corner handles. Touch points are converted to image coordinates through
 * getListener() when it is non-null. startPoint and endPoint may be opposite corners in any
 * orientation, so each rebuild sorts them by the signs of their differences. A visible unselected
 * shape is drawn by handleRectDrawing. A hidden shape is resized when ACTION_DOWN hits a handle
 * while selected, and moved otherwise. isDragging and pointIndex carry that choice to later
 * events.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class RectSelectShape extends DrawPath {
    private Paint strokePaint;
    private Paint handlePaint;
    private Paint pointFillPaint;
    /**
     * Set when an ACTION_DOWN hits a handle and cleared by the resize ACTION_UP. Move and up
     * events read it instead of hit-testing again, so a resize stays a resize for the whole
     * gesture.
     */
    private boolean isDragging = false;
    private Path outerPath;
    private Path innerPath;
    private float outerRadius;//外圆半径
    private float innerRadius;//内圆半径
    private Point startPoint, endPoint, lastTouchPoint;
    private Point downPoint;
    /**
     * Holds the last position already applied during a resize. Each ACTION_MOVE takes its step
     * from this point and then replaces it.
     */
    private Point dragOrigin;
    private float cornerRadius = 5f;
    /**
     * Written by hitTestHandle: 0 is startPoint, 2 is endPoint, 1 is (endPoint.x, startPoint.y)
     * and 3 is (startPoint.x, endPoint.y).
     */
    private int pointIndex = 0;
    /**
     * Serves as the stroke thickness, as the minimum kept drag length, and as the nudge for a zero
     * width or height, all in path units.
     */
    private int strokeWidth = 4;
    /**
     * Reused by the RectF overload of addRoundRect instead of allocating a new one on each move.
     */
    private RectF tempRect;
    private float scale = 1;
    public RectSelectShape(Context context, final ViewGroup parent, float scale, DrawHost drawHost) {
        super(context, parent, RegionMode.outline, ShapeType.rectangle, drawHost);
        strokePaint = new Paint();
        this.scale = scale;
        // The int cast truncates: 4 dp of 12 px at scale 1.5 gives 8.
        strokeWidth = (int) (GalleryActionUtils.dpToPxNoActivity(4) / scale);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(strokeWidth);
        // onTouchDown and onTouchMove clear this shadow, and onTouchUp sets it again with the same
        // values, so no shadow is drawn while a gesture is in progress.
        strokePaint.setShadowLayer(2f / scale, 3f / scale, 3f / scale, 0x90000000);
        pointFillPaint = new Paint();
        pointFillPaint.setAntiAlias(true);
        pointFillPaint.setColor(Color.WHITE);
        pointFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointFillPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1) / scale);
        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(getContext().getResources().getColor(R.color.draw_select_pointer_color));
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1) / scale);
        outerPath = new Path();
        innerPath = new Path();
        // Handle radii come from dimension resources and, like the other sizes, are divided by
        // scale.
        outerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_point_out_radio) / scale;
        innerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_point_in_radio) / scale;
        startPoint = new Point();               //矩形起始点
        endPoint = new Point();                 //矩形结束点
        lastTouchPoint = new Point();           //整体移动时上一个触摸点
        dragOrigin = new Point();               //移动起始点
        downPoint = new Point();                //按下去的那个点
        cornerRadius = GalleryActionUtils.dpToPxNoActivity(5) / scale;
        tempRect = new RectF();
    }

    /**
     * 画手柄
     */
    private void drawHandles(Canvas canvas) {
        outerPath.reset();
        innerPath.reset();
        // One circle per corner is added to each path.
        outerPath.addCircle(startPoint.x, startPoint.y, outerRadius, Path.Direction.CW);
        innerPath.addCircle(startPoint.x, startPoint.y, innerRadius, Path.Direction.CW);
        outerPath.addCircle(startPoint.x, endPoint.y, outerRadius, Path.Direction.CW);
        innerPath.addCircle(startPoint.x, endPoint.y, innerRadius, Path.Direction.CW);
        outerPath.addCircle(endPoint.x, startPoint.y, outerRadius, Path.Direction.CW);
        innerPath.addCircle(endPoint.x, startPoint.y, innerRadius, Path.Direction.CW);
        outerPath.addCircle(endPoint.x, endPoint.y, outerRadius, Path.Direction.CW);
        innerPath.addCircle(endPoint.x, endPoint.y, innerRadius, Path.Direction.CW);
        // The outer circles are drawn first and the handle-coloured inner circles over them; the
        // other order would cover the inner circles whenever the outer radius is larger.
        canvas.drawPath(outerPath, pointFillPaint);
        canvas.drawPath(innerPath, handlePaint);
    }

    private boolean isBelowApi18() {
        // Only used to choose the RectF overload of addRoundRect on versions below API 18.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private boolean isAboveApi20() {
        // True from API 21, where Path.addRoundRect with four float bounds exists; older versions
        // use the RectF overload or addRect.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * 判断点击点是否在4个手柄上
     */
    private boolean hitTestHandle(float x, float y) {
        // Raw event coordinates are converted here because the corners are stored in image space.
        if (null != getListener()) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }
        // Corners are checked in the order start, end, then the two mixed corners, so when handles
        // overlap the first match sets pointIndex. That side effect is read later by
        // handleResizeTouch.
        if (isWithinTouchSlop(x, y, startPoint.x, startPoint.y)) {
            pointIndex = 0;
            return true;
        } else if (isWithinTouchSlop(x, y, endPoint.x, endPoint.y)) {
            pointIndex = 2;
            return true;
        } else if (isWithinTouchSlop(x, y, endPoint.x, startPoint.y)) {
            pointIndex = 1;
            return true;
        } else if (isWithinTouchSlop(x, y, startPoint.x, endPoint.y)) {
            pointIndex = 3;
            return true;
        }
        return false;
    }

    protected boolean handleRectDrawing(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (null != getListener()) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPoint.set((int) x, (int) y);
                // The shape registers itself on press, so it exists while it is being drawn; a
                // too-short drag is reported on lift through notifyPathReplaced.
                addPath(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // The signs of the drag from startPoint decide which corner is left and top, and
                // the first branch also accepts zero deltas. For example, start (100,100) and
                // finger (60,150) give -40 and 50, so the bounds are (60,100)-(100,150).
                float detalX = x - startPoint.x;
                float detalY = y - startPoint.y;
                path.reset();
                if (detalX >= 0 && detalY >= 0) {//向右下画矩形，搞搞定
                    // Rounded corners need API 21 for this overload; earlier versions draw square
                    // corners while drawing.
                    if (isAboveApi20()) {
                        path.addRoundRect(startPoint.x, startPoint.y, x, y, cornerRadius, cornerRadius, Path.Direction.CW);
                    } else {
                        path.addRect(startPoint.x, startPoint.y, x, y, Path.Direction.CW);
                    }
                } else if (detalX < 0 && detalY > 0) {//向左下画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(x, startPoint.y, startPoint.x, y, cornerRadius, cornerRadius, Path.Direction.CW);
                    } else {
                        path.addRect(x, startPoint.y, startPoint.x, y, Path.Direction.CW);
                    }
                } else if (detalX > 0 && detalY < 0) {//向右上画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(startPoint.x, y, x, startPoint.y, cornerRadius, cornerRadius, Path.Direction.CW);
                    } else {
                        path.addRect(startPoint.x, y, x, startPoint.y, Path.Direction.CW);
                    }
                } else if (detalX < 0 && detalY < 0) {//向左上画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(x, y, startPoint.x, startPoint.y, cornerRadius, cornerRadius, Path.Direction.CW);
                    } else {
                        path.addRect(x, y, startPoint.x, startPoint.y, Path.Direction.CW);
                    }
                }
                notifyDrawChanged();
                break;
            case MotionEvent.ACTION_UP:
                // endPoint is stored unsorted and may lie left of or above startPoint; every later
                // rebuild sorts the corners again.
                endPoint.set((int) x, (int) y);
                // When pointDistance of the two corners is below strokeWidth, the shape is passed
                // to notifyPathReplaced and false is returned instead of keeping it.
                if (GalleryActionUtils.pointDistance(endPoint, startPoint) < strokeWidth) {//画轨迹在阈值以内
                    notifyPathReplaced(this);
                    return false;
                }
                break;
            default:
                break;
        }
        return true;

    }

    protected Paint getStrokePaint() {
        return strokePaint;
    }

    protected boolean handleResizeTouch(final MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (null != getListener()) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set((int) x, (int) y);
                dragOrigin.set(downPoint.x, downPoint.y);
                notifyTypeChanged(ShapeType.rectangle);
                break;
            case MotionEvent.ACTION_MOVE:

                // This is the step since the last applied position, not since the press, because
                // dragOrigin advances at the end of each move.
                float detalX = x - dragOrigin.x;
                float detalY = y - dragOrigin.y;
                // Each handle moves only the coordinates that form it: handle 1 moves endPoint.x
                // and startPoint.y, handle 3 moves startPoint.x and endPoint.y, and any index
                // other than 0, 1 or 3 moves endPoint.
                if (pointIndex == 0) {//左上拖动
                    startPoint.offset((int) detalX, (int) detalY);
                } else if (pointIndex == 1) {//右上角拖动
                    startPoint.offset(0, (int) detalY);
                    endPoint.offset((int) detalX, 0);
                } else if (pointIndex == 3) {//左下角拖动
                    startPoint.offset((int) detalX, 0);
                    endPoint.offset(0, (int) detalY);
                } else {//右下角拖动
                    endPoint.offset((int) detalX, (int) detalY);
                }
                //如果拖动的点是一条线，说明宽度或高度是0，所以移动一个线宽
                if (endPoint.x - startPoint.x == 0) {
                    // For example, with strokeWidth 8, startPoint.x 100 and endPoint.x 110,
                    // dragging handle 2 left by 10 gives a width of 0 and detalX -10, so
                    // endPoint.x becomes 92 and the rectangle flips left.
                    if (detalX > 0) {
                        endPoint.offset(strokeWidth, 0);
                    } else {
                        endPoint.offset(-strokeWidth, 0);
                    }
                }
                if (endPoint.y - startPoint.y == 0) {
                    if (detalY > 0) {
                        endPoint.offset(0, strokeWidth);
                    } else {
                        endPoint.offset(0, -strokeWidth);
                    }
                }
                // Width and height are recomputed from the corners, so the branches below pick the
                // bounds by corner order, not by drag direction.
                detalX = endPoint.x - startPoint.x;
                detalY = endPoint.y - startPoint.y;
                path.reset();
                if (detalX >= 0 && detalY >= 0) {//向右下画矩形，搞搞定
                    if (isAboveApi20()) {//向右下画矩形，适配21以上的
                        path.addRoundRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else if (isBelowApi18()) {//4.3一下的版本适配
                        tempRect.set(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Path.Direction.CW);
                    }

                } else if (detalX < 0 && detalY > 0) {//向左下画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, Path.Direction.CW);
                    }

                } else if (detalX > 0 && detalY < 0) {//向右上画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else if (isBelowApi18()) {
                        tempRect.set(startPoint.x, endPoint.y, endPoint.x, startPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, Path.Direction.CW);
                    }

                } else if (detalX < 0 && detalY < 0) {//向左上画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);

                    } else if (isBelowApi18()) {
                        tempRect.set(endPoint.x, endPoint.y, startPoint.x, startPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, Path.Direction.CW);
                    }

                }
                notifyDrawChanged();
                // Advancing dragOrigin after the rebuild keeps the next step incremental; without
                // it, each move would re-apply all travel since the press.
                dragOrigin.set((int) x, (int) y);
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the flag lets the next ACTION_DOWN choose afresh between resizing and
                // moving.
                isDragging = false;
                break;
            default:
                break;
        }
        return true;

    }

    /**
     * 处理移动事件
     */
    @Override
    protected boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (null != getListener()) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                String downInfo = "ACTION_DOWN x :" + x + " y:" + y;
                // setSelected(true) is what lets a later onTouchDown on a hidden shape hit-test
                // the handles.
                lastTouchPoint.set((int) x, (int) y);
                setSelected(true);
                notifyTypeChanged(ShapeType.rectangle);
                break;
            case MotionEvent.ACTION_MOVE:
                // The step since the previous event is applied to both corners and lastTouchPoint
                // advances, so the size never changes. For example, last (50,50) and now (58,47)
                // shift both corners by (8,-3).
                float detalX = x - lastTouchPoint.x;
                float detalY = y - lastTouchPoint.y;
                lastTouchPoint.set((int) x, (int) y);
                startPoint.offset((int) detalX, (int) detalY);
                endPoint.offset((int) detalX, (int) detalY);

                detalX = endPoint.x - startPoint.x;
                detalY = endPoint.y - startPoint.y;
                path.reset();
                if (detalX > 0 && detalY > 0) {//向右下画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else if (isBelowApi18()) {
                        tempRect.set(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Path.Direction.CW);
                    }

                } else if (detalX < 0 && detalY > 0) {//向左下画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else if (isBelowApi18()) {
                        tempRect.set(endPoint.x, startPoint.y, startPoint.x, endPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, Path.Direction.CW);
                    }

                } else if (detalX > 0 && detalY < 0) {//向右上画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else if (isBelowApi18()) {
                        tempRect.set(startPoint.x, endPoint.y, endPoint.x, startPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, Path.Direction.CW);
                    }

                } else if (detalX < 0 && detalY < 0) {//向左上画矩形，搞搞定
                    if (isAboveApi20()) {
                        path.addRoundRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else if (isBelowApi18()) {
                        tempRect.set(endPoint.x, endPoint.y, startPoint.x, startPoint.y);
                        path.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                    } else {
                        path.addRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, Path.Direction.CW);
                    }

                }
                notifyDrawChanged();
                break;
            case MotionEvent.ACTION_UP:
                // Adds the movement between the final MOVE and the lift to the stored corners and
                // the outline.
                startPoint.offset((int) x - lastTouchPoint.x, (int) y - lastTouchPoint.y);
                endPoint.offset((int) x - lastTouchPoint.x, (int) y - lastTouchPoint.y);
                // The existing outline is shifted rather than rebuilt, which works because both
                // corners move by the same step.
                path.offset((int) x - lastTouchPoint.x, (int) y - lastTouchPoint.y);
                notifyDrawChanged();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // A non-zero value from getColor2, which setSize stores, replaces the stroke colour; 0
        // leaves the current colour in the paint.
        if (getColor2() != 0) {
            getStrokePaint().setColor(getColor2());
        }
        canvas.drawPath(getPath(), getStrokePaint());
        // Handles are drawn only for a selected shape that is not hidden.
        if (isSelected()&&!isHidden()) {
            drawHandles(canvas);
        }
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        strokePaint.clearShadowLayer();
        if (isHidden()) {
            // hitTestHandle runs only when the shape is selected. isDragging is set before
            // dispatch so that the following move and up events reach the resize handler too.
            if (isSelected() && hitTestHandle(ev.getX(), ev.getY())) {
                isDragging = true;
                return handleResizeTouch(ev);
            } else {
                return handleTouch(ev);
            }
        } else {
            // A visible, unselected shape starts a new rectangle; a visible, selected one returns
            // false.
            if (!isSelected()) {
                return handleRectDrawing(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        strokePaint.clearShadowLayer();
        if (isHidden()) {
            if (isDragging) {
                return handleResizeTouch(ev);
            } else {
                return handleTouch(ev);
            }
        } else {
            if (!isSelected()) {
                return handleRectDrawing(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        // The shadow is restored before dispatch, so it returns even when handleRectDrawing
        // rejects a short drag by returning false.
        strokePaint.setShadowLayer(2f / scale, 3f / scale, 3f / scale, 0x90000000);
        if (isHidden()) {
            if (isDragging) {
                return handleResizeTouch(ev);
            } else {
                return handleTouch(ev);
            }
        } else {
            if (!isSelected()) {
                return handleRectDrawing(ev);
            }
        }
        return false;
    }

    @Override
    public void setSize(int size) {
        // The size argument is stored with setColor2, which draw then uses as the stroke colour
        // when it is non-zero.
        setColor2(size);
        notifyDrawChanged();
    }
}
