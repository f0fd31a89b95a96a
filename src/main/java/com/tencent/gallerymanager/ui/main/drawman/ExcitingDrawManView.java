/*
 * A view that loops a list of GIF frames on the main thread, lets the user pan and pinch-zoom the
 * current frame behind a crop rectangle, and lets the user edit drawn paths on a cached overlay
 * bitmap. setPlayData must run first: it stores cropRect and canvasRect, creates the matrix, the
 * touch point and the frame Handler, and starts the timer. Each Handler tick redraws, moves the
 * shared frame index and steps the text element in currentPath2 to its next page.
 * getCropImageLayers reuses the same state to make 320x320 output frames: each frame is cropped,
 * then the overlay and a watermark text are drawn onto it.
 */
package com.tencent.gallerymanager.ui.main.drawman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.storage.DeviceInfo2;
import app.storage.ExceptionUtil;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.SaturationPaint;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.element.RegionTextElement;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.AbstractTextDrawer;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Touch handling keeps pan state in image units (baseTranslate and offset) and rebuilds screen
 * translation by multiplying by scale, so a pan stays in place when the zoom changes.
 */
public class ExcitingDrawManView extends ExcitingGifMakeView {
    private static final String TAG = ExcitingDrawManView.class.getSimpleName();
    /**
     * Receives the path count after each add or remove, and the selection state from
     * clearSelection.
     */
    private DrawStateListener countListener;
    /**
     * Sets the size of the overlay bitmap in createBitmapCanvas, so it must be set before that
     * runs.
     */
    private Rect canvasRect;
    /**
     * Finger position at ACTION_DOWN on empty space; pan offsets are measured from it. Null until
     * setPlayData.
     */
    private PointF touchPoint;
    /**
     * Committed pan in image units; the screen translation is baseTranslateX * scale. A value of 0
     * is treated as unset on ACTION_DOWN.
     */
    private float baseTranslateX;
    private float baseTranslateY;
    /**
     * Created anew by each setPlayData call; getScaleMatrix returns null before that.
     */
    private Matrix scaleMatrix;
    /**
     * Direction in ping-pong playback: true steps forward, false steps back.
     */
    private boolean reverse = true;  //播放正向和反向
    private boolean isMove = false;  //移动标志
    /**
     * Lets only the first changed layout record the view size.
     */
    private boolean isLayout = false; //防止重复布局
    /**
     * Index of the frame getSrcBitmap returns; advanceFrame moves it on each timer tick.
     */
    private int index = 0;              // 播放帧对面的索引
    /**
     * Pan offset of the drag in progress, in image units; ACTION_UP adds it into baseTranslateX
     * and sets it back to 0.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Makes the report in updateMatrix fire only once per view instance.
     */
    private boolean useCount = false;
    /**
     * Drives playback with what == 1 messages that post themselves again; it is created once and
     * bound to the main looper.
     */
    private Handler frameHandler;
    /**
     * Playback flag set by onEncodeStateChanged; the tick checks it before stepping text pages.
     */
    private boolean playing = true;

    public ExcitingDrawManView(Context context) {
        super(context);
    }

    public ExcitingDrawManView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExcitingDrawManView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, so no mosaic is applied in this view.
     */
    @Override
    protected void applyMosaic(ArrayList<DrawPath> paths) {

    }

    @Override
    protected String getSrcImagePath() {
        return null;
    }


    public void setCompress(boolean compress) {
    }

    /**
     * Returns null, so this view creates no path here.
     */
    @Override
    protected DrawPath createDrawPath() {
        return null;
    }


    /**
     * Copies src into a new ARGB bitmap through bitmapPaint, maps cropRect from view coordinates
     * to image coordinates, clamps it, crops, and scales the result to 320x320. Returns null for a
     * null, recycled or empty source. The canvas argument ends up pointing at the temporary
     * bitmap, which is recycled later, so callers must retarget it before drawing again.
     */
    private Bitmap cropAndScale(Bitmap src, Canvas canvas) {

        if (src == null || src.isRecycled() || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }

        // The copy is drawn through bitmapPaint, so the paint's effect lands on the copy and src
        // stays as it was.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        if (result.isRecycled() || result.getWidth() <= 0 || result.getHeight() <= 0) {
            return null;
        }

        canvas.setBitmap(result);
        clearCanvas(canvas);

        canvas.drawBitmap(src, 0, 0, bitmapPaint);

        // 将裁剪框坐标转换成图片中的坐标
        int rectLeft = (int) toImageX(cropRect.left);
        int rectTop = (int) toImageY(cropRect.top);
        // Crop size in image pixels, one less than the exact value. Example: a crop 640 wide at
        // scale 2 gives 320 - 1 = 319.
        int rectWidthInImage = (int) (cropRect.width() / scale) - 1;
        int rectHeightInImage = (int) (cropRect.height() / scale) - 1;

        // A crop that starts left of or above the image is clamped to the image origin.
        rectLeft = rectLeft < 0 ? 0 : rectLeft;
        rectTop = rectTop < 0 ? 0 : rectTop;

        // If the crop runs past the right edge, it falls back to the full width from x 0. Example:
        // width 500, left 300, crop 319: 619 > 500, so the crop becomes 0..500.
        if (rectLeft + rectWidthInImage > result.getWidth()) {
            rectWidthInImage = result.getWidth();
            rectLeft = 0;
        }

        if (rectTop + rectHeightInImage > result.getHeight()) {
            rectHeightInImage = result.getHeight();
            rectTop = 0;
        }

        Bitmap showImg = Bitmap.createBitmap(result, rectLeft, rectTop, rectWidthInImage, rectHeightInImage);
        // The output is always 320x320, so a non-square crop is stretched.
        Bitmap ret = Bitmap.createScaledBitmap(showImg, 320, 320, true);

        // Both intermediate bitmaps are freed; only the scaled result goes back to the caller.
        result.recycle();
        showImg.recycle();

        return ret;
    }

    /**
     * @param newBg
     * @param tempCanvas 绘制背景和画板上面的画图工具
     */
    private void drawBackgroundAndPlane(Bitmap newBg, Canvas tempCanvas) {
        // Crops the overlay bitmap to cropRect, scales it to 320x320, and draws it over newBg with
        // a watermark in the top-right corner, changing newBg in place. Without an overlay bitmap,
        // newBg is left as it is.
        if (bitmap == null) {
            return;
        }

        // onDraw draws the overlay at the view origin, so cropRect view coordinates index it
        // directly, with no conversion to image coordinates.
        int x = cropRect.left;
        int y = cropRect.top;
        int width = cropRect.width();
        int height = cropRect.height();
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        // Same fallback as in cropAndScale: an overflowing crop uses the full width or height from
        // 0.
        if (x + width > bitmap.getWidth()) {
            width = bitmap.getWidth();
            x = 0;
        }

        if (y + height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            y = 0;
        }

        String imgCropLog = "mixBackgroundAndDrawPlane x:y:width:height" + x + ":" + y + ":" + width + ":" + height;
        Bitmap showImg = Bitmap.createBitmap(bitmap, x, y, width, height);
        Bitmap ret = Bitmap.createScaledBitmap(showImg, 320, 320, true);

        // Text size is 1/18 of the 320 output height. Integer division gives 17, so the watermark
        // starts at x = 320 - 85 = 235 with its baseline at y = 17.
        frameTextSize = ret.getHeight() / 18;
        textPaint.setTextSize(frameTextSize);
        // Retargets the shared canvas to newBg, so the overlay and text are drawn onto the frame
        // crop.
        tempCanvas.setBitmap(newBg);

        tempCanvas.drawBitmap(ret, 0, 0, null);
        tempCanvas.drawText(watermarkText, ret.getWidth() - frameTextSize * 5, frameTextSize, textPaint);

        showImg.recycle();
        ret.recycle();

    }

    /**
     * Moves index one step. A single frame stays at 0. Ping-pong mode bounces between the ends:
     * with 3 frames it goes 0,1,2,1,0,1. Otherwise it wraps 0,1,2,0.
     */
    private void advanceFrame() {

        int frameSize = frameList.size();
        if (frameSize == 1) {
            index = 0;
        } else {
            // The direction flips only at the ends. Checking index + 1 first means that with 2
            // frames index 1 turns back and index 0 turns forward.
            if (reverseFrames) {
                if (index + 1 >= frameSize) {
                    reverse = false;
                } else if (index - 1 < 0) {
                    reverse = true;
                }
                if (reverse) {
                    index++;

                } else {
                    index--;
                }

            } else {
                index++;
                // Also resets an index that is out of range, for example after frameList was
                // cleared and refilled with fewer frames.
                if (index >= frameSize || index < 0) {
                    index = 0;
                }
            }
        }

    }

    /**
     * Called from drawPathsOfType, updateMatrix, clampTranslate and onPathAdded, so gifPath is
     * dropped whenever those change the picture.
     */
    private void clearCachedBitmap() {
        gifPath = null;
    }

    @Override
    public void onBeforeDraw() {
        super.onBeforeDraw();
        if (frameHandler != null) {
            // Removes every pending tick before clearing frames, so the timer does not run over an
            // empty list.
            frameHandler.removeCallbacksAndMessages(null);
        }
        if (frameList != null) {
            frameList.clear();
        }
        if (drawPathList != null) {
            drawPathList.clear();
        }
    }

    @Override
    public void drawPathsOfType(ShapeType type) {
        super.drawPathsOfType(type);
        clearCachedBitmap();
    }

    /**
     * Besides rebuilding the matrix, sends report item 80929 the first time it runs.
     */
    @Override
    protected synchronized void updateMatrix() {
        super.updateMatrix();
        clearCachedBitmap();
        if (!useCount) {
            useCount = true;
            ReportFacade.addItem(80929);
        }
    }

    /**
     * True starts the frame timer, false stops it and removes every pending tick. It does nothing
     * before setPlayData has created the Handler.
     */
    @Override
    protected void onEncodeStateChanged(boolean isEncoding) {
        if (frameHandler == null) {
            return;
        }
        String ctrlPlayLog = "ctrlPlay：" + isEncoding;
        playing = isEncoding;
        if (playing) {
            frameHandler.sendEmptyMessageDelayed(1, frameDelayTime);
        } else {
            frameHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * True only on MIUI V5 running SDK 16; setPlayData then switches the view to a software layer.
     */
    boolean needsSoftwareLayer() {
        return RomChecker.isMiuiV5() && DeviceInfo2.getSdkInt() == 16;
    }

    /**
     * Takes a drag offset in image units (screen delta / scale) and computes where the scaled
     * image edges would land on screen. If an edge would move inside cropRect, the offset is
     * replaced with the value toImageX/toImageY gives at that crop edge. It then rebuilds the
     * matrix as translate(base + offset) followed by scale, so a point maps to (p + t) * scale.
     */
    protected synchronized void clampTranslate(float moveOffsetXInScreen, float moveOffsetYInScreen) {
        if (getSrcBitmap() == null) {
            return;
        }
        // Example: base 10, offset 5, scale 2 gives newTransX = 30; with scaledWidth 600, newRight
        // = 630.
        float newTransX = (baseTranslateX + moveOffsetXInScreen) * scale;
        float newTransY = (baseTranslateY + moveOffsetYInScreen) * scale;
        float newRight = newTransX + scaledWidth;
        float newBottom = newTransY + scaledHeight;

        // This test also fires on the right edge; the next check then replaces the value for that
        // case.
        if (newTransX > cropRect.left || newRight < cropRect.right) {
            moveOffsetXInScreen = toImageX(cropRect.left);
        }
        if (newRight < cropRect.right) {
            moveOffsetXInScreen = toImageX(cropRect.right - scaledWidth);
        }
        if (newTransY > cropRect.top) {
            moveOffsetYInScreen = toImageY(cropRect.top);
        }
        if (newBottom < cropRect.bottom) {
            moveOffsetYInScreen = toImageY(cropRect.bottom - scaledHeight);
        }

        clearCachedBitmap();
        getScaleMatrix().reset();
        getScaleMatrix().setTranslate(baseTranslateX + moveOffsetXInScreen, baseTranslateY + moveOffsetYInScreen);
        getScaleMatrix().postScale(scale, scale);
        // Stored so that ACTION_UP can add the last clamped drag into the base translation.
        offsetX = moveOffsetXInScreen;
        offsetY = moveOffsetYInScreen;
    }

    /**
     * Throws if any argument is null or the frame list is empty. Builds the playback state, copies
     * the frames, sets minScale so the image covers the crop, and starts the timer. Calling it
     * again keeps the existing Handler but replaces the matrix and the touch point.
     */
    public void setPlayData(ArrayList<GifFrame> framePaths, DrawStateListener countListener, Rect cropRect, Rect canvasRect) {
        if (framePaths == null || framePaths.size() <= 0 || countListener == null || cropRect == null || canvasRect == null) {
            throw new IllegalArgumentException("You can not set null args!");
        }
        if (frameList == null) {
            frameList = new ArrayList<>();
        }
        // The first frame's delay sets the tick interval for all frames; if that frame is null,
        // the previous delay is kept.
        frameDelayTime = framePaths.get(0) != null ? framePaths.get(0).delay : frameDelayTime;

        if (needsSoftwareLayer()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        touchPoint = new PointF();
        this.countListener = countListener;
        scaleMatrix = new Matrix();
        if (frameHandler == null) {
            // Each tick invalidates, moves the frame index and steps the current text element,
            // then posts itself again. The redraw happens after the handler returns, so it already
            // shows the new index.
            frameHandler = new Handler(getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        ExcitingDrawManView.this.invalidate();
                        advanceFrame();
                        if (playing && (currentPath2 != null) && currentPath2 instanceof AbstractTextDrawer) {
                            ((AbstractTextDrawer) currentPath2).nextPage();
                        } else if (playing && (currentPath2 != null) && currentPath2 instanceof RegionTextElement) {
                            ((RegionTextElement) currentPath2).nextBitmap();
                        }
                        frameHandler.sendEmptyMessageDelayed(1, frameDelayTime);
                    }
                }
            };
        }

        this.cropRect = cropRect;
        this.canvasRect = canvasRect;

        frameList.clear();

        frameList.addAll(framePaths);


        onEditDone();

        resetDrawState();

        // For a landscape frame the height decides the scale, otherwise the width. Example:
        // 800x600 with a crop 480 high gives minScale 0.8, so the image cannot shrink below the
        // crop. The index is not reset here, so getSrcBitmap may return null and leave minScale as
        // it was.
        if (getSrcBitmap() != null) {
            if (getSrcBitmap().getWidth() > getSrcBitmap().getHeight()) {
                minScale = (float) cropRect.height() / getSrcBitmap().getHeight();
            } else {
                minScale = (float) cropRect.width() / getSrcBitmap().getWidth();
            }
        }

        // Starts playback; the first tick comes after frameDelayTime.
        onEncodeStateChanged(true);

    }

    /**
     * Builds a frame sequence that matches the page count of the current text element. Each entry
     * is cropped and scaled, the element's next page is drawn onto the overlay, and overlay and
     * watermark are composed onto the frame. Returns an empty list when there are no frames. If a
     * ConcurrentModificationException occurs, it shows a tip and returns the frames composed so
     * far.
     */
    private ArrayList<Bitmap> getCropImageLayers() {
        ArrayList<Bitmap> mWBitmap = new ArrayList<>();
        try {
            if (frameList == null || frameList.size() <= 0) {
                return mWBitmap;
            }

            ArrayList<GifFrame> paths = new ArrayList<>();

            // Region text: one frame is repeated once per bitmap. Two frames alternate: 5 bitmaps
            // give frames 0,1,0,1,0. Otherwise the frames are used as they are.
            if (currentPath2 != null && currentPath2 instanceof RegionTextElement) {
                if (frameList.size() == 1) {
                    int pageCount = ((RegionTextElement) currentPath2).getBitmapCount();
                    if (pageCount >= 1) {
                        for (int i = 0; i < pageCount; i++) {
                            paths.add(frameList.get(0));
                        }
                    }

                } else if (frameList.size() == 2) { //两张图片一张循环

                    int pageCount = ((RegionTextElement) currentPath2).getBitmapCount();
                    if (pageCount > 1) {

                        int count = 0;
                        for (int i = 0; i < pageCount; i++) {
                            paths.add(frameList.get(count));
                            if (count == 1) {
                                count = 0;
                            } else {
                                count++;
                            }
                        }
                    } else {
                        for (int i = 0; i < frameList.size(); i++) {
                            paths.add(frameList.get(i));
                        }
                    }
                } else {
                    paths.addAll(frameList);
                }

            } else if ((currentPath2 != null) && currentPath2 instanceof AbstractTextDrawer) {
                // For a text drawer, frameList itself is doubled until it holds at least pageCount
                // frames. Example: 3 frames and 7 pages give 6, then 12. This also lengthens the
                // list that is played.
                int pageCount = ((AbstractTextDrawer) currentPath2).getPageCount();
                while (frameList.size() < pageCount) {
                    frameList.addAll(this.frameList);
                }
                paths.addAll(frameList);
            } else {
                paths.addAll(frameList);
            }


            Canvas tempCanvas = new Canvas();

            // The draw filter goes on the overlay canvas, which each step below redraws.
            canvas.setDrawFilter(drawFilter);

            for (GifFrame pathInfo : paths) {
                if (pathInfo == null || pathInfo.bitmap == null || pathInfo.bitmap.isRecycled()) {
                    continue;
                }
                Bitmap cropBitmap = cropAndScale(pathInfo.bitmap, tempCanvas);
                if (cropBitmap != null) {
                    // The overlay is cleared and redrawn at the element's next page before each
                    // frame is composed, so consecutive output frames show consecutive pages.
                    if (currentPath2 instanceof AbstractTextDrawer) {
                        if (((AbstractTextDrawer) currentPath2).hasMultiplePages()) {
                            clearCanvas(this.canvas);
                            ((AbstractTextDrawer) currentPath2).nextPage();
                            ((AbstractTextDrawer) currentPath2).draw(this.canvas);
                        }
                    } else if (currentPath2 instanceof RegionTextElement && ((RegionTextElement) currentPath2).hasMultipleBitmaps()) {
                        clearCanvas(this.canvas);
                        ((RegionTextElement) currentPath2).nextBitmap();
                        ((RegionTextElement) currentPath2).draw(this.canvas);
                    }
                    // Draws the overlay into cropBitmap in place, so the same bitmap object goes
                    // into the result.
                    drawBackgroundAndPlane(cropBitmap, tempCanvas);
                    mWBitmap.add(cropBitmap);
                }
            }

        } catch (ConcurrentModificationException e) {
            ToastUtils.showTopTipByRes(R.string.make_gif_compose_fail, ToastUtils.TipType.TYPE_ORANGE);
            ExceptionUtil.getStackTraceString(e);
        }

        return mWBitmap;
    }

    /**
     * Notifies the listener of the new path count after adding.
     */
    @Override
    public void onPathAdded(DrawPath drawPath) {
        clearCachedBitmap();
        addDrawPath(drawPath);
        if (countListener != null && drawPathList != null) {
            countListener.onIndexChanged(drawPathList.size());
        }
    }

    @Override
    public void onTypeSelected(ShapeType shapeType) {
        drawPathsOfType(shapeType);
    }

    @Override
    public void onPathRemoved(DrawPath drawPath) {
        removePath(drawPath);
        if (countListener != null && drawPathList != null) {
            countListener.onIndexChanged(drawPathList.size());
        }
    }

    /**
     * A null path is ignored, so currentPath2 keeps its previous value.
     */
    @Override
    public void onPathSelected(DrawPath path) {
        if (path != null) {
            currentPath2 = path;
        }
    }

    /**
     * Vertical distance from the view center to the cropRect center. Example: view 1000 high, crop
     * 600 high at top 300: -((400 / 2) - 300) = 100. setBitmapSize uses it to center the image on
     * the crop instead of on the view.
     */
    @Override
    protected int getCenterOffsetY() {
        return cropRect != null ? -((viewHeight - cropRect.height()) / 2 - cropRect.top) : 0;
    }


    /**
     * Returns the first path whose style equals id and whose type equals shapeType, or null.
     */
    public DrawPath findPath(int id, ShapeType shapeType) {
        if (drawPathList != null && !drawPathList.isEmpty()) {
            for (DrawPath path : drawPathList) {
                if (id == path.getStyle() && shapeType == path.getPathType()) {
                    return path;
                }
            }

        }
        return null;
    }

    /**
     * Locked paths are dropped by the ACTION_DOWN hit test, so they can no longer be picked up for
     * editing.
     */
    public void markAllPathsFinished() {
        if (drawPathList != null && !drawPathList.isEmpty()) {
            for (DrawPath pathInfo : drawPathList) {
                pathInfo.locked = true;
            }

        }
    }

    public int getFrameSize() {
        return frameList != null ? frameList.size() : 0;
    }


    @Override
    public Rect getImageRect() {
        return visibleRect;
    }

    @Override
    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    /**
     * Returns the frame at index, or null when the list is empty, the index is out of range or the
     * bitmap was recycled.
     */
    @Override
    public Bitmap getSrcBitmap() {
        if (frameList == null || frameList.isEmpty()) {
            return null;
        }
        if (index >= frameList.size() || index <= -1) {
            return null;
        }
        Bitmap srcBitmap = frameList.get(index).bitmap;
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            return srcBitmap;
        }
        return null;
    }

    /**
     * Reports true while an edit path is still returned by getEditDrawPath, otherwise false.
     */
    @Override
    public void clearSelection() {
        if (countListener != null) {
            if (getEditDrawPath() != null) {
                countListener.onStateChanged(true);
            } else {
                countListener.onStateChanged(false);
            }
        }
    }

    @Override
    public void onEditDone() {
        invalidate();
    }

    /**
     * Draws in three layers: the current frame through the scale matrix, then the overlay bitmap,
     * then the path being touched, drawn straight on the view canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawFilter != null) {
            canvas.setDrawFilter(drawFilter);
        }
        Bitmap bm = getSrcBitmap();
        if (bm != null) {
            canvas.drawBitmap(bm, getScaleMatrix(), null);
        }

        if (this.bitmap != null) {
            // Decoration and dynamic text types are re-rendered into the overlay on every draw, so
            // page changes from the timer become visible.
            if (currentPath2 != null &&
                    (currentPath2.getPathType() == ShapeType.ex_extend_bedeck || currentPath2.getPathType() == ShapeType.ex_extend_text_bedeck
                            || currentPath2.getPathType() == ShapeType.dynamic_horizontal_scroll || currentPath2.getPathType() == ShapeType.dynamic_barrage
                            || currentPath2.getPathType() == ShapeType.dynamic_shake || currentPath2.getPathType() == ShapeType.dynamic_one_by_one ||
                            currentPath2.getPathType() == ShapeType.dynamic_zoom || currentPath2.getPathType() == ShapeType.dynamic_blink
                            || currentPath2.getPathType() == ShapeType.dynamic_jump)) {
                clearCanvas(this.canvas);
                currentPath2.draw(this.canvas);
            }

            canvas.drawBitmap(this.bitmap, 0, 0, null);
        }
        if (currentPath != null) {
            currentPath.draw(canvas);
        }
    }

    /**
     * Only the first changed layout records the view size and notifies the listener; later size
     * changes are ignored.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && !isLayout) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            isLayout = true;
            if (getDrawViewStatusListener() != null) {
                getDrawViewStatusListener().onUpdate();
            }
        }
    }

    /**
     * One finger on a path edits it, and one finger on empty space pans the frame. A second finger
     * cancels both and starts pinch zoom. ACTION_UP finishes the zoom or the selection and commits
     * the pan.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handle = false;
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                if (event.getPointerCount() < 2) {
                    downX = x;
                    downY = y;

                    // 查找触点处的图形
                    DrawPath pathInfo = findPathAt(x, y);
                    currentPath = pathInfo;
                    if (currentPath != null) {
                        // Locked paths are treated as empty space, so touching one starts a pan.
                        if (currentPath.locked) {
                            currentPath = null;
                        }
                    }
                    if (currentPath != null) {  // 设置或取消选择

                        DrawPath preSelected = getEditDrawPath();

                        // Touching another path deselects the previous one and redraws the overlay
                        // for the new path's type.
                        if (preSelected != null) {
                            if (preSelected != currentPath) {
                                preSelected.setSelected(false);
                                drawPathsOfType(currentPath.getPathType());
                            }
                        }
                        currentPath.setHidden(true);

                        currentPath.onTouchDown(event);
                    }
                    // 点击空白区
                    else {
                        isMove = true;
                        if (touchPoint != null) {
                            touchPoint.set(x, y);
                            // A base of 0 is taken as unset and set from the current screen
                            // translation divided by scale.
                            if (baseTranslateX == 0) {
                                baseTranslateX = translateX / scale;
                            }
                            if (baseTranslateY == 0) {
                                baseTranslateY = translateY / scale;
                            }
                        }
                    }
                }
                handle = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Pinch zoom: touchMode 4 means the fingers moved apart, 5 means together. Scale
                // is multiplied by the distance ratio and clamped to [minScale, maxScale *
                // fitScale]. Example: distance 200 to 220 at scale 1 gives 1.1. When the scale is
                // already at its limit, the mode drops to 1 and the matrix is left as it is.
                if (event.getPointerCount() > 1) {
                    currentPath = null;
                    updateFocusPoint(event);
                    double newDistance = getTouchDistance(event);
                    if (newDistance > lastPinchDistance) {
                        touchMode = 4;
                    } else {
                        touchMode = 5;
                    }
                    if (touchMode == 4 && scale < maxScale * fitScale) {
                        zoomRatio = (float) (newDistance / lastPinchDistance);
                        scale *= zoomRatio;
                        if (scale > (maxScale * fitScale)) {
                            scale = maxScale * fitScale;
                        }

                    } else if (touchMode == 5 && scale > minScale) {
                        zoomRatio = (float) (newDistance / lastPinchDistance);
                        scale *= zoomRatio;
                        if (scale < minScale) {
                            scale = minScale;
                        }
                    } else {
                        touchMode = 1;
                    }
                    lastPinchDistance = newDistance;
                    // A move offset that would show empty space past an image edge is dropped.
                    if ((translateX + moveOffsetX) > 0) {
                        moveOffsetX = 0;
                    } else if (viewWidth - (translateX + moveOffsetX) > scaledWidth) {
                        moveOffsetX = 0;
                    }

                    if ((translateY + moveOffsetY) > 0) {
                        moveOffsetY = 0;
                    } else if (viewHeight - (translateY + moveOffsetY) > scaledHeight) {
                        moveOffsetY = 0;
                    }

                    lastFocusX = focusX;
                    lastFocusY = focusY;

                    if (touchMode == 4 || touchMode == 5) {
                        updateMatrix();
                    }

                    if (getDrawViewStatusListener() != null) {
                        getDrawViewStatusListener().onScaleChanged();
                    }
                    onEditDone();
                    handle = true;
                } else {
                    // Moves under 4 px on both axes from the down point are ignored, so a tap does
                    // not move a path or pan.
                    float mdx = Math.abs(downX - x);
                    float mdy = Math.abs(downY - y);
                    if (mdx < 4 && mdy < 4) {
                        break;
                    }

                    if (currentPath != null) {
                        if (getDrawViewStatusListener() != null) {
                            getDrawViewStatusListener().onPathMoving(currentPath);
                        }
                        handle = currentPath.onTouchMove(event);
                        onEditDone();

                    } else if (isMove) {
                        if (touchPoint != null) {
                            // This local shadows the field; the screen delta is divided by scale
                            // to get image units for clampTranslate.
                            float offsetX = x - touchPoint.x;
                            float offsetY = y - touchPoint.y;
                            clampTranslate(offsetX / scale, offsetY / scale);
                        }

                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The second finger stops panning, unselects everything, discards a path still
                // being created, and records the focus midpoint and finger distance as the pinch
                // baseline.
                if (event.getPointerCount() == 2) {
                    isMove = false;
                    resetPathHiddenFlags();
                    deselectAllPaths();
                    if (currentPath != null) {
                        if (creatingPath) { // discard current path
                            onPathRemoved(currentPath);
                            creatingPath = false;
                        }
                    }
                    setCurrentPathType(ShapeType.none);
                    currentPath = null;
                    drawPathsOfType(ShapeType.all);
                    float x3 = event.getX(0);
                    float y3 = event.getY(0);
                    float x4 = event.getX(1);
                    float y4 = event.getY(1);
                    lastFocusX = (x3 + x4) / 2;
                    lastFocusY = (y3 + y4) / 2;
                    lastPinchDistance = getTouchDistance(event);
                    handle = true;
                }
                break;

            }
            case MotionEvent.ACTION_UP: {
                lastFocusX = -1;
                lastFocusY = -1;

                // The zoom-finish branch runs only when a status listener is set; without one, the
                // selection branch runs.
                if ((touchMode == 4 || touchMode == 5) && getDrawViewStatusListener() != null) {
                    touchMode = 1;
                    updateVisibleRect();
                    if (getDrawViewStatusListener() != null) {
                        getDrawViewStatusListener().onScaleFinished();
                    }
                } else {
                    if (currentPath != null) {
                        // The path decides whether the release selects it. Either way it is shown
                        // again and its type is redrawn.
                        handle = currentPath.onTouchUp(event);
                        if (handle) {
                            currentPath.setSelected(true);
                            if (getDrawViewStatusListener() != null) {
                                getDrawViewStatusListener().onPathSelected(currentPath);
                            }

                        } else {
                            if (getDrawViewStatusListener() != null) {
                                getDrawViewStatusListener().onPathUnselected();
                            }
                        }
                        currentPath.setHidden(false);
                        drawPathsOfType(currentPath.getPathType());
                    } else {
                        if (getDrawViewStatusListener() != null) {
                            getDrawViewStatusListener().onPathUnselected();
                        }
                        deselectAllPaths();
                    }
                }

                creatingPath = false;
                currentPath = null;

                // After a pan, the base takes in the drag and the screen translation is rebuilt
                // from it. Example: base 10 + offset 5 at scale 2 gives translateX 30. Without a
                // pan, the base is recomputed from the current translation, so the next pan starts
                // from the zoomed position.
                if (event.getPointerCount() == 1) {
                    if (isMove) {
                        isMove = false;
                        baseTranslateX += offsetX;
                        baseTranslateY += offsetY;
                        offsetX = 0;
                        offsetY = 0;
                        translateX = baseTranslateX * scale;
                        translateY = baseTranslateY * scale;
                    } else {
                        baseTranslateX = translateX / scale;
                        baseTranslateY = translateY / scale;
                    }

                }

                break;
            }
        }
        return handle;
    }

    /**
     * 缓存画布背景
     */
    @Override
    protected void createBitmapCanvas() {
        // The overlay is sized by canvasRect, so setPlayData must have run before this.
        bitmap = Bitmap.createBitmap(canvasRect.width(), canvasRect.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
    }

    public void setCurrentPlayPath(DrawPath path) {
        // currentPath2 is the element the timer steps, getCropImageLayers redraws and onDraw
        // re-renders.
        currentPath2 = path;

    }

    public void setReverseMode(boolean reverseFrames) {
        // Selects ping-pong playback in advanceFrame instead of wrapping.
        super.reverseFrames = reverseFrames;
    }

    @Override
    protected void setBitmapSize(int oriWidth, int oriHeight, int scaledWidth, int scaledHeight) {
        // Creates the paints and watermark text on first use. If the scaled image is smaller than
        // cropRect on either axis, it scales the image to fill the crop and centers it. sx and sy
        // hold the gap per axis, with -1 meaning not smaller.
        if (cropRect == null)
            return;
        int sx = scaledWidth < cropRect.width() ? Math.abs(scaledWidth - cropRect.width()) : -1;
        int sy = scaledHeight < cropRect.height() ? Math.abs(scaledHeight - cropRect.height()) : -1;
        float scaleX;
        float scaleY;
        if (bitmapPaint == null) {
            bitmapPaint = new SaturationPaint(0.9f);
        }
        if (textPaint == null) {
            // frameTextSize is converted from dp only once, when the text paint is first created.
            frameTextSize = DensityUtil.dpToPx(frameTextSize);
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);
            textPaint.setTextSize(frameTextSize);
            textPaint.setColor(0XFF888888);
        }
        if (watermarkText == null) {

            watermarkText = getContext().getString(R.string.water_marker);
        }
        if (sx != -1 || sy != -1) {
            // The axis with the larger gap decides the scale. Example: crop 600x600, scaled
            // 400x300, original 800x600: sy 300 > sx 200, so scale = 600 / 600 = 1, giving
            // 800x600.
            if (sx > sy) {
                scaleX = ((float) cropRect.width() / oriWidth);
                this.scaledWidth = cropRect.width();
                this.scaledHeight = (int) (scaleX * oriHeight);
                scaleY = scaleX;

            } else {
                scaleY = ((float) cropRect.height() / oriHeight);
                this.scaledHeight = cropRect.height();
                this.scaledWidth = (int) (scaleY * oriWidth);
                scaleX = scaleY;
            }
            getScaleMatrix().reset();
            getScaleMatrix().postScale(scaleX, scaleY);
            // Centers horizontally in the view and vertically on the crop; fitScale stores this
            // scale as the base for the zoom limit.
            translateX = (viewWidth - this.scaledWidth) / 2.0F;
            translateY = (viewHeight - this.scaledHeight) / 2.0F + getCenterOffsetY();
            getScaleMatrix().postTranslate(translateX, translateY);
            fitScale = scaleY;
            scale = scaleY;

        }

    }
}
