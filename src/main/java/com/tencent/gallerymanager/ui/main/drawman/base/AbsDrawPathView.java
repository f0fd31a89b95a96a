/*
 * A FrameLayout base that lets the user draw shapes over an image and pinch to zoom and pan it.
 * Subclasses supply the source bitmap, the scale Matrix, the image rect, a mosaic step and a
 * factory for new paths. resetDrawState must run first: it fits the image to the view, sets scale
 * and translate, and creates the offscreen bitmap and canvas that paths are drawn into.
 * onTouchEvent sends a single finger to a hit or new DrawPath through down, move and up, and sends
 * two fingers to zoom and pan, which change scale and translate and rebuild the matrix in
 * updateMatrix. toImageX and toDisplayX convert between screen and image coordinates with that
 * same scale and translate.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
* 可涂鸦的图片容器
*/
public abstract class AbsDrawPathView extends FrameLayout implements DrawHost {
    /**
     * Multiplier on fitScale rather than an absolute scale: pinch zoom is capped at maxScale *
     * fitScale, so a fitScale of 0.5 gives a ceiling of 1.5.
     */
    protected static float maxScale = 3.0f;
    protected static float minScale = 0.7f;
    /**
     * Offscreen ARGB_8888 layer with the pixel size of the source image, created in
     * createBitmapCanvas; canvas draws into it.
     */
    protected Bitmap bitmap;
    /**
     * 当前绘制的画笔颜色
     */
    protected int currentColor = Color.TRANSPARENT;
    /**
     * 缩放后的Rect
     */
    protected Rect visibleRect;
    /**
     * Canvas over bitmap that removePath and drawPathsOfType clear and redraw into; it stays null
     * until resetDrawState has run with a non-null source bitmap.
     */
    protected Canvas canvas;
    /**
     * Kept in insertion order: later entries are drawn on top, and findPathAt and getEditDrawPath
     * scan from the end so the topmost entry wins.
     */
    protected ArrayList<DrawPath> drawPathList;
    private final String tag = AbsDrawPathView.class.getSimpleName();
    /**
     * Zero-length array used only as the monitor for the synchronized blocks that change or copy
     * drawPathList.
     */
    private final int[] lock = new int[0];
    /**
     * Path receiving the current single-finger gesture; it is set to null when a second finger
     * lands, during multi-finger moves and at ACTION_UP.
     */
    protected DrawPath currentPath;
    protected int viewWidth = 0;
    protected int viewHeight = 0;

    /**
     * Created lazily in resetDrawState; it turns on anti-aliasing and bitmap filtering when
     * drawPathsOfType redraws the layer.
     */
    protected PaintFlagsDrawFilter drawFilter;

    // 双指操作靠近移动
    protected float focusX, focusY;
    /**
     * Screen position of the single-finger ACTION_DOWN, used to ignore moves of less than 4 pixels
     * on both axes.
     */
    protected float downX = 0, downY = 0;
    // 缩放后的宽度、高度
    protected int scaledWidth, scaledHeight;
    // 双指中心离上一次双指中心X
    protected float moveOffsetX, moveOffsetY;
    // 图片初始化缩放后的位置，后面图片过大后移动也由这个基础上操作
    protected float translateX, translateY;
    // 当前图片缩放倍数
    protected float scale, zoomRatio, fitScale;
    /**
     * True while currentPath came from createDrawPath during this gesture, so a second finger
     * landing can discard it through removePath.
     */
    protected boolean creatingPath = false;
    /**
     * -1 means there is no previous two-finger center; updateFocusPoint computes pan offsets only
     * once these hold real values, and ACTION_UP resets them.
     */
    protected float lastFocusX = -1, lastFocusY = -1;
    /**
     * Finger distance at the previous pinch event; the ratio of the new distance to this one
     * becomes zoomRatio.
     */
    protected double lastPinchDistance;
    /**
     * 4 and 5 mark zoom in and zoom out as set in ACTION_MOVE; ACTION_UP checks them to tell a
     * pinch from a drawing gesture.
     */
    protected int touchMode;
    private DrawCallback drawViewStatusListener;

    public AbsDrawPathView(Context context) {
        super(context);
        initFields();
    }

    public AbsDrawPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    public AbsDrawPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFields();
    }

    /**
     * Called by every constructor, so visibleRect and drawPathList are non-null from construction
     * on.
     */
    private void initFields() {
        visibleRect = new Rect();
        drawPathList = new ArrayList<>();
    }

    public abstract Bitmap getSrcBitmap();

    @Override
    public abstract Rect getImageRect();

    public abstract Matrix getScaleMatrix();

    /**
     * 目标图片的绝对路径
     */
    protected abstract String getSrcImagePath();

    /**
     * Hook called from resetDrawState with the source size and the fitted size; the default does
     * nothing.
     */
    protected void setBitmapSize(int width, int height, int scale_width, int scale_height) {

    }

    /**
     * Extra shift added when the image is centered; the X offset is used only by updateMatrix, the
     * Y offset by both updateMatrix and resetDrawState.
     */
    protected int getCenterOffsetX() {
        return 0;
    }

    protected int getCenterOffsetY() {
        return 0;
    }

    /**
     * Receives every mosaic path before the other paths are redrawn; the redraw loop in
     * drawPathsOfType skips mosaic paths, so this hook is what renders them.
     */
    protected abstract void applyMosaic(ArrayList<DrawPath> paths);

    /**
     * Factory for the path that a single finger starts when it hits nothing and no path is
     * selected; a null result leaves the touch unhandled.
     */
    protected abstract DrawPath createDrawPath();

    /*** 操作类 ***/

    /**
     * 删除指定的DrawPath
     *
     * @param path
     */
    public void removePath(DrawPath path) {
        // Wipes the whole layer first; only if the list is non-empty and path is non-null does it
        // remove the path, reapply mosaic and redraw every remaining path in list order, hidden
        // and locked ones included. Otherwise the layer is left blank.
        synchronized (lock) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            //清楚图层里的所有内容
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            if (drawPathList != null && drawPathList.size() > 0 && path != null) {
                drawPathList.remove(path);
                ArrayList<DrawPath> pathList = getPathsOfType(ShapeType.mosaic);
                if (pathList != null && pathList.size() >= 0)
                    applyMosaic(pathList);
                for (DrawPath drawPath : drawPathList) {
                    drawPath.draw(canvas);
                }
            }
            invalidate();
        }
    }

    /**
     * 当前DrawPath的类型发生改变时通知视图。
     *
     * @param currentPath
     */
    public void setCurrentPathType(ShapeType currentPath) {

    }

    public void onBeforeDraw() {
    }

    /**
     * 绘制所有指定的类型，从已经加入到视图的DrawPath集合
     *
     * @param type
     */
    public void drawPathsOfType(ShapeType type) {
        // With an empty list nothing is redrawn, but invalidate still runs.
        if (drawPathList != null && drawPathList.size() > 0) {
            // The mosaic and all types reapply the mosaic effect through applyMosaic.
            if (type == ShapeType.all || type == ShapeType.mosaic) {
                ArrayList<DrawPath> pathList = getPathsOfType(ShapeType.mosaic);
                if (pathList != null && pathList.size() >= 0)
                    applyMosaic(pathList);
            }
            // For all or any listed overlay type the layer is cleared and fully redrawn; types not
            // listed here, such as ch_doge or none, skip the redraw.
            if (type == ShapeType.all || type == ShapeType.ex_question || type == ShapeType.ex_bubble_circle || type == ShapeType.ex_bubble_bomb || type == ShapeType.ex_bubble_love
                    || type == ShapeType.ex_bubble_think
                    || type == ShapeType.ex_text || type == ShapeType.ex_extend_text_bedeck || type == ShapeType.ex_extend_bedeck || type == ShapeType.arrow || type == ShapeType.rectangle
                    || type == ShapeType.text || type == ShapeType.dynamic_horizontal_scroll
                    || type == ShapeType.dynamic_barrage || type == ShapeType.dynamic_shake
                    || type == ShapeType.dynamic_one_by_one || type == ShapeType.dynamic_zoom
                    || type == ShapeType.dynamic_blink
                    || type == ShapeType.dynamic_jump) {
                clearCanvas(canvas);
                canvas.setDrawFilter(drawFilter);
                for (DrawPath drawPath : drawPathList) {
                    // Hidden paths (ones being dragged), mosaic paths (rendered by applyMosaic)
                    // and locked paths are left out of the layer.
                    if (!drawPath.isHidden() && drawPath.pathType != ShapeType.mosaic && !drawPath.locked) {
                        drawPath.draw(canvas);
                    }
                }
            }
        }
        invalidate();
    }

    protected synchronized void updateMatrix() {

        // Without a source bitmap the matrix and translate values are left as they were.
        Bitmap bitmap = getSrcBitmap();
        if (bitmap == null) {
            return;
        }
        getScaleMatrix().reset();
        getScaleMatrix().postScale(scale, scale);

        float totalTranslateX, totalTranslateY;
        float imageWidth = bitmap.getWidth() * scale;
        float imageHeight = bitmap.getHeight() * scale;
        // 缩小的时候图片让它居中操作
        if (imageWidth < viewWidth) {
            // An image narrower than the view is centered on that axis, ignoring focus and pan.
            totalTranslateX = (viewWidth - imageWidth) / 2 + getCenterOffsetX();
        } else {
            if (scale < maxScale * fitScale) {
                // Zooms around the pinch center so that point stays fixed: with translateX -100,
                // zoomRatio 1.1 and focusX 200, the result is -110 + 200 * -0.1 = -130.
                totalTranslateX = translateX * zoomRatio + focusX * (1 - zoomRatio);
            } else {
                // At the scale ceiling the focus zoom is skipped and only the pan is added.
                totalTranslateX = translateX;
            }
            totalTranslateX += moveOffsetX;
            // 缩放和平移时进行边界控制
            if (totalTranslateX > 0) {
                totalTranslateX = 0;
            } else if (viewWidth - totalTranslateX > imageWidth) {
                totalTranslateX = viewWidth - imageWidth;
            }
        }
        if (imageHeight < viewHeight) {
            totalTranslateY = (viewHeight - imageHeight) / 2 + getCenterOffsetY();
        } else {
            if (scale < maxScale * fitScale) {
                totalTranslateY = translateY * zoomRatio + focusY * (1 - zoomRatio);
            } else {
                totalTranslateY = translateY;
            }
            totalTranslateY += moveOffsetY;
            // 缩放和平移时进行边界控制
            if (totalTranslateY > 0) {
                totalTranslateY = 0;
            } else if (viewHeight - totalTranslateY > imageHeight) {
                totalTranslateY = viewHeight - imageHeight;
            }
        }

        // 进行平移
        getScaleMatrix().postTranslate(totalTranslateX, totalTranslateY);
        // Stored so toDisplayX, toImageX, updateVisibleRect and the next update all use the
        // clamped position.
        translateX = totalTranslateX;
        translateY = totalTranslateY;

        String content = "A:mTotalTranslateX: " + translateX + "  mTotalTranslateX:" + translateX;

        // Truncated to int; onTouchEvent uses these sizes to clamp the next pan offset.
        scaledWidth = (int) (imageWidth);
        scaledHeight = (int) (imageHeight);


    }

    @Override
    public float toDisplayX(float xPos) {
        // Image pixel to screen pixel, the inverse of toImageX: with scale 0.5 and translateX 40,
        // image x 100 maps to 90.
        return xPos * scale + translateX;
    }

    @Override
    public float toDisplayY(float yPos) {
        return yPos * scale + translateY;
    }

    public int getCurrentColor() {
        return currentColor;
    }
    /*** DrawView回调函数 ***/

    public ArrayList<DrawPath> getDrawPathList() {
        return drawPathList;
    }


    public DrawCallback getDrawViewStatusListener() {
        return drawViewStatusListener;
    }

    public void setDrawViewStatusListener(DrawCallback drawViewStatusListener) {
        this.drawViewStatusListener = drawViewStatusListener;
    }

    /**
     * Returns the topmost selected path, or null when none is selected.
     */
    protected DrawPath getEditDrawPath() {
        if (drawPathList != null) {
            for (int i = drawPathList.size() - 1; i >= 0; i--) {
                DrawPath path = drawPathList.get(i);
                if (path.isSelected())
                    return path;
            }
        }
        return null;
    }

    @Override
    public float getScaleRatio() {
        return scale;
    }

    @Override
    public float toImageX(float xPos) {
        // Screen pixel to image pixel: with scale 0.5 and translateX 40, screen x 90 maps to 100.
        // scale is 0 until resetDrawState has fitted an image, so this needs that call first.
        return (xPos - translateX) / scale;
    }

    @Override
    public float toImageY(float yPos) {
        return (yPos - translateY) / scale;
    }


    /**
     * 手动添加一条路径到视图。
     *
     * @param path
     */
    public void addDrawPath(DrawPath path) {
        // Null paths are ignored and duplicates are kept; nothing is redrawn here, so a
        // drawPathsOfType call is needed to show the path.
        synchronized (lock) {
            if (drawPathList != null) {
                if (path != null)
                    drawPathList.add(path);
            }
        }
    }

    /**
     * Computes the on-screen part of the image clipped to the view: with translateX -50,
     * scaledWidth 1200 and viewWidth 1000, the rect runs from x 0 to 1000.
     */
    protected void updateVisibleRect() {
        // 防止小于0时移位
        int startX = (int) (Math.ceil(translateX));
        int startY = (int) (Math.ceil(translateY));
        if (translateX < 0){
            startX = 0;
        }
        if (translateY < 0){
            startY = 0;
        }

        int endX = (int) (startX + scaledWidth);
        int endY = (int) (startY + scaledHeight);
        endY = (endY > viewHeight) ? viewHeight : endY;
        endX = (endX > viewWidth) ? viewWidth : endX;
        visibleRect.set(startX, startY, endX, endY);
    }

    // 记录当前的中心点作为下次移动的偏移使用
    protected void updateFocusPoint(MotionEvent event) {
        // 双指时更新双指中心的位置，用来处理缩放
        float x0 = event.getX(0);
        // Needs two pointers; moveOffset becomes the shift of the finger center since the last
        // event and keeps its previous value while lastFocusX is still -1.
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        if (lastFocusX != -1 && lastFocusY != -1) {
            // 平移时进行偏移计算
            moveOffsetX = focusX - lastFocusX;
            moveOffsetY = focusY - lastFocusY;
        }
    }

    /**
     * 移除视图中所有的DrawPath
     */
    public void clearDrawPaths() {
        // Only the list is emptied; the layer keeps its pixels until clearDrawing or a redraw.
        synchronized (lock) {
            if (drawPathList != null && drawPathList.size() > 0) {
                drawPathList.clear();
            }
        }
    }

    public void deselectAllPaths() {
        synchronized (lock) {
            // Loops over a snapshot copy of the list; each actual change calls clearSelection on
            // the host through setSelected.
            ArrayList<DrawPath> list = new ArrayList<DrawPath>(drawPathList);
            for (DrawPath shape : list) {
                if (shape.isSelected())
                    shape.setSelected(false);
            }
            list.clear();
        }
    }

    @Override
    // 单指状态下表示绘制，双指模式下缩放
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // A single finger draws or drags a path, two fingers pinch and pan; the return value
        // reports whether this event was consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() < 2) {
                    float x = event.getX();
                    float y = event.getY();

                    downX = x;
                    downY = y;
                    String content = "onTouchEvent SINGLE ACTION_DOWN x:  " + x + "y:" + y;

                    // 检查是否点在现有shape上
                    currentPath = findPathAt(x, y);
                    if (currentPath != null && currentPath.locked) {
                        currentPath = null;
                    }

                    // Tapping an existing path deselects any other selected path and redraws its
                    // layer, then hides the tapped one so layer redraws skip it until ACTION_UP
                    // unhides it.
                    if (currentPath != null) {
                        // 选择了一个已存在的path，其他的不可编辑
                        DrawPath editPath = getEditDrawPath();
                        if (editPath != null && editPath != currentPath) {
                            editPath.setSelected(false);
                            drawPathsOfType(currentPath.getPathType());
                        }
                        currentPath.setHidden(true);
                    } else {
                        // Tapping empty space while something is selected only deselects it and
                        // reports it through onPathSelected; currentPath stays null, so this touch
                        // is not handled.
                        DrawPath editPath = getEditDrawPath();
                        if (editPath != null) {
                            // 找到可编辑的 deselect it
                            editPath.setSelected(false);
                            drawPathsOfType(editPath.getPathType());
                            if (getDrawViewStatusListener() != null)
                                getDrawViewStatusListener().onPathSelected(editPath);
                        } else {
                            // 没找到，创建一个
                            creatingPath = true;
                            currentPath = createDrawPath();
                            if (currentPath != null)
                                currentPath.setColor2(currentColor);
                        }
                    }
                    if (currentPath != null) {
                        // If the path returns false, the view returns false for ACTION_DOWN, and
                        // Android then normally stops sending this view the rest of the gesture.
                        handled = currentPath.onTouchDown(event);
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of exactly the second finger is handled; a third or later
                // pointer is ignored.
                if (event.getPointerCount() != 2) {
                    break;
                }
                // A second finger abandons the drawing: flags and selection are reset, a path
                // still being created is removed, and the whole layer is redrawn before the pinch
                // baseline is recorded.
                resetPathHiddenFlags();
                deselectAllPaths();
                if (currentPath != null && creatingPath) {
                    removePath(currentPath);
                    creatingPath = false;
                }
                setCurrentPathType(ShapeType.none);
                currentPath = null;
                drawPathsOfType(ShapeType.all);

                float x0 = event.getX(0);
                float y0 = event.getY(0);
                float x1 = event.getX(1);
                float y1 = event.getY(1);
                // 初始化双指中心点
                lastFocusX = (x0 + x1) / 2;
                lastFocusY = (y0 + y1) / 2;
                lastPinchDistance = getTouchDistance(event);
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentPath = null;        // 放弃当前绘图
                    // 双指处理缩放
                    updateFocusPoint(event);
                    // zoom
                    double tempPinchDistance = getTouchDistance(event);
                    // Chooses zoom in or out from the change in finger distance at each event.
                    if (tempPinchDistance > lastPinchDistance) {
                        touchMode = 4; // 放大
                    } else {
                        touchMode = 5; // 缩小
                    }

                    // Scale changes only while there is room in that direction: with fitScale 0.5
                    // and scale 1.0, a ratio of 1.2 gives 1.2, and a ratio of 2 gives 2.0, which
                    // is clamped to 1.5.
                    if ((touchMode == 4 && scale < maxScale * fitScale)
                            || (touchMode == 5 && scale > fitScale)) {
                        zoomRatio = (float) (tempPinchDistance / lastPinchDistance);
                        scale = scale * zoomRatio;
                        if (scale > maxScale * fitScale) {
                            scale = maxScale * fitScale;
                        } else if (scale < fitScale) {
                            scale = fitScale;
                        }
                        handled = true;
                    }
                    lastPinchDistance = tempPinchDistance;

                    // Drops the pan on an axis if it would pull an image edge inside the view,
                    // using the scaled size from the previous updateMatrix; updateMatrix clamps
                    // again afterwards.
                    if (translateX + moveOffsetX > 0) {
                        moveOffsetX = 0;
                    } else if (viewWidth - (translateX + moveOffsetX) > scaledWidth) {
                        moveOffsetX = 0;
                    }
                    if (translateY + moveOffsetY > 0) {
                        moveOffsetY = 0;
                    } else if (viewHeight - (translateY + moveOffsetY) > scaledHeight) {
                        moveOffsetY = 0;
                    }

                    // The current center becomes the baseline for the next move's pan offset.
                    lastFocusX = focusX;
                    lastFocusY = focusY;

                    // The matrix is recomputed on every event; without a scale change only the pan applies.
                    if (!handled){
                        zoomRatio = 1;
                    }
                    updateMatrix();
                    if (getDrawViewStatusListener() != null)
                    {
                        // Every multi-finger move reports onCancel5 and onEditDone, whether or not
                        // the scale changed.
                        getDrawViewStatusListener().onCancel5();
                    }
                    onEditDone();
                    handled = true;
                    break;
                } else {
                    float curX = event.getX();
                    float curY = event.getY();

                    /*** 单指缩放平移冲突 start ***/

                    float dx = Math.abs(downX - curX);
                    float dy = Math.abs(downY - curY);
                    if (dx >= 4 || dy >= 4) {

                    } else {
                        return handled;
                    }

                    /*** 单指缩放平移冲突 end ***/

                    if (currentPath != null) {

                        // onDrawStart fires on every qualifying move, not only the first.
                        if (getDrawViewStatusListener() != null)
                            getDrawViewStatusListener().onDrawStart(currentPath);

                        // 处理单指拖动的位移
                        handled = currentPath.onTouchMove(event);
                        onEditDone();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Clearing the pinch center keeps the next two-finger gesture from panning by a
                // stale offset.
                lastFocusX = -1;
                lastFocusY = -1;
                // 非移动操作
                if (!(touchMode == 4 || touchMode == 5) || getDrawViewStatusListener() == null) {
                    if (currentPath != null) {

                        // A true result selects the path and reports it through onPathFinished, a
                        // false one reports onFinish; in both cases the path is unhidden and its
                        // layer redrawn.
                        handled = currentPath.onTouchUp(event);
                        if (handled) {
                            currentPath.setSelected(true);
                            // notify the listener of our new selected object
                            if (getDrawViewStatusListener() != null) {
                                getDrawViewStatusListener().onPathFinished(currentPath);
                            }
                        } else {
                            if (getDrawViewStatusListener() != null) {
                                getDrawViewStatusListener().onFinish();
                            }
                        }
                        currentPath.setHidden(false);
                        drawPathsOfType(currentPath.getPathType());
                    }
                } else {
                    // The listener is non-null in this branch because of the condition above;
                    // touchMode leaves the pinch values so the next gesture is not seen as a
                    // pinch.
                    handled = false;
                    // 双指操作取消时 恢复状态
                    touchMode = 1;
                    updateVisibleRect();
                    getDrawViewStatusListener().onClear();
                }
                // Ends the gesture for every path, including a newly created one.
                currentPath = null;
                creatingPath = false;
                break;
        }

        return handled;
    }

    public void resetPathHiddenFlags() {

        synchronized (lock) {
            // Loops over a snapshot copy under the lock, as deselectAllPaths does.
            ArrayList<DrawPath> list = new ArrayList<DrawPath>(drawPathList);
            for (DrawPath shape : list) {
                if (shape.isHidden())
                    shape.setHidden(false);
            }
            list.clear();
        }
    }



    protected void createBitmapCanvas() {
        if (getSrcBitmap() != null) {
            // Creates a new transparent layer with the source's pixel size and replaces the
            // previous bitmap and canvas, so earlier drawing is dropped until it is redrawn.
            bitmap = Bitmap.createBitmap(getSrcBitmap().getWidth(), getSrcBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setBitmap(bitmap);
        }
    }

    /**
     * 计算触摸两点之间的距离
     *
     * @param event
     * @return
     */
    protected double getTouchDistance(final MotionEvent event) {
        // Euclidean distance between pointers 0 and 1: offsets of 30 and 40 give 50. The event
        // must hold at least two pointers.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    protected void clearCanvas(Canvas canvas) {
        if (clearPaint == null) {
            clearPaint = new Paint();
        }
        // CLEAR mode sets every pixel of the canvas to transparent; the paint is switched back to
        // SRC afterwards.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //清楚指定Canvas内容
        canvas.drawPaint(clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * 清除当前图层
     */
    public void clearDrawing() {
        // Clears pixels only; drawPathList is kept, so the next redraw brings the paths back.
        clearCanvas(canvas);
    }

    /**
     * 设置当前可涂鸦的画笔颜色
     *
     * @param currentColor
     */
    public void setCurrentColor(int currentColor) {
        // Affects only paths created after this call, which receive it through setColor2.
        this.currentColor = currentColor;
    }

    /**
     * 在指定的坐标下，尝试查找一个已加入到视图的DrawPath
     *
     * @param x
     * @param y
     * @return
     */
    protected DrawPath findPathAt(float x, float y) {
        DrawPath hitPath = null;
        if (drawPathList != null) {
            // Scans from the end so the topmost unlocked path wins; x and y are screen
            // coordinates, which hitTest converts to image coordinates.
            for (int i = drawPathList.size() - 1; i >= 0; i--) {
                DrawPath path = drawPathList.get(i);
                if (!path.locked) {
                    boolean test = path.hitTest(x, y);
                    if (test) {
                        hitPath = path;
                        break;
                    }
                }
            }
        }
        return hitPath;
    }

    /**
     * 找到所有指定类型的DrawPath集合
     *
     * @param pathType
     * @return
     */
    protected ArrayList<DrawPath> getPathsOfType(ShapeType pathType) {
        // Returns a new list on every call, never null; it matches the type exactly, so
        // ShapeType.all matches only paths of that type.
        ArrayList<DrawPath> pathList = new ArrayList<DrawPath>();
        if (drawPathList != null) {
            for (DrawPath path : drawPathList) {
                if (path.pathType == pathType)
                    pathList.add(path);
            }
        }
        return pathList;
    }
    /*** 初始化 ***/

    /**
     * 开始绘制前初始化各状态参数
     */
    protected void resetDrawState() {
        // Needs viewWidth and viewHeight to be set first; without a source bitmap nothing is
        // reset.
        Bitmap srcBitmap = getSrcBitmap();
        if (srcBitmap != null) {

            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            // Clears all zoom and pan state, so the previous image's gesture does not carry over.
            focusX = focusY = 0;
            scaledWidth = scaledHeight = 0;
            moveOffsetX = moveOffsetY = 0;
            translateX = translateY = 0;
            scale = zoomRatio = fitScale = 0;
            lastPinchDistance = 0;
            touchMode = 0;

            int bitmapWidth = srcBitmap.getWidth();
            int bitmapHeight = srcBitmap.getHeight();

            // 重置移动操作
            getScaleMatrix().reset();
            // 默认情况下根据图片高宽自适应范围
            float imageScale = 1.0f;
            // Landscape images fit the view width, portrait ones the view height, square ones the
            // width: a 4000x3000 bitmap in a 1080x1920 view gets scale 0.27, size 1080x810 and
            // translateY (1920 - 810) / 2 = 555 plus the Y center offset.
            if (bitmapWidth > bitmapHeight) {
                imageScale = viewWidth / (bitmapWidth * 1f);
            } else if (bitmapWidth < bitmapHeight) {
                imageScale = viewHeight / (bitmapHeight * 1f);
            }else if (bitmapWidth == bitmapHeight) {
                imageScale = viewWidth / (bitmapWidth * 1f);
            }

            // 缩放时应该以相同的缩放尺度进行缩放处理
            getScaleMatrix().postScale(imageScale, imageScale);
            float initTranslateX = (viewWidth - bitmapWidth * (imageScale)) / 2;
            float initTranslateY = (viewHeight - bitmapHeight * (imageScale)) / 2+getCenterOffsetY();

            // 默认
            getScaleMatrix().postTranslate(initTranslateX, initTranslateY);

            translateX = initTranslateX;
            translateY = initTranslateY;
            // fitScale remembers the fitted scale as the floor for pinch zoom and the base for
            // maxScale.
            fitScale = scale = imageScale;
            scaledWidth = (int) (bitmapWidth * scale);
            scaledHeight = (int) (bitmapHeight * scale);
            // 同时设置主动绘图模式下缩放后图片大小
            setBitmapSize(bitmapWidth, bitmapHeight, scaledWidth, scaledHeight);

            // 更新当前壳图的可见矩阵
            updateVisibleRect();
            // ACTION_DOWN is neither 4 nor 5, so the next ACTION_UP is treated as drawing.
            touchMode = MotionEvent.ACTION_DOWN;
            // The layer is created last, so any earlier pixels are discarded.
            createBitmapCanvas();
        }
    }


    /**
     * Shared by clearCanvas and reused across calls.
     */
    Paint clearPaint = new Paint();
}
