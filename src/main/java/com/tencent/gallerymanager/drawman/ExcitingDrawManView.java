/*
 * Shows one of several source bitmaps under a doodle layer and lets the user pan and pinch-zoom
 * the image inside a crop rectangle. It exports every source cut to that rectangle, with the layer
 * drawn over it. setup must run before drawing or touch handling, because it creates the matrix,
 * the touch point, the handler and the bitmap list, and it posts the first delayed handler
 * message. Pan state is kept twice: offsetX/offsetY hold image units and transX/transY hold screen
 * units, and the code converts between them by dividing or multiplying by scale. panImage stores
 * its last clamped delta, and ACTION_UP folds that delta into the offsets. Any path, filter or
 * view change clears loadedPath, so loadImage reuses a finished file only while nothing has
 * changed since it was written.
 */
package com.tencent.gallerymanager.drawman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gallerymanager.drawman.base.BaseDrawView;
import com.tencent.gallerymanager.drawman.base.DrawPath;
import com.tencent.gallerymanager.drawman.base.PathType;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.wscl.common.util.FileUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import pelmelix.common.g.n;

/**
 * 自定义涂鸦区域
 */
public class ExcitingDrawManView extends BaseDrawView {
    private static final String TAG = ExcitingDrawManView.class.getSimpleName();
    /**
     * Makes onLayout record the view size and fire onLayoutReady once, on the first layout that
     * reports a change.
     */
    private boolean layoutDone = false;
    /**
     * Set by a single-finger down that hits no path; cleared by a second pointer or by the final
     * ACTION_UP.
     */
    private boolean isPanning = false;
    /**
     * Frames shown one at a time through currentIndex; setup replaces the contents and keeps the
     * list object.
     */
    private ArrayList<Bitmap> srcBitmaps;
    /**
     * Screen point of the down that started a pan; each move is measured from it, so pan deltas
     * are totals since the down, not per-move steps.
     */
    private PointF touchStartPoint;
    /**
     * Used by onDraw for the source bitmap; panImage rebuilds it as a translate in image units
     * followed by a scale.
     */
    private Matrix scaleMatrix;
    /**
     * View-space rectangle that bounds panning, sets minScale in setup and selects the exported
     * region.
     */
    private Rect cropRect;
    /**
     * Only its width and height are used here, to size the layer bitmap.
     */
    private Rect layerRect;
    String loadedPath;
    private DrawViewListener listener;
    /**
     * Committed pan offset in image units; a value of 0 is treated as unset on ACTION_DOWN and is
     * then refilled from transX / scale.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Last clamped delta computed by panImage; it becomes part of the offset only at ACTION_UP.
     */
    private float pendingTransX;
    private float pendingTransY;

    /**
     * Created once on the main looper; later setup calls reuse it, and release removes everything
     * queued on it.
     */
    Handler handler;

    /**
     * getSrcBitmap resets it to 0 whenever it falls outside the list.
     */
    int currentIndex = 0;

    /**
     * Limits the edit report in onEditStart to one per view instance.
     */
    private boolean statReported = false;

    public ExcitingDrawManView(Context context) {
        super(context);
    }

    public ExcitingDrawManView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExcitingDrawManView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置编辑内容，编辑区域
     *
     * @param imagePaths 待编辑的图片
     * @param l          状态回调
     * @param cropRect   图片裁剪区域，即仅编辑裁剪区域，其他区域不保存
     * @param layerRect  图层区域
     */
    public void setup(ArrayList<Bitmap> imagePaths, DrawViewListener l, final Rect cropRect, final Rect layerRect) {
        // All arguments are checked before any field changes, so a rejected call leaves the
        // previous setup in place.
        if (null == imagePaths || imagePaths.size() <= 0 || null == l || null == cropRect || null == layerRect) {
            throw new IllegalArgumentException("You can not set null args!");
        }

        if (srcBitmaps == null) {
            srcBitmaps = new ArrayList<Bitmap>();
        }

        if (shouldUseSoftwareLayer()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        touchStartPoint = new PointF();

        this.listener = l;
        // A fresh identity matrix on every setup drops any earlier pan until panImage rebuilds it.
        scaleMatrix = new Matrix();
        if (handler == null) {
            handler = new DrawHandler(this, getContext().getMainLooper());


        }

        this.cropRect = cropRect;
        this.layerRect = layerRect;
        // addAll copies the references, so later changes to the caller's list do not reach this
        // view.
        srcBitmaps.clear();
        srcBitmaps.addAll(imagePaths);

        refreshView();
        initDrawState();

        // minScale lets the crop fill the image's short side. For example, a 800x600 bitmap with a
        // 300x300 crop takes the height branch: 300 / 600 = 0.5.
        if (null != getSrcBitmap()) {
            if (getSrcBitmap().getWidth() > getSrcBitmap().getHeight()) {
                this.minScale = (float) this.cropRect.height() / getSrcBitmap().getHeight();
            } else {
                this.minScale = (float) this.cropRect.width() / getSrcBitmap().getWidth();
            }
        }

        // Runs last, so the first message is posted only after the bitmaps and rects are in place.
        controlPlay(true);
    }

    /**
     * Relies on setup having created the handler. Play posts message 1 after 500 ms; stop removes
     * every callback and message on this handler, not just message 1.
     */
    private void controlPlay(boolean play) {
        LogUtil.log(TAG, "ctrlPlay：" + play);
        if (play) {
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected DrawPath createDrawPath() {
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 首次布局完成时记录视图尺寸
        if (changed && !layoutDone) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            layoutDone = true;
            if (getDrawViewStatusLinstener() != null) {
                getDrawViewStatusLinstener().onLayoutReady();
            }
        }
    }

    @Override
    protected void setPaths(ArrayList<DrawPath> drawPaths) {

    }

    @Override
    protected String getSrcImagePath() {
        return null;
    }

    @Override
    public Bitmap getMosaicLayerBitmap() {
        return null;
    }

    @Override
    public void refreshView() {
        invalidate();
    }

    /**
     * loadedPath is cleared before the change, so a cached export never outlives an edit; the
     * listener receives the count after the path is linked.
     */
    @Override
    public void addPath(DrawPath path) {
        clearLoadedPath();
        linkPath(path);

        if (listener != null && drawPaths != null) {
            listener.onPathCountChanged(drawPaths.size());
        }
    }

    @Override
    public void removePath(DrawPath path) {
        // Same order as addPath: the cache is dropped, the path is unlinked, then the new count is
        // reported.
        clearLoadedPath();
        unlinkPath(path);
        if (listener != null && drawPaths != null) {
            listener.onPathCountChanged(drawPaths.size());
        }
    }

    @Override
    public void showPaths(PathType type) {
        applyPathFilter(type);
    }

    @Override
    public void updateEditState() {
        // Reports true whenever the base class has a path under edit, otherwise false.
        if (listener != null) {
            if (getEditDrawPath() != null) {
                listener.onEditStateChanged(true);
            } else {
                listener.onEditStateChanged(false);
            }
        }
    }

    public Bitmap getMosaicCoverBitmap() {
        return null;
    }

    @Override
    public Bitmap getSrcBitmap() {
        // Returns null for an empty list or a recycled frame, and onDraw then skips the image
        // layer.
        if (srcBitmaps == null || srcBitmaps.isEmpty()) {
            return null;
        }

        if (currentIndex >= srcBitmaps.size() || currentIndex < 0) {
            currentIndex = 0;
        }

        Bitmap bitmap = srcBitmaps.get(currentIndex);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        return bitmap;
    }

    @Override
    public Rect getImageRect() {
        return imageRect;
    }

    @Override
    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted bottom to top: the source through the pan/zoom matrix, then the
        // doodle bitmap at the view origin without scaling, then the touched path, which is drawn
        // live while it is dragged.
        super.onDraw(canvas);

        if (drawFilter != null) {
            canvas.setDrawFilter(drawFilter);
        }


        // 1.绘制bitmap，主要是背景动图
        if (null != getSrcBitmap()) {
            canvas.drawBitmap(getSrcBitmap(), getScaleMatrix(), null);
        }

        // 2.绘制涂鸦笔刷
        if (null != layerBitmap) {
            canvas.drawBitmap(layerBitmap, 0f, 0f, null);
        }

        // 3.绘制Item
        if (null != this.touchedPath) {
            this.touchedPath.onDraw(canvas);
        }
    }

    @Override
    protected void initLayerBitmap() {
        // The layer is drawn at 0,0 in view coordinates, so its pixels line up with cropRect
        // directly; this needs layerRect from setup.
        layerBitmap = Bitmap.createBitmap(layerRect.width(), layerRect.height(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas();
        layerCanvas.setBitmap(layerBitmap);
    }

    /**
     * 爱拍裁剪绘图内容
     *
     * @return 每张图片裁剪并叠加涂鸦后的结果
     */
    final ArrayList<Bitmap> getCropImageLayers() {
        ArrayList<Bitmap> rstBitmaps = new ArrayList<>();
        if (srcBitmaps != null && srcBitmaps.size() > 0) {
            for (Bitmap bitmap : srcBitmaps) {
                if (bitmap == null) {
                    continue;
                }
                Canvas canvas = new Canvas();
                // One canvas per source carries the drawFilter through both the crop copy and the
                // layer overlay.
                canvas.setDrawFilter(drawFilter);
                Bitmap result = cropBitmap(bitmap, canvas);
                if (result != null) {
                    //爱拍绘图内容生成
                    drawCroppedLayer(result, canvas);
                    rstBitmaps.add(result);
                }
            }
        }

        return rstBitmaps;
    }

    /**
     * 裁剪图片
     * @param sourceBitmap 原图
     * @param canvas       用于绘制的画布
     * @return 裁剪并缩放后的图片
     */
    private Bitmap cropBitmap(Bitmap sourceBitmap, Canvas canvas) {
        Bitmap result = null;
        // Empty, recycled or zero-sized input yields null, and getCropImageLayers then skips that
        // source.
        if (sourceBitmap == null || sourceBitmap.isRecycled() || sourceBitmap.getWidth() <= 0 || sourceBitmap.getHeight() <= 0) {
            return result;
        }

        Bitmap tmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (tmp.isRecycled() || tmp.getWidth() <= 0 || tmp.getHeight() <= 0) {
            return result;
        }

        // The canvas is bound to tmp here; drawCroppedLayer rebinds it to the result before tmp is
        // recycled.
        canvas.setBitmap(tmp);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);

        //爱拍裁剪原图
        int startX = (int) toImageX(cropRect.left);
        int startY = (int) toImageY(cropRect.top);
        int cropWidth = (int) (cropRect.width() / scale) - 1;
        int cropHeight = (int) (cropRect.height() / scale) - 1;
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        // An overrun does not shift the window; it falls back to the whole axis. For example, a
        // 800-wide image with startX 300 and cropWidth 599 gives 899 > 800, so the crop becomes x
        // 0, width 800.
        if (startX + cropWidth > tmp.getWidth()) {
            startX = 0;
            cropWidth = tmp.getWidth();
        }
        if (startY + cropHeight > tmp.getHeight()) {
            startY = 0;
            cropHeight = tmp.getHeight();
        }

        Bitmap cropped = Bitmap.createBitmap(tmp, startX, startY, cropWidth, cropHeight);
        // The output is always 240x240, so a non-square crop is stretched to fit.
        result = Bitmap.createScaledBitmap(cropped, 240, 240, true);

        tmp.recycle();
        cropped.recycle();

        return result;
    }

    /**
     * 图片上层绘制内容
     * @param cropBitmap 裁剪后的图片
     * @param canvas     用于绘制的画布
     */
    private void drawCroppedLayer(Bitmap cropBitmap, Canvas canvas) {
        // No layer means the cropped image is returned without an overlay. cropRect is used as is
        // because the layer shares view coordinates; the same clamp rules as cropBitmap apply, and
        // the piece is scaled to 240x240 so it covers the image exactly.
        if (layerBitmap != null) {
            int startX = cropRect.left;
            int startY = cropRect.top;

            int cropWidth = cropRect.width();
            int cropHeight = cropRect.height();

            if (startX < 0) {
                startX = 0;
            }
            if (startY < 0) {
                startY = 0;
            }
            if (startX + cropWidth > layerBitmap.getWidth()) {
                startX = 0;
                cropWidth = layerBitmap.getWidth();
            }
            if (startY + cropHeight > layerBitmap.getHeight()) {
                startY = 0;
                cropHeight = layerBitmap.getHeight();
            }

            Bitmap temp = Bitmap.createBitmap(layerBitmap, startX, startY, cropWidth, cropHeight);
            Bitmap scaled = Bitmap.createScaledBitmap(temp, 240, 240, true);
            canvas.setBitmap(cropBitmap);
            canvas.drawBitmap(scaled, 0, 0, null);

            temp.recycle();
            scaled.recycle();
        }
    }

    private void clearLoadedPath() {
        loadedPath = null;
    }

    /**
     * 加载图片
     *
     * @param l 加载完成回调
     */
    public void loadImage(final LoadCallback l) {
        // A new thread runs ImageLoadTask on each call that finds no usable file. When loadedPath
        // is set and the file still exists, the callback runs at once on the calling thread.
        if (TextUtils.isEmpty(loadedPath) || !FileUtil.exists(loadedPath)) {
            Runnable target = new ImageLoadTask(this, l);
            Thread thread = new Thread(target);
            thread.start();
        } else {
            if (l != null) {
                l.onLoaded(loadedPath);
            }
        }
    }

    /**
     * 是否启用软绘制
     */
    boolean shouldUseSoftwareLayer() {
        // True only when RomChecker.isMiuiV5 holds and n.a() equals JELLY_BEAN; setup then
        // switches the view to a software layer.
        return RomChecker.isMiuiV5() && n.a() == Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (event.getPointerCount() < 2) {
                    // The down point is kept for the 4-pixel move threshold in ACTION_MOVE.
                    downX = x;
                    downY = y;

                    touchedPath = findPathAt(x, y);
                    //已标记为脏的路径不再选中
                    if (touchedPath != null && touchedPath.dirty) {
                        touchedPath = null;
                    }

                    if (touchedPath != null) {
                        DrawPath editDraw = getEditDrawPath();
                        // Moving to another path clears the old path's edit flag and filters the
                        // display to the new path's type.
                        if (editDraw != null && editDraw != touchedPath) {
                            editDraw.setEdited(false);
                            applyPathFilter(touchedPath.getType());
                        }

                        //标记选中的Path
                        touchedPath.setSelected(true);
                        touchedPath.onTouchDown(event);
                    } else {
                        isPanning = true;
                        if (touchStartPoint != null) {
                            touchStartPoint.set(x, y);
                            // Offsets are seeded from the current translation only when they read
                            // 0, so a true zero offset is re-derived on every down.
                            if (offsetX == 0f) {
                                offsetX = transX / scale;
                            }
                            if (offsetY == 0f) {
                                offsetY = transY / scale;
                            }
                        }

                    }
                }

                // Every down is consumed so that the following moves reach this view.
                consumed = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //scale & translate
                if (event.getPointerCount() > 1) {
                    //如果手指数是两个，则开始缩放，放弃编辑
                    touchedPath = null;

                    //以缩放中心点为焦点，平移编辑区域
                    updatePinchFocus(event);
                    double newDistance = pinchDistance(event);

                    // 4: 放大, 5: 缩小, 1: 无缩放
                    if (newDistance > lastPinchDistance) {
                        gestureState = 4;
                    } else {
                        gestureState = 5;
                    }

                    //进行放大缩放
                    if (gestureState == 4 && scale < baseScale * maxScaleRatio) {
                        scaleRatio = (float) (newDistance / lastPinchDistance);
                        scale *= scaleRatio;

                        if (scale > baseScale * maxScaleRatio) {
                            scale = baseScale * maxScaleRatio;
                        }

                    }
                    //缩小缩放
                    else if (gestureState == 5 && scale > minScale) {
                        scaleRatio = (float) (newDistance / lastPinchDistance);
                        scale *= scaleRatio;

                        if (scale < minScale) {
                            scale = minScale;
                        }

                    } else {
                        gestureState = 1;
                    }

                    // Updated even when no scaling happened, so the next ratio is taken against
                    // the latest distance.
                    lastPinchDistance = newDistance;

                    //安全边距处理
                    //when drag a picture, pic border must coincide with view border.
                    if ((transX + extraOffsetX) > 0) {
                        extraOffsetX = 0f;
                    } else if (viewWidth - (transX + extraOffsetX) > contentWidth) {
                        extraOffsetX = 0f;
                    }
                    if (transY + extraOffsetY > 0) {
                        extraOffsetY = 0f;
                    } else if (viewHeight - (transY + extraOffsetY) > contentHeight) {
                        extraOffsetY = 0f;
                    }

                    consumed = true;
                    pivotX = focusX;
                    pivotY = focusY;
                    if (gestureState == 4 || gestureState == 5) {
                        onEditStart();
                    }

                    if (null != getDrawViewStatusLinstener()) {
                        getDrawViewStatusLinstener().onViewChanged();
                    }

                    refreshView();
                } else {
                    //如果正在编辑路径
                    float dX = Math.abs(downX - x);
                    float dY = Math.abs(downY - y);
                    // Movement under 4 pixels on both axes is ignored, so a tap neither drags a
                    // path nor pans.
                    if (dX >= 4 || dY >= 4) {
                        //触摸路径移动
                        if (null != touchedPath) {
                            if (getDrawViewStatusLinstener() != null) {
                                getDrawViewStatusLinstener().onPathMoving(touchedPath);
                            }

                            consumed = touchedPath.onTouchMove(event);

                            refreshView();

                        } else if (isPanning && touchStartPoint != null) {
                            //移动图片
                            float transX = (x - touchStartPoint.x) / scale;
                            float transY = (y - touchStartPoint.y) / scale;
                            panImage(transX, transY);
                        }
                    }

                    LogUtil.log(TAG, "MOVE SINGLE");
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                //选中两个手指时，取消图片平移
                if (event.getPointerCount() == 2) {
                    isPanning = false;
                    LogUtil.log(TAG, "onTouchEvent dual ACTION_DOWN");

                    endPan();

                    resetTouchState();

                    //移除当前新增但未结束编辑的Path
                    if (touchedPath != null && pendingEdit) {
                        removePath(touchedPath);
                        pendingEdit = false;
                    }

                    setCurrentPathType(PathType.none);
                    touchedPath = null;
                    applyPathFilter(PathType.all);

                    //保存两个手指的中点坐标
                    float finger0 = event.getX(0);
                    float finger0y = event.getY(0);
                    float finger1 = event.getX(1);
                    float finger1y = event.getY(1);
                    pivotX = (finger0 + finger1) / 2;
                    pivotY = (finger0y + finger1y) / 2;
                    lastPinchDistance = pinchDistance(event);

                    consumed = true;
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;

            //touch up
            case MotionEvent.ACTION_UP: {
                //如果结束放大缩小命令，则设置状态为无
                pivotX = -1f;
                pivotY = -1f;

                if ((gestureState == 4 || gestureState == 5) && getDrawViewStatusLinstener() != null) {
                    //Reset gesture state
                    gestureState = 1;

                    //Restore the image scale as it's init scale state.
                    resetScale();

                    //Zoom end event occurs.
                    getDrawViewStatusLinstener().onScaleEnd();

                    consumed = false;
                } else {
                    if (null != touchedPath) {
                        // The result of onTouchUp decides whether the path is reported as edited
                        // or the view goes idle; selection is then cleared and the filter
                        // reapplied.
                        consumed = touchedPath.onTouchUp(event);
                        if (consumed) {
                            touchedPath.setEdited(true);
                            if (getDrawViewStatusLinstener() != null) {
                                getDrawViewStatusLinstener().onPathEdited(touchedPath);
                            }
                        } else {
                            if (getDrawViewStatusLinstener() != null) {
                                getDrawViewStatusLinstener().onTouchIdle();
                            }
                        }

                        touchedPath.setSelected(false);
                        applyPathFilter(touchedPath.getType());
                    } else {
                        //未操作
                        //此处保证把触摸状态重置
                        if (getDrawViewStatusLinstener() != null) {
                            getDrawViewStatusLinstener().onTouchIdle();
                        }
                        resetTouchState();
                        consumed = false;
                    }
                }

                // Cleared on every up, so a path added during a completed gesture is kept.
                pendingEdit = false;

                // 清空选中状态
                touchedPath = null;

                // After a pan, the pending delta is committed and the screen translation rebuilt:
                // offset 10, pending 5 and scale 2 give offset 15 and transX 30. Otherwise the
                // offset is re-derived from the current translation, which a zoom may have
                // changed.
                if (event.getPointerCount() == 1) {
                    if (isPanning) {
                        isPanning = false;
                        // 重新校准偏移量
                        offsetX += pendingTransX;
                        offsetY += pendingTransY;

                        transX = offsetX * scale;
                        transY = offsetY * scale;
                    } else {
                        offsetX = transX / scale;
                        offsetY = transY / scale;
                    }
                }
                break;
            }
            default:
                break;
        }

        return consumed;
    }

    /**
     * Translate image to any direction
     * 绘制时矩阵使用图片坐标，拖动时得到的是屏幕坐标，屏幕坐标需除以缩放系数转换成图片坐标
     *
     * @param deltaX 水平位移（图片坐标）
     * @param deltaY 垂直位移（图片坐标）
     */
    protected synchronized void panImage(float deltaX, float deltaY) {
        if (null != getSrcBitmap()) {
            // The proposed left and top edges in view units are (offset + delta) * scale; for
            // example, offset -20, delta 5 and scale 2 give thisX = -30.
            float thisX = (offsetX + deltaX) * scale;
            float thisY = (offsetY + deltaY) * scale;

            // Left + Right include cropRect's outside part
            float contentLeft = (thisX);
            float contentTop = (thisY);
            float contentRight = (thisX + contentWidth);
            float contentBottom = (thisY + contentHeight);

            //左边不允许超过裁剪的左边界
            float outDeltaX = deltaX;
            // If the image would leave a gap at the crop's left or right edge, the delta is
            // replaced with a toImageX value; the right-edge check below runs second and wins when
            // both sides apply.
            if ((contentLeft > cropRect.left)
                    || (contentRight < cropRect.right)) {
                outDeltaX = toImageX(cropRect.left);
            }

            //右边不允许超过裁剪的右边界
            if (contentRight < cropRect.right) {
                outDeltaX = toImageX(cropRect.right - contentWidth);
            }

            //上边不允许超过裁剪的上边界
            float outDeltaY = deltaY;
            if (contentTop > cropRect.top) {
                outDeltaY = toImageY(cropRect.top);
            }

            //底边不允许超过裁剪的底边界
            if (contentBottom < cropRect.bottom) {
                outDeltaY = toImageY(cropRect.bottom - contentHeight);
            }

            clearLoadedPath();
            getScaleMatrix().reset();
            // Translating before postScale means the effective screen translation is (offset +
            // delta) * scale, the same product used for the bounds checks above.
            getScaleMatrix().setTranslate(offsetX + outDeltaX, offsetY + outDeltaY);
            getScaleMatrix().postScale(scale, scale);

            // Kept rather than added to the offset, because further moves in the same drag
            // recompute from the committed offset.
            pendingTransX = outDeltaX;
            pendingTransY = outDeltaY;
        }
    }

    @Override
    public void applyPathFilter(PathType type) {
        super.applyPathFilter(type);
        // A new filter changes what the layer shows, so any cached export is dropped.
        clearLoadedPath();
    }

    @Override
    protected synchronized void onEditStart() {
        super.onEditStart();
        clearLoadedPath();

        //首次开始编辑时上报
        if (!statReported) {
            statReported = true;
            ReportFacade.report(80929);
        }
    }

    @Override
    public void release() {
        // Pending handler work is removed, and the bitmap and path lists are emptied; this drops
        // references only and recycles nothing.
        super.release();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (srcBitmaps != null) {
            srcBitmaps.clear();
        }

        if (drawPaths != null) {
            drawPaths.clear();
        }
    }

    /**
     * 获取显示中心点位移
     */
    @Override
    protected int getCenterOffsetY() {
        if (cropRect != null) {
            // Vertical shift between a centred crop and the actual crop. For example, viewHeight
            // 1000, crop height 600 and top 100 give -(200 - 100) = -100.
            return -((viewHeight - cropRect.height()) / 2 - cropRect.top);
        }
        return 0;
    }

    public DrawPath findPath(int index, PathType type) {
        // Returns the first path matching both index and type, or null if there is none.
        if (drawPaths != null && !drawPaths.isEmpty()) {
            for (DrawPath p : drawPaths) {
                if (index == p.getIndex() && type == p.getType()) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * 标记每条线段是脏的
     */
    public void markPathsDirty() {
        // Every path gets the flag; ACTION_DOWN then refuses to select any of them.
        if (drawPaths != null && !drawPaths.isEmpty()) {
            Iterator<DrawPath> iterator = drawPaths.iterator();
            while (iterator.hasNext()) {
                iterator.next().dirty = true;
            }
        }
    }

}
