/*
 * Records a freehand mosaic stroke as a path in image coordinates. Each touch callback goes to
 * onPathEvent, which drops points outside the image bounds captured at construction and maps the
 * rest through the listener's toImageX/toImageY. It starts the path on down, extends it on move,
 * and decides on up whether the stroke is kept. The brush paints nothing itself and can never be
 * selected or hit-tested.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;

public class MosaicBrush extends DrawPath {
    private Rect bounds;
    private int boundsWidth;
    private int boundsHeight;
    private int strokeWidth;

    public MosaicBrush(Context c, ViewGroup container, int size, float midScale, DrawHost hMosaicBrush) {
        super(c, container, RegionMode.none, ShapeType.mosaic, hMosaicBrush);
        // Width and height are cached from the bounds at construction; if getImageBounds returns
        // null, onPathEvent ignores every touch.
        bounds = getImageBounds();
        if (bounds != null) {
            boundsWidth = bounds.width();
            boundsHeight = bounds.height();
            boundsWidth = bounds.width();
            boundsHeight = bounds.height();
        }
        // Stroke width in image pixels: size 30 at midScale 1.5 gives 20, and the cast truncates.
        strokeWidth = (int) (size / midScale);
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        // Touches go through onPathEvent from the onTouch overrides; calling this method throws.
        throw new AbstractMethodError();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        return onPathEvent(event.getAction(), event.getX(), event.getY());
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        return onPathEvent(event.getAction(), event.getX(), event.getY());
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        return onPathEvent(event.getAction(), event.getX(), event.getY());
    }

    private boolean onPathEvent(int action, float x, float y) {
        if (bounds != null) {
            // An empty image consumes the event without recording anything.
            if (boundsWidth <= 0 || boundsHeight <= 0) {
                return true;
            }
            // Points outside the bounds (edges count as inside) are consumed but not added, so a
            // move that leaves and re-enters draws a straight segment from the last inside point.
            if (x < bounds.left) {
                return true;
            }
            if (x > bounds.right) {
                return true;
            }
            if (y < bounds.top) {
                return true;
            }
            if (y > bounds.bottom) {
                return true;
            }
            if (getListener() != null) {
                // Converts view coordinates to image coordinates, truncated to whole pixels;
                // without a listener the view coordinates are used as they are.
                x = (int) getListener().toImageX(x);
                y = (int) getListener().toImageY(y);
            }
            if (action == MotionEvent.ACTION_DOWN) {
                getPath().moveTo(x, y);
                // Registers this brush with the host as soon as the stroke starts.
                addPath(this);
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                getPath().lineTo(x, y);
                notifyTypeChanged(ShapeType.mosaic);
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                // Strokes longer than 4 are kept. Shorter ones are reported through
                // notifyPathReplaced, and the up event returns false.
                if (getPathLength() > 4f) {
                    return true;
                }
                notifyPathReplaced(this);
                return false;
            }
        }
        // Reached when bounds are null, or for actions other than down, move and up, such as
        // cancel.
        return false;
    }

    @Override
    public void setSize(int size) {
    }

    @Override
    public void setSelected(boolean selected) {
        // Always passes false, so the brush stays unselected.
        super.setSelected(false);
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
