/*
 * Base view for the photo editor: it draws a source bitmap through a scale-and-translate matrix
 * and turns touches into either a two-finger zoom and pan of the image or a one-finger create,
 * select and move of DrawPath shapes. Subclasses supply the bitmap, the matrix and the DrawStack
 * panels holding the shapes. viewWidth and viewHeight must hold the view size before initMatrix
 * runs; initMatrix fits the image, sets the zoom limits and sets initialized, and onTouchEvent
 * ignores touches until then. translateX, translateY and scaleRatio are shared by updateMatrix,
 * the coordinate conversions and updateClipRect.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.drawman.stack.DrawStack;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawCallback;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片编辑视图基础类
 */
public abstract class AbsDrawPathView2 extends FrameLayout implements DrawHost {
    // 标记
    private final String tag = AbsDrawPathView2.class.getSimpleName();

    /**
     * Zoom ceiling as a multiple of the fit scale: with minScale 0.4 the image can grow to a scale
     * of 1.2.
     */
    protected static float maxScale = 3f;
    /**
     * Empty array used only as a monitor by addPath, erasePath, unselectAll and cancelEditing;
     * updateMatrix locks the view itself instead.
     */
    private final int[] pathLock = new int[0];
    protected int currentColor = 0;
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected DrawPath currentDrawPath;
    protected Rect clipRect;
    /**
     * Display position of the image's top-left corner in view pixels; updateMatrix clamps it so an
     * image larger than the view leaves no gap at its edges.
     */
    protected float translateX;
    protected float translateY;
    /**
     * scaleRatio is the current display scale; scaleFactor is the ratio of the latest finger
     * distance to the previous one, set to 1 when a move did not change the scale.
     */
    protected float scaleRatio;
    protected float scaleFactor;
    /**
     * Finger distance at the last pinch event, the baseline for the next scaleFactor.
     */
    protected double pinchDistance;
    /**
     * 4 while the fingers spread, 5 while they close, 1 after a zoom gesture ends and 0 after
     * initMatrix.
     */
    protected int zoomMode;
    protected PaintFlagsDrawFilter drawFilter;
    /**
     * Set only at the end of initMatrix; onTouchEvent refuses touches while it is false.
     */
    protected boolean initialized = false;
    protected float touchDownX = 0.0f;
    protected float touchDownY = 0.0f;
    protected ShapeType pathType;
    /**
     * True while currentDrawPath is a shape created by the current gesture, so a second finger can
     * take it out again with removePath.
     */
    protected boolean pendingNewPath = false;
    /**
     * -1 means no pinch midpoint is recorded; set on ACTION_POINTER_DOWN and each pinch move,
     * reset on ACTION_UP.
     */
    protected float lastTouchX = -1;
    protected float lastTouchY = -1;
    /**
     * Fit scale from initMatrix and the zoom floor.
     */
    protected float minScale;
    // 手势中心点坐标
    protected float pinchCenterX;
    protected float pinchCenterY;
    /**
     * Scaled bitmap size from the last updateMatrix or initMatrix, used by updateClipRect and the
     * pan clamping in onTouchEvent.
     */
    protected int scaledWidth;
    protected int scaledHeight;
    /**
     * Shift of the pinch midpoint since the previous move event, applied as pan by updateMatrix.
     */
    protected float pinchDeltaX;
    protected float pinchDeltaY;
    private DrawCallback statusListener;

    public AbsDrawPathView2(Context context) {
        super(context);
        new Paint();
        initRect();
    }

    public AbsDrawPathView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Paint();
        initRect();
    }

    public AbsDrawPathView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Paint();
        initRect();
    }

    /**
     * Creates the one Rect that updateClipRect later fills in place.
     */
    private void initRect() {
        clipRect = new Rect();
    }

    // 是否对应面板，可以在子类中修改
    protected abstract ArrayList<DrawStack> getPanelList();

    protected abstract Bitmap getMixLayerBitmap();

    @Override
    public abstract Rect getImageRect();

    public abstract Bitmap getSrcBitmap();

    public abstract Matrix getScaleMatrix();

    public void clearState() {

    }

    protected abstract DrawPath createDrawPath();

    /**
     * Refreshes each panel that accepts the given type, or all of them for ShapeType.all, then
     * requests a single redraw.
     */
    public void refreshPanels(ShapeType paramShapeType) {
        Iterator<DrawStack> iterator = getPanelList().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                invalidate();
                return;
            }
            DrawStack drawStack = iterator.next();
            if (drawStack.isAccepted(paramShapeType) || paramShapeType == ShapeType.all)
                drawStack.refresh();
        }
    }

    protected abstract void onImageReady();

    protected void onBitmapSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    }

    protected int getCenterOffsetX() {
        return 0;
    }

    protected int getCenterOffsetY() {
        return 0;
    }

    protected abstract String getSrcImagePath();

    /**
     * Rebuilds the matrix from scaleRatio and the stored translation; a no-op when there is no
     * source bitmap.
     */
    protected synchronized void updateMatrix() {
        Bitmap srcBitmap = getSrcBitmap();
        if (srcBitmap == null)
            return;
        this.getScaleMatrix().reset();
        getScaleMatrix().postScale(this.scaleRatio, this.scaleRatio);
        float bitmapW = this.scaleRatio * this.getSrcBitmap().getWidth();
        float bitmapH = this.scaleRatio * this.getSrcBitmap().getHeight();

        float newX = 0.0f;
        // An image narrower than the view is centred, plus the subclass offset, and takes no pan.
        if (bitmapW < this.viewWidth) {
            newX = this.getCenterOffsetX() + (this.viewWidth - bitmapW) / 2.0f;
        } else {
            // Below the zoom ceiling the translation is scaled about the pinch midpoint so the
            // image point under it stays put: translateX -100, scaleFactor 1.1 and midpoint 200
            // give -110 - 20 = -130, and the point that sat 300 pixels into the image at 200 lands
            // at 330 - 130 = 200 again.
            if (this.scaleRatio < maxScale * this.minScale)
                newX = this.translateX * this.scaleFactor + this.pinchCenterX * (1.0f - this.scaleFactor);
            else
                newX = this.translateX;
            newX += this.pinchDeltaX;
            // Keeps the left edge at or left of the view's left and the right edge at or right of
            // its right; e.g. viewWidth 1080 and bitmapW 1500 keep newX within -420..0.
            if (newX > 0)
                newX = 0;
            else if (this.viewWidth - newX > bitmapW)
                newX = this.viewWidth - bitmapW;
        }

        float newY = 0.0f;
        // 起点只在有效显示的范围内移动
        if (bitmapH < this.viewHeight) {
            newY = this.getCenterOffsetY() + (this.viewHeight - bitmapH) / 2f;
        } else {
            if (this.scaleRatio < maxScale * this.minScale)
                newY = this.translateY * this.scaleFactor + this.pinchCenterY * (1.0f - this.scaleFactor);
            else
                newY = this.translateY;
            newY += this.pinchDeltaY;
            if (newY > 0)
                newY = 0;
            else if (this.viewHeight - newY > bitmapH)
                newY = this.viewHeight - bitmapH;
        }
        this.getScaleMatrix().postTranslate(newX, newY);

        // Stored so the next call and the coordinate conversions start from this position.
        this.translateX = newX;
        this.translateY = newY;
        String ret = "A:mTotalTranslateX: " + this.translateX + "  mTotalTranslateX:" + this.translateX;
        scaledWidth = (int) bitmapW;
        scaledHeight = (int) bitmapH;
    }

    // 坐标系换算
    @Override
    public float toDisplayX(float paramFloat) {
        // Image to view: with scaleRatio 0.5 and translateX 20, image x 100 becomes view x 70;
        // toImageX reverses it.
        return paramFloat * this.scaleRatio + this.translateX;
    }

    @Override
    public float toDisplayY(float paramFloat) {
        return paramFloat * this.scaleRatio + this.translateY;
    }

    @Override
    public float toImageX(float paramFloat) {
        return (paramFloat - this.translateX) / this.scaleRatio;
    }

    @Override
    public float toImageY(float paramFloat) {
        return (paramFloat - this.translateY) / this.scaleRatio;
    }

    public int getCurrentColor() {
        return this.currentColor;
    }

    /**
     * Flattens all panels' items into a fresh list in panel order; later entries count as on top
     * in findPathAt and getEditDrawPath. Empty, not null, when there are no panels.
     */
    public ArrayList<DrawPath> getDrawPathList() {
        ArrayList<DrawPath> drawPathList = new ArrayList<>();
        ArrayList<DrawStack> panelList = this.getPanelList();
        if (!CollectionUtils.isCollectionEmpty(panelList)) {
            for (DrawStack drawStack : panelList) {
                drawPathList.addAll(drawStack.getItems());
            }
        }
        return drawPathList;
    }

    public DrawCallback getDrawViewStatusListener() {
        return statusListener;
    }

    /**
     * Scans from the end, so the topmost selected path is returned; null when none is selected.
     */
    protected DrawPath getEditDrawPath() {
        DrawPath drawPath = null;
        if (this.getDrawPathList() != null) {
            for (int i = this.getDrawPathList().size() - 1; i >= 0; i--) {
                drawPath = this.getDrawPathList().get(i);
                if (drawPath.isSelected()) {
                    return drawPath;
                }
            }
        }
        drawPath = null;
        return drawPath;
    }

    @Override
    public float getScaleRatio() {
        return this.scaleRatio;
    }

    /**
     * Stops at the first panel whose removeItem returns true and calls onEditDone then; with no
     * panels, or none returning true, nothing is called.
     */
    public void addPath(DrawPath drawpath) {
        synchronized (pathLock) {
            ArrayList<DrawStack> drawStacks = this.getPanelList();
            if (!CollectionUtils.isCollectionEmpty(drawStacks)) {
                Iterator<DrawStack> drawStacks1 = drawStacks.iterator();
                while (true) {
                    DrawStack drawStack;
                    do {
                        if (!drawStacks1.hasNext()) {
                            return;
                        }
                        drawStack = drawStacks1.next();
                    } while (!drawStack.removeItem(drawpath));
                    onEditDone();
                    return;
                }
            }
        }
    }

    /**
     * Same walk as addPath but with addItem: the first panel that returns true ends the loop after
     * onEditDone.
     */
    public void erasePath(DrawPath paramDrawPath) {
        synchronized (pathLock) {
            ArrayList<DrawStack> drawStacks = getPanelList();
            if (!CollectionUtils.isCollectionEmpty(drawStacks))
                for (DrawStack drawStack : drawStacks) {
                    if (drawStack.addItem(paramDrawPath)) {
                        onEditDone();
                        return;
                    }
                }
        }
    }

    /**
     * Visible part of the image in view pixels: the scaled image rectangle cut to the view. E.g.
     * translateX -30, scaledWidth 1200 and viewWidth 1080 give left 0 and right 1080; translateX
     * 12.3 gives left 13 from the ceil.
     */
    protected void updateClipRect() {
        int x = (int) Math.ceil(this.translateX);
        int y = (int) Math.ceil(this.translateY);
        if (this.translateX < 0)
            x = 0;
        if (this.translateY < 0)
            y = 0;
        int w = x + this.scaledWidth;
        int h = y + this.scaledHeight;
        if (h > this.viewHeight)
            h = this.viewHeight;
        if (w > this.viewWidth)
            w = this.viewWidth;
        clipRect.set(x, y, w, h);
    }

    /**
     * 更新两指中心点位置
     *
     * @param event
     */
    protected void updatePinchCenter(MotionEvent event) {
        // 两指中心点
        float x1 = event.getX(0);
        float y1 = event.getY(0);

        float x2 = event.getX(1);
        float y2 = event.getY(1);

        // Needs two pointers; the delta is the midpoint's shift since the last event and keeps its
        // old value while lastTouchX/Y hold -1.
        pinchCenterX = (x1 + x2) / 2.0f;
        pinchCenterY = (y1 + y2) / 2.0f;
        if (this.lastTouchX != -1 && this.lastTouchY != -1) {
            this.pinchDeltaX = (this.pinchCenterX - this.lastTouchX);
            this.pinchDeltaY = (this.pinchCenterY - this.lastTouchY);
        }
    }

    /**
     * Iterates a copy of the flattened list and clears each selected flag.
     */
    public void unselectAll() {
        synchronized (this.pathLock) {
            List<DrawPath> localArrayList = new ArrayList<>(this.getDrawPathList());
            Iterator<DrawPath> localIterator = localArrayList.iterator();
            while (true) {
                if (!localIterator.hasNext()) {
                    localArrayList.clear();
                    return;
                }
                DrawPath localDrawPath = localIterator.next();
                if (localDrawPath.isSelected())
                    localDrawPath.setSelected(false);
            }
        }
    }

    /**
     * Same walk as unselectAll, but clears the hidden flag that ACTION_DOWN sets on a dragged
     * path.
     */
    public void cancelEditing() {
        synchronized (this.pathLock) {
            List<DrawPath> localArrayList = new ArrayList<>(this.getDrawPathList());
            Iterator<DrawPath> localIterator = localArrayList.iterator();
            while (true) {
                if (!localIterator.hasNext()) {
                    localArrayList.clear();
                    return;
                }
                DrawPath localDrawPath = localIterator.next();
                if (localDrawPath.isHidden())
                    localDrawPath.setHidden(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当前是否已经初始化
        if (!this.initialized) {
            // Touches are refused until initMatrix has fitted the image.
            return false;
        }

        boolean result = false;
        int action = event.getActionMasked();
        float currentTouchX = event.getX();
        float currentTouchY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 没有双指以上按下时
                if (event.getPointerCount() < 2) {
                    this.touchDownX = currentTouchX;
                    this.touchDownY = currentTouchY;
                    String logMsg = "onTouchEvent SINGLE ACTION_DOWN x:  " + currentTouchX + "y:" + currentTouchY;
                    // Topmost unlocked path under the finger, tested with the raw touch
                    // coordinates.
                    this.currentDrawPath = this.findPathAt(currentTouchX, currentTouchY);
                    if (this.currentDrawPath != null && this.currentDrawPath.locked) {
                        this.currentDrawPath = null;
                    }
                    // Hit: deselect any other selected path and hide the hit one while it is
                    // dragged; ACTION_UP shows it again.
                    if (this.currentDrawPath != null) {
                        DrawPath localDrawPath2 = this.getEditDrawPath();
                        if ((localDrawPath2 != null) && (localDrawPath2 != this.currentDrawPath)) {
                            localDrawPath2.setSelected(false);
                            this.refreshPanels(this.currentDrawPath.getPathType());
                        }
                        this.currentDrawPath.setHidden(true);
                    } else {
                        // Miss with a selection: the tap only deselects and notifies. Miss with no
                        // selection: start a new path in the current colour and mark it pending.
                        DrawPath localDrawPath3 = this.getEditDrawPath();
                        if (localDrawPath3 != null) {
                            localDrawPath3.setSelected(false);
                            this.refreshPanels(localDrawPath3.getPathType());
                            if (this.getDrawViewStatusListener() != null)
                                this.getDrawViewStatusListener().onPathDeselected(localDrawPath3);
                        } else {
                            this.pendingNewPath = true;
                            this.currentDrawPath = this.createDrawPath();
                            if (this.currentDrawPath != null)
                                this.currentDrawPath.setColor2(this.currentColor);
                        }
                    }
                    if (this.currentDrawPath != null)
                        result = this.handlePathDown(this.currentDrawPath, event);
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // A second finger switches to zoom: hidden and selected flags are cleared, a
            // just-created path is removed, and the midpoint and finger distance become the
            // baseline for ACTION_MOVE.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当前为双指以上按下时
                if (event.getPointerCount() != 2)
                    break;
                // 隐藏当前编辑状态
                this.cancelEditing();
                this.unselectAll();
                if ((this.currentDrawPath != null) && (this.pendingNewPath)) {
                    this.removePath(this.currentDrawPath);
                    this.pendingNewPath = false;
                }
                this.setCurrentPathType(ShapeType.none);
                this.currentDrawPath = null;
                this.refreshPanels(ShapeType.all);
                // 两指中心点
                float x1 = event.getX(0);
                float y1 = event.getY(0);

                float x2 = event.getX(1);
                float y2 = event.getY(1);
                this.lastTouchX = (x1 + x2) / 2.0f;
                this.lastTouchY = (y1 + y2) / 2.0f;
                this.pinchDistance = this.calcPinchDistance(event);
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 没有双指以上按下时
                if (event.getPointerCount() <= 1) {
                    // One finger must travel at least 4 pixels on either axis from the down point
                    // before the path moves: from (100,100), (103,102) is ignored and (104,100) is
                    // handled.
                    float distX = Math.abs(this.touchDownX - currentTouchX);
                    float distY = Math.abs(this.touchDownY - currentTouchY);
                    if (((distX >= 4.0f) || (distY >= 4.0f)) && (this.currentDrawPath != null)) {
                        if (this.getDrawViewStatusListener() != null) {
                            this.getDrawViewStatusListener().onPathMove(this.currentDrawPath);
                        }
                        result = this.handlePathMove(this.currentDrawPath, event);
                        this.onEditDone();
                    }
                    break;
                }
                // Two or more fingers: shape editing stops and the image is zoomed and panned.
                this.currentDrawPath = null;
                this.updatePinchCenter(event);
                double distance = this.calcPinchDistance(event);
                if (distance > this.pinchDistance) {
                    this.zoomMode = 4;
                } else {
                    this.zoomMode = 5;
                }
                // Scale only when there is room: zoom in below maxScale*minScale, zoom out above
                // minScale. A distance going from 200 to 220 gives scaleFactor 1.1, so scaleRatio
                // 0.5 becomes 0.55; the result is clamped to minScale..maxScale*minScale.
                if (((this.zoomMode == 4) && (this.scaleRatio < maxScale * this.minScale))
                        || ((this.zoomMode == 5) && (this.scaleRatio > this.minScale))) {
                    this.scaleFactor = (float) (distance / this.pinchDistance);
                    this.scaleRatio *= this.scaleFactor;
                    if (this.scaleRatio > maxScale * this.minScale) {
                        this.scaleRatio = maxScale * this.minScale;
                    } else if (this.scaleRatio < this.minScale) {
                        this.scaleRatio = this.minScale;
                    }
                    result = true;
                }
                // The baseline moves on every event, so each factor is relative to the previous
                // move, not to the start of the gesture.
                this.pinchDistance = distance;
                // A pan that would pull an edge inside the view, judged with the scaled size from
                // the last updateMatrix, is dropped for this event.
                if (this.translateX + this.pinchDeltaX > 0) {
                    this.pinchDeltaX = 0.0f;
                } else if (this.viewWidth - (this.translateX + this.pinchDeltaX) > this.scaledWidth) {
                    this.pinchDeltaX = 0.0f;
                }
                if (this.translateY + this.pinchDeltaY > 0) {
                    this.pinchDeltaY = 0.0f;
                } else if (this.viewHeight - (this.translateY + this.pinchDeltaY) > this.scaledHeight) {
                    this.pinchDeltaY = 0.0f;
                }
                this.lastTouchX = this.pinchCenterX;
                this.lastTouchY = this.pinchCenterY;
                // With no scale change, scaleFactor 1 makes updateMatrix's anchoring formula
                // return translateX unchanged, leaving only the pan.
                if (!result)
                    this.scaleFactor = 1;
                this.updateMatrix();
                if (this.getDrawViewStatusListener() != null)
                    this.getDrawViewStatusListener().onCancel5();
                this.onEditDone();
                result = true;
                break;

            case MotionEvent.ACTION_UP:
                // Clears the midpoint so the next pinch does not count the jump from the old
                // midpoint as pan.
                this.lastTouchX = -1;
                this.lastTouchY = -1;
                // End of a zoom, taken only when a listener is set: the clip rect is recomputed
                // for the new scale and position and the listener is told.
                if (((this.zoomMode == 4) || (this.zoomMode == 5)) && (this.getDrawViewStatusListener() != null)) {
                    this.zoomMode = 1;
                    this.updateClipRect();
                    this.getDrawViewStatusListener().onClear();
                } else if (this.currentDrawPath != null) {
                    // End of a shape gesture: true from the path's onTouchUp selects and reports
                    // it, false reports onFinish; either way it is shown again and its panels are
                    // refreshed.
                    result = this.handlePathUp(this.currentDrawPath, event);
                    if (result) {
                        this.currentDrawPath.setSelected(true);
                        if (this.getDrawViewStatusListener() != null) {
                            this.getDrawViewStatusListener().onPathSelected(this.currentDrawPath);
                        }
                    } else if (this.getDrawViewStatusListener() != null) {
                        this.getDrawViewStatusListener().onFinish();
                    }
                    this.currentDrawPath.setHidden(false);
                    this.refreshPanels(this.currentDrawPath.getPathType());
                }
                this.pendingNewPath = false;
                this.currentDrawPath = null;
                break;
        }

        return result;
    }

    /**
     * The three handlePath methods pass the event to the path and return false for a null path.
     */
    protected boolean handlePathUp(DrawPath paramSquareDrawPath, MotionEvent paramMotionEvent) {
        boolean ret = false;
        if (paramSquareDrawPath != null)
            ret = paramSquareDrawPath.onTouchUp(paramMotionEvent);
        return ret;
    }

    protected boolean handlePathDown(DrawPath paramSquareDrawPath, MotionEvent paramMotionEvent) {
        boolean ret = false;
        if (paramSquareDrawPath != null)
            ret = paramSquareDrawPath.onTouchDown(paramMotionEvent);
        return ret;
    }

    protected boolean handlePathMove(DrawPath paramSquareDrawPath, MotionEvent paramMotionEvent) {
        boolean ret = false;
        if (paramSquareDrawPath != null)
            ret = paramSquareDrawPath.onTouchMove(paramMotionEvent);
        return ret;
    }

    /**
     * 计算两指距离
     *
     * @param e
     * @return
     */
    protected double calcPinchDistance(MotionEvent e) {
        // Euclidean distance between pointers 0 and 1: (0,0) and (30,40) give 50.
        float dX = Math.abs(e.getX(0) - e.getX(1));
        float dY = Math.abs(e.getY(0) - e.getY(1));
        double result = Math.sqrt(dX * dX + dY * dY);

        return result;
    }

    /**
     * Searches from the last path back, so the topmost unlocked hit wins; null when nothing is
     * hit.
     */
    protected DrawPath findPathAt(float paramFloat1, float paramFloat2) {
        DrawPath ret = null;
        if (this.getDrawPathList() != null) {
            int i = this.getDrawPathList().size() - 1;
            while (i >= 0) {
                DrawPath tmp = this.getDrawPathList().get(i);
                if (!tmp.locked && tmp.hitTest(paramFloat1, paramFloat2)) {
                    ret = tmp;
                    break;
                }
                i--;
            }
        }
        return ret;
    }

    public void setCurrentColor(int paramInt) {
        this.currentColor = paramInt;
    }

    public void setCurrentPathType(ShapeType paramShapeType) {
        this.pathType = paramShapeType;
    }

    public void setDrawViewStatusListener(DrawCallback paramImageEditViewStatusListener) {
        this.statusListener = paramImageEditViewStatusListener;
    }

    // 初始化图片的绘制配置
    protected void initMatrix() {
        // Does nothing without a source bitmap, so initialized keeps its old value.
        Bitmap srcBitmap = this.getSrcBitmap();
        if (srcBitmap != null) {
            // Filter that adds anti-aliasing and bitmap filtering when set on a canvas; created
            // only once.
            if (this.drawFilter == null) {
                this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }

            // Resets all zoom and pan state, so a repeat call starts again from the fitted view.
            pinchCenterX = 0.0f;
            pinchCenterY = 0.0f;
            scaledWidth = 0;
            scaledHeight = 0;

            pinchDeltaX = 0.0f;
            pinchDeltaY = 0.0f;

            translateX = 0.0f;
            translateY = 0.0f;
            scaleRatio = 0.0f;
            scaleFactor = 0f;

            minScale = 0f;
            pinchDistance = 0;
            zoomMode = 0;

            // 根据图片大小进行适配
            this.getScaleMatrix().reset();
            // Fit scale: a 4000x3000 image in a 1080x1920 view uses the width, 1080/4000 = 0.27,
            // giving 1080x810 placed at dy (1920-810)/2 = 555 plus the subclass offset. With
            // viewWidth and viewHeight still 0 the scale is 0.
            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();
            float scale;
            // 宽不小于高时以宽为基准，否则以高为基准，等比缩放
            if (w > h) {
                scale = 1f * viewWidth / w;
            } else if (w < h) {
                scale = 1f * viewHeight / h;
            } else {
                scale = 1f * viewWidth / w;
            }
            // 设置放缩倍数
            this.getScaleMatrix().postScale(scale, scale);
            // 设置居中
            float dx = (viewWidth - w * scale) / 2f;
            float dy = (viewHeight - h * scale) / 2f + this.getCenterOffsetY();
            this.getScaleMatrix().postTranslate(dx, dy);
            this.translateX = dx;
            this.translateY = dy;
            // The fitted scale is both the starting zoom and the floor, so zoom runs from it up to
            // maxScale times it.
            this.minScale = scale;
            this.scaleRatio = scale;

            // Reports the original and the scaled size; the assignments also store the scaled size
            // for clamping and updateClipRect.
            this.onBitmapSizeChanged(w, h, scaledWidth = (int) (w * scale), scaledHeight = (int) (h * scale));

            this.updateClipRect();

            this.onImageReady();

            this.zoomMode = 0;
            // Set last, so touch handling starts only after the matrix, clip rect and onImageReady
            // are done.
            this.initialized = true;
        }
    }
}
