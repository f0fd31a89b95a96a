/*
 * Base for each drawable element on the doodle layer: it holds the shape as an android Path
 * together with color, style, type and the selected, hidden and locked flags, and reports changes
 * to its DrawHost. Subclasses draw and handle touches, while the host view calls onTouchDown,
 * onTouchMove and onTouchUp. hitTest maps screen coordinates to image coordinates through the
 * host, then tests either near the outline or inside the filled region, depending on boundType.
 * The notify helpers forward to the host only when one is set.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public abstract class DrawPath {
    /**
     * Locked paths are skipped by findPathAt and by the redraw loop in drawPathsOfType.
     */
    public boolean locked = false;
    // Set once the user has changed this element.
    public boolean dirty = false;
    protected boolean selected = false;
    /**
     * Chooses how hitTest works: outline tests nearness to the stroke, region tests containment in
     * the filled shape.
     */
    public RegionMode boundType;
    public abstract void draw(Canvas canvas);

    protected Context context;
    // 必须绑定一个父容器
    protected DrawHost listener;
    public ShapeType pathType;
    /**
     * 颜色
     */
    protected int color;
    /**
     * 形状
     */
    protected Path path;
    // 样式，不同的shape有不同的样式，通过子类自行处理
    protected int style;
    protected PathMeasure pathMeasure;

    protected boolean hidden = false;

    /**
     * Rebuilt from the path on every region-mode hitTest.
     */
    protected Region region;

    /**
     * Static and shared by all instances; each constructor overwrites it with 10dp converted to
     * pixels.
     */
    protected static int touchSlop = 16;

    /**
     * Counts constructed instances across all subclasses.
     */
    private static int instanceCount = 0;

    public DrawPath(Context context, ViewGroup parent, RegionMode regionMode, ShapeType type, DrawHost listener) {
        this.context = context;
        boundType = regionMode;
        pathType = type;
        this.listener = listener;
        this.path = new Path();

        touchSlop = GalleryActionUtils.dpToPxNoActivity(10.0f);

        nextIndex();
    }

    private static int nextIndex()
    {
        return instanceCount++;
    }

    protected abstract boolean handleTouch(MotionEvent ev);

    public abstract boolean onTouchDown(MotionEvent ev);

    public abstract boolean onTouchUp(MotionEvent ev);

    public abstract boolean onTouchMove(MotionEvent ev);

    public abstract void setSize(int size);

    protected void addPath(DrawPath path) {
        if (getListener() != null) {
            getListener().onPathAdded(path);
        }
    }

    protected void notifyDrawChanged() {
        if (getListener() != null) {
            getListener().onEditDone();
        }
    }

    protected void notifyPathReplaced(DrawPath oldPath) {
        if (getListener() != null) {
            getListener().removePath(oldPath);
        }
    }

    protected void notifyTypeChanged(ShapeType newType) {
        if (getListener() != null) {
            getListener().onTypeSelected(newType);
        }
    }

    public int getColor2() {
        return color;
    }

    public Context getContext() {
        return context;
    }

    public int getStyle() {
        return style;
    }

    protected Rect getImageBounds() {
        if (getListener() != null) {
            return getListener().getImageRect();
        }
        return null;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Reuses one PathMeasure and measures the path as open, so a closing segment is not counted.
     */
    protected float getPathLength() {
        if (pathMeasure == null) {
            pathMeasure = new PathMeasure();
        }
        if (pathMeasure != null) {
            pathMeasure.setPath(path, false);
            return pathMeasure.getLength();
        }
        return 0f;
    }

    protected DrawHost getListener() {
        return listener;
    }

    public ShapeType getPathType() {
        return pathType;
    }

    public boolean isSelected() {
        return selected;
    }


    /**
     * Takes screen coordinates; without a host they are used as they are.
     */
    public boolean hitTest(float x, float y) {
        // 转换屏幕坐标到图片坐标
        if (getListener() != null) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
            String content = "ACTION_DOWN METAL x:  " + x + "y:" + y;
        }

        // 测试在路径上
        if (path != null) {
            if (boundType == RegionMode.outline) {
                if (pathMeasure == null) {
                    pathMeasure = new PathMeasure();
                }
                float[] pathPoint = new float[2];

                pathMeasure.setPath(path, false);
                // find the point on the path that surrounds the target x
                for (float i = 0; i < pathMeasure.getLength(); i++) {
                    pathMeasure.getPosTan(i, pathPoint, null);
                    if (isWithinTouchSlop(pathPoint[0], pathPoint[1], x, y)) {
                        return true;
                    }
                }
            } else if (boundType == RegionMode.region) {
                // The region is clipped to the path's bounds, and the test point is truncated to
                // int before the containment check.
                RectF r = new RectF();
                path.computeBounds(r, true);
                region = new Region();
                region.setPath(
                        path,
                        new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
                if (region.contains((int) x, (int) y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }


    protected boolean isWithinTouchSlop(float x1, float y1, float x2, float y2) {
        // Strict on both axes: a distance equal to touchSlop is a miss.
        return (Math.abs(x1 - x2) < touchSlop) && (Math.abs(y1 - y2) < touchSlop);
    }

    public void setColor2(int color) {
        this.color = color;
    }


    public void setSelected(boolean value) {
        // clearSelection is sent to the host only when the value actually changes.
        if (selected != value) {
            selected = value;
            if (getListener() != null)
                getListener().clearSelection();
        }
    }

    public void setHidden(boolean value) {
        hidden = value;
    }

}
