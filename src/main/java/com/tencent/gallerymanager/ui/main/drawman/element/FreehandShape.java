/*
 * Draws one red straight segment and lets the user drag it to a new place afterwards. The onTouch
 * callbacks route each event by two DrawPath flags. When isHidden() is true, the gesture moves the
 * finished segment through handleTouch. Otherwise an unselected shape draws through
 * handleFreehandDrawing, and a selected one returns false. startPoint and endPoint hold the
 * segment ends between gestures, while the shifted pair holds the translated ends during a move
 * and is copied back on lift.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class FreehandShape extends DrawPath {
    private Paint strokePaint;
    /**
     * Points are raw MotionEvent coordinates truncated to int, with no conversion to image space.
     * downPoint is where a move gesture was pressed.
     */
    public Point startPoint, movePoint, endPoint, downPoint;
    /**
     * ACTION_DOWN of handleTouch seeds these with the current ends, so a move that lifts without
     * any ACTION_MOVE commits the ends unchanged.
     */
    public Point shiftedStart, shiftedEnd;

    public FreehandShape(Context context, final ViewGroup parent, float scale, DrawHost drawHost) {
        super(context, parent, RegionMode.outline, ShapeType.test_line, drawHost);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Width is 4 dp divided by scale, so a scale of 2 halves the stroke in path units.
        strokePaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(4) / scale);
        startPoint = new Point();
        movePoint = new Point();
        endPoint = new Point();
        downPoint = new Point();
        shiftedEnd = new Point();
        shiftedStart = new Point();
    }

    /**
     * 手绘图
     */
    protected boolean handleFreehandDrawing(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPoint.set((int) x, (int) y);
                getPath().moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.set((int) x, (int) y);
                // setLastPoint pulls the previous end back onto startPoint before lineTo, so only
                // one straight segment from the press point to the finger is visible, not a trail.
                // For example, a press at (10,10) followed by moves to (20,5) and then (40,30)
                // leaves the path M(10,10) L(10,10) L(40,30).
                getPath().setLastPoint(startPoint.x, startPoint.y);
                getPath().lineTo(x, y);
                notifyDrawChanged();
                break;
            case MotionEvent.ACTION_UP:
                endPoint.set((int) x, (int) y);
                // The shape registers itself with addPath only when the finger lifts, once the
                // segment is complete.
                addPath(this);
                break;
            default:
                break;
        }
        return true;
    }

    protected Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                String downInfo = "ACTION_DOWN x :" + x + " y:" + y;
                downPoint.set((int) x, (int) y);
                shiftedStart.set(startPoint.x, startPoint.y);
                shiftedEnd.set(endPoint.x, endPoint.y);
                setSelected(true);
                notifyTypeChanged(ShapeType.test_line);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is press minus current, so subtracting it below adds the finger's
                // travel. For example, start (10,10), end (50,10), press (30,30) and current
                // (35,40) give a delta of (-5,-10), so the ends become (15,20) and (55,20).
                float detalX = downPoint.x - x;
                float detalY = downPoint.y - y;
                String moveDownInfo = "mMoveDownPoint.x :" + downPoint.x + " mMoveDownPoint.y:" + downPoint.y;
                String touchInfo = "x :" + x + " y:" + y;
                String deltaInfo = "detalX :" + detalX + " detalY:" + detalY;
                shiftedStart.set((int) (startPoint.x - detalX), (int) (startPoint.y - detalY));
                shiftedEnd.set((int) (endPoint.x - detalX), (int) (endPoint.y - detalY));
                // Each move rebuilds the path from the committed ends plus the total travel since
                // the press, not from the previous move, so the int truncation does not
                // accumulate.
                getPath().reset();
                getPath().moveTo(shiftedStart.x, shiftedStart.y);
                getPath().setLastPoint(shiftedStart.x, shiftedStart.y);
                getPath().lineTo(shiftedEnd.x, shiftedEnd.y);
                notifyTypeChanged(ShapeType.test_line);
                break;
            case MotionEvent.ACTION_UP:
                // Committing on lift makes the next move gesture start from the translated ends.
                startPoint.set(shiftedStart.x, shiftedStart.y);
                endPoint.set(shiftedEnd.x, shiftedEnd.y);
                setSelected(false);
                notifyTypeChanged(ShapeType.test_line);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(getPath(), getStrokePaint());
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        // The three touch callbacks share this routing: a hidden shape is moved, and a visible
        // unselected one is drawn.
        if (isHidden()) {
            return handleTouch(ev);
        } else {
            if (!isSelected()) {
                return handleFreehandDrawing(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        if (isHidden()) {
            return handleTouch(ev);
        } else {
            if (!isSelected()) {
                return handleFreehandDrawing(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        if (isHidden()) {
            return handleTouch(ev);
        } else {
            if (!isSelected()) {
                return handleFreehandDrawing(ev);
            }
        }
        return false;
    }

    @Override
    public void setSize(int size) {

    }
}
