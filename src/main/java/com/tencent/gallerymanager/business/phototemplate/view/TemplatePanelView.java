/*
 * Renders an editable photo template: a source bitmap taken from the shared BuilderCache, border
 * parts drawn under and over a sticker layer, all scaled into the view by templateMatrix.
 * setTemplate fixes the output size (maxSize by defaultSize) and the panelRect content area, and
 * onMeasure derives the view size and fit zoom from them. refresh builds the layers, then on a
 * worker thread loads border and sticker bitmaps and may cut out a portrait before it turns touch
 * on. Touches go to the sticker layer when a sticker or handle is hit; otherwise they drag or
 * pinch-zoom the source, kept covering panelRect, while a guide grid is shown. getSaveBitmap
 * repaints the same layers at full template size.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.business.phototemplate.base.AbsDrawPanelView;
import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.base.PanelListener;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.gesture.GestureUtils;
import com.tencent.gallerymanager.business.phototemplate.model.BorderInfo;
import com.tencent.gallerymanager.business.phototemplate.model.BorderPart;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.photobeauty.ui.view.FilterSession;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.portrait.PortraitSegmenter;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.List;

public class TemplatePanelView extends AbsDrawPanelView {
    private static final String TAG = TemplatePanelView.class.getSimpleName();
    /**
     * Cut-out returned by portraitEngine; analyzePortrait reuses it while it is alive instead of
     * cutting again, and recycle recycles it.
     */
    private Bitmap portraitBitmap; // 只能有一个
    private PortraitSegmenter portraitEngine;
    /**
     * Holds the stickers, including the portrait item, and receives every touch that lands on a
     * sticker or its handle.
     */
    protected StickerLayer  templateLayer; // 可以保存有多个
    /**
     * Border parts whose index is negative go here and are drawn below the stickers; overLayer
     * takes the rest and is drawn above them.
     */
    protected LayerContainer underLayer;
    protected LayerContainer overLayer;
    /**
     * 0 when idle or after touch up, 1 during a one-finger drag of the source, 2 during a pinch.
     */
    protected int touchMode = 0;
    /**
     * Scratch endpoint arrays (x, y pairs) that drawBorder refills on every call for the two
     * horizontal and two vertical guide lines.
     */
    private float[] srcPoints = new float[8];
    private float[] templatePoints = new float[8];
    private TemplateInfo templateInfo;
    private Context context;
    private PaintFlagsDrawFilter drawFilter;
    private Paint borderPaint;
    private int lightColor;
    private int darkColor;
    /**
     * srcMatrix places the source bitmap in template units; templateMatrix maps template units to
     * view pixels and is reset by onMeasure to a uniform minZoom scale.
     */
    private Matrix srcMatrix = new Matrix(); // 图片矩阵
    private Matrix templateMatrix = new Matrix(); // 模板的矩阵，以来建立图片与模板的关系
    private PanelListener panelStatusListener;
    /**
     * Built lazily by drawBorder from the view size at that moment; every path that may change the
     * size sets them back to null so they are rebuilt.
     */
    private LinearGradient maskShader;
    private LinearGradient topLineShader;
    private LinearGradient bottomLineShader;
    private LinearGradient bottomEdgeShader;
    private LinearGradient leftEdgeShader;
    private LinearGradient leftLineShader;
    private LinearGradient rightLineShader;
    private LinearGradient rightEdgeShader;
    /**
     * While true, onDraw paints the guide grid and setShowMask hides the sticker layer.
     */
    private boolean showMask = false;

    public TemplatePanelView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public TemplatePanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TemplatePanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 模板设置成功或者失败
     *
     * @param info 模板信息
     * @return true - success | false - fail
     */
    public boolean setTemplate(TemplateInfo info) {
        // The info must not be null. templateId -1 selects original-image mode, where the output
        // takes the source bitmap's size and the panel covers all of it; only that mode can return
        // false, when no source bitmap exists. Otherwise the template's size is used and the panel
        // is contentRect unless it is null or has zero width or height, e.g. a rect 0,0,0,500
        // falls back to the whole template.
        templateInfo = info;
        if (templateInfo.templateId == -1) {
            Bitmap bm = getSrcBitmap();
            if (bm == null) return false; // 如果原图为null，直接返回false
            maxSize = bm.getWidth();
            defaultSize = bm.getHeight();
            // 原图正常，打开原图
            panelRect.set(0, 0, maxSize, defaultSize);
        } else {
            maxSize = templateInfo.width;
            defaultSize = templateInfo.height;
            Rect rect = info.contentRect;
            if (rect != null && rect.width() != 0 && rect.height() != 0) {
                panelRect.set(rect);
            } else {
                panelRect.set(0, 0, templateInfo.width, templateInfo.height);
            }
        }
        return true;
    }

    /**
     * Paints in template units, in a fixed order where each later layer covers the earlier ones:
     * source bitmap (only for templateType 0), underLayer, templateLayer, overLayer. isSave is
     * passed through so layers can tell export from on-screen drawing.
     */
    private void drawLayers(Canvas canvas, boolean isSave) {
        canvas.save();
        if (templateInfo != null && templateInfo.templateType == 0) {
            Bitmap tempMap = getSrcBitmap();
            if (tempMap != null && !tempMap.isRecycled()) {
                canvas.drawBitmap(tempMap, getSrcMatrix(), null);
            }
        }
        if (underLayer != null) {
            underLayer.draw(canvas, isSave);
        }
        if (templateLayer != null) {
            templateLayer.draw(canvas, isSave);
        }
        if (overLayer != null) {
            overLayer.draw(canvas, isSave);
        }

        canvas.restore();
    }

    /**
     * Runs in view pixels, after onDraw has removed templateMatrix. Each guide line sits on a
     * third of the view, is inset 10 px at both ends and shaded dark-light-dark over 6 px across
     * it; e.g. viewHeight 900 puts the horizontal lines at y 300 and 600, the first shaded from
     * 297 to 303.
     */
    private void drawBorder(Canvas canvas, Paint mPaint) {
        canvas.save();
        mPaint.setColor(lightColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3);
        srcPoints[0] = 0;
        srcPoints[1] = viewHeight / 3f;
        srcPoints[2] = viewWidth;
        srcPoints[3] = viewHeight / 3f;
        srcPoints[4] = 0;
        srcPoints[5] = viewHeight * 2f / 3f;
        srcPoints[6] = viewWidth;
        srcPoints[7] = viewHeight * 2f / 3f;
        if (topLineShader == null) {
            topLineShader = new LinearGradient(0, srcPoints[1] - 3, 0, srcPoints[1] + 3, new int[]{darkColor, lightColor, darkColor}, new float[]{0F, 0.5F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(topLineShader);
        canvas.drawLine(srcPoints[0] + 10, srcPoints[1], srcPoints[2] - 10, srcPoints[3], mPaint);
        if (bottomLineShader == null) {
            bottomLineShader = new LinearGradient(0, srcPoints[5] - 3, 0, srcPoints[5] + 3, new int[]{darkColor, lightColor, darkColor}, new float[]{0F, 0.5F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(bottomLineShader);
        canvas.drawLine(srcPoints[4] + 10, srcPoints[5], srcPoints[6] - 10, srcPoints[7], mPaint);
        templatePoints[0] = viewWidth / 3f;
        templatePoints[1] = 0;
        templatePoints[2] = viewWidth / 3f;
        templatePoints[3] = viewHeight;
        templatePoints[4] = viewWidth * 2f / 3f;
        templatePoints[5] = 0;
        templatePoints[6] = viewWidth * 2f / 3f;
        templatePoints[7] = viewHeight;
        if (leftLineShader == null) {
            leftLineShader = new LinearGradient(templatePoints[0] - 3f, 0, templatePoints[0] + 3f, 0, new int[]{darkColor, lightColor, darkColor}, new float[]{0F, 0.5F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(leftLineShader);
        canvas.drawLine(templatePoints[0], templatePoints[1] + 10, templatePoints[2], templatePoints[3] - 10, mPaint);
        if (rightLineShader == null) {
            rightLineShader = new LinearGradient(templatePoints[4] - 3f, 0, templatePoints[4] + 3f, 0, new int[]{darkColor, lightColor, darkColor}, new float[]{0F, 0.5F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(rightLineShader);
        canvas.drawLine(templatePoints[4], templatePoints[5] + 10, templatePoints[6], templatePoints[7] - 10, mPaint);

        // Then a 20 px band along each view edge, shaded from light at the edge towards dark
        // inside; the side bands skip 10 px at each end.
        mPaint.setStrokeWidth(20);
        if (maskShader == null) {
            maskShader = new LinearGradient(0, 0, 0, 20, new int[]{lightColor, darkColor}, new float[]{0F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(maskShader);
        canvas.drawLine(0, 0, viewWidth, 0, mPaint);
        if (bottomEdgeShader == null) {
            bottomEdgeShader = new LinearGradient(0, viewHeight - 20, 0, viewHeight, new int[]{darkColor, lightColor}, new float[]{0F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(bottomEdgeShader);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, mPaint);
        if (leftEdgeShader == null) {
            leftEdgeShader = new LinearGradient(0, 0, 20, 0, new int[]{lightColor, darkColor}, new float[]{0F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(leftEdgeShader);
        canvas.drawLine(0, 10, 0, viewHeight - 10, mPaint);
        if (rightEdgeShader == null) {
            rightEdgeShader = new LinearGradient(viewWidth - 20, 0, viewWidth, 0, new int[]{darkColor, lightColor}, new float[]{0F, 1F}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(rightEdgeShader);
        canvas.drawLine(viewWidth, 10, viewWidth, viewHeight - 10, mPaint);

        // Removes the gradient so the next call starts from a plain paint.
        mPaint.setShader(null);
        canvas.restore();
    }

    public boolean hasSrcBitmap() {
        // Reports only on the portrait cut-out, not on the bitmap that getSrcBitmap returns.
        return portraitBitmap != null && !portraitBitmap.isRecycled();
    }

    /**
     * Turns the finger step since lastX/lastY into template units by dividing by the scale of
     * templateMatrix, and drops each axis's step if it would pull the image's edge inside
     * panelRect. E.g. zoom 0.5 and a 40 px move right give 80 units; with offsetX -50 and
     * panelRect.left 0 the result 30 exceeds 0, so the x step becomes 0.
     */
    protected void dragSrc(MotionEvent ev) {
        float curX = ev.getX();
        float curY = ev.getY();
        pivotY = curX - lastX;
        pivotRotation = curY - lastY;
        pivotY = pivotY / GestureUtils.matrixScale(getTemplateMatrix());
        pivotRotation = pivotRotation / GestureUtils.matrixScale(getTemplateMatrix());
        // 超出边界，则不允许移动
        if (offsetX + pivotY > panelRect.left) {
            pivotY = 0;
        } else if (panelRect.right - (offsetX + pivotY) > bitmapWidth) {
            pivotY = 0;
        }
        if (offsetY + pivotRotation > panelRect.top) {
            pivotRotation = 0;
        } else if (panelRect.bottom - (offsetY + pivotRotation) > bitmapHeight) {
            pivotRotation = 0;
        }
        // lastX/lastY advance even when a step was dropped, so rejected motion is not stored up
        // and replayed later.
        lastX = curX;
        lastY = curY;
        // srcMatrix is rebuilt from scratch as uniform scale scaleY followed by the accumulated
        // offset.
        getSrcMatrix().reset();
        getSrcMatrix().postScale(scaleY, scaleY);
        offsetX += pivotY;
        offsetY += pivotRotation;
        getSrcMatrix().postTranslate(offsetX, offsetY);
        onSrcMoved();
    }

    /**
     * Empties the layers but keeps the objects, so refresh can refill them for a new template.
     */
    private void pauseLayers() {
        if (templateLayer != null) {
            templateLayer.clear();
        }
        if (underLayer != null) {
            underLayer.clearItems();
        }
        if (overLayer != null) {
            overLayer.clearItems();
        }
    }

    /**
     * Releases and nulls the layers; refresh would then create new ones.
     */
    private void releaseLayers() {
        if (underLayer != null) {
            underLayer.release();
            underLayer = null;
        }
        if (overLayer != null) {
            overLayer.release();
            overLayer = null;
        }
        if (templateLayer != null) {
            templateLayer.release();
            templateLayer = null;
        }
    }

    /**
     * Called from refresh's worker thread, so UI work goes through runOnUiThread or post. Once
     * init succeeds, the cut is made only if no live cut-out exists, and every call adds a new
     * portrait item. A failed init or a null cut shows the same orange tip instead.
     */
    private void analyzePortrait() {
        if (portraitEngine == null) return;

        if (portraitEngine.init()) {
            if (portraitBitmap == null || portraitBitmap.isRecycled()) {
                showMessageOnUi("人像解析中");
                portraitBitmap = portraitEngine.cutPortrait(BuilderCache.getInstance().loadBitmap());
                showAnalyzingHint();
            }
            if (portraitBitmap != null) {
                addPortraitItem(portraitBitmap);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showBottomTip("人像解析组件还未准备好，请稍后重试!", ToastUtils.TipType.TYPE_ORANGE);
                    }
                });
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showBottomTip("人像解析组件还未准备好，请稍后重试!", ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        }

    }

    /**
     * Does nothing unless the context is a BaseFragmentActivity; the loading dialog is shown on
     * the UI thread because callers run off it.
     */
    private void showMessageOnUi(final String message) {
        if (context == null || !(context instanceof BaseFragmentActivity)) return;
        ((BaseFragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) context).showLoading(message);
            }
        });
    }

    /**
     * Closes the dialog opened by showMessageOnUi, again only for a BaseFragmentActivity context.
     */
    private void showAnalyzingHint() {
        if (context == null || !(context instanceof BaseFragmentActivity)) return;
        ((BaseFragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) context).dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows the grid, hides the stickers and reports 2 to the listener; onSrcScaled does the same
     * but reports 4.
     */
    protected void onSrcMoved() {
        setShowMask(true);
        invalidate();
        if (panelStatusListener != null) {
            panelStatusListener.onIndexChanged(2);
        }
    }

    /**
     * Called by addImageItem when a sticker's file is missing.
     */
    public void requestMoreItems() {
        if (panelStatusListener != null) {
            panelStatusListener.onStart2();
        }
    }

    /**
     * Called by addImageItem when the sticker limit is reached.
     */
    public void notifyItemLimit() {
        if (panelStatusListener != null) {
            panelStatusListener.onFinish();
        }
    }

    protected void onSrcScaled() {
        setShowMask(true);
        invalidate();
        if (panelStatusListener != null) {
            panelStatusListener.onIndexChanged(4);
        }
    }

    /**
     * Final teardown: no method here creates srcMatrix or templateMatrix again once this sets them
     * to null. portraitEngine is released but the field keeps its reference.
     */
    public void recycle() {
        releaseLayers();
        maskShader = null;
        topLineShader = null;
        bottomLineShader = null;
        bottomEdgeShader = null;
        leftEdgeShader = null;
        leftLineShader = null;
        rightLineShader = null;
        rightEdgeShader = null;
        panelStatusListener = null;
        templateInfo = null;
        srcMatrix = null;
        templateMatrix = null;
        if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
            portraitBitmap.recycle();
            portraitBitmap = null;
        }
        if (portraitEngine != null) {
            portraitEngine.release();
        }
        System.gc();
    }

    /**
     * scaleY holds the total zoom of the source and is multiplied by each pinch ratio; bitmapWidth
     * and bitmapHeight become the scaled size used by the bounds checks here and in dragSrc.
     */
    protected void zoomSrc(@NonNull PointF point, float zoom) {
        if (getSrcBitmap() == null) return;
        scaleY *= zoom;
        getSrcMatrix().reset();
        getSrcMatrix().postScale(scaleY, scaleY);
        float bw = scaleY * getSrcBitmap().getWidth();
        float bh = scaleY * getSrcBitmap().getHeight();
        bitmapWidth = (int) bw;
        bitmapHeight = (int) bh;
        // Keeps the pinch point fixed: offset' = zoom * offset + (1 - zoom) * point. E.g. offset
        // 0, point 100 and zoom 1.2 give -20, and image x 100 / 1.2 ≈ 83.3 lands on 100 both
        // before and after.
        float newX = zoom * offsetX + (1 - zoom) * point.x;
        float newY = zoom * offsetY + (1 - zoom) * point.y;
        // 边界检测
        if (newX > panelRect.left) {
            newX = panelRect.left;
        } else if (newX < panelRect.right - bitmapWidth) {
            newX = panelRect.right - bitmapWidth;
        }
        if (newY > panelRect.top) {
            newY = panelRect.top;
        } else if (newY < panelRect.bottom - bitmapHeight) {
            newY = panelRect.bottom - bitmapHeight;
        }
        offsetX = newX;
        offsetY = newY;
        getSrcMatrix().postTranslate(offsetX, offsetY);
        onSrcScaled();
    }

    @Override
    public void onPanelReady() {
        invalidate();
    }

    @Override
    public void onItemSelected(DrawItem item, int flag) {
        // Selections are ignored until refresh's loader has enabled touch.
        if (!touchEnabled) {
            return;
        }
        // Can be reached from a worker thread, so only the main thread redraws directly and others
        // post the redraw.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
        if (panelStatusListener != null) {
            panelStatusListener.onItemUpdated(item, flag);
        }
    }

    @Override
    protected void enableDraw() {
        try {
            // If any step throws, the error is only printed and borderPaint may stay null, which
            // onDraw checks before drawing the grid. Both colours are half-transparent, white and
            // black.
            super.enableDraw();
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            borderPaint = new Paint();
            lightColor = Color.argb(127, 255, 255, 255);
            darkColor = Color.argb(127, 0, 0, 0);
            // 设置画笔
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(lightColor);
            borderPaint.setStyle(Paint.Style.FILL);
        } catch (Exception e) {
            String desc = "exception = " + e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    protected void refresh() { // 初始化效果
        // Expects setTemplate to have set templateInfo. Layers are created once and then only
        // resized and re-transformed, and srcMatrix is cleared before the background load sets the
        // source's placement again.
        if (templateInfo.templateType == 1) {
            if (portraitEngine == null) {
                portraitEngine = new PortraitSegmenter();
            }
        }
        if (templateLayer == null) {
            templateLayer = new StickerLayer(maxSize, defaultSize, getTemplateMatrix(), this);
        }
        templateLayer.updateTransform(getTemplateMatrix());
        templateLayer.setSize(maxSize, defaultSize);

        if (underLayer == null) {
            underLayer = new LayerContainer(maxSize, defaultSize);
        }
        underLayer.setSize(maxSize, defaultSize);

        if (overLayer == null) {
            overLayer = new LayerContainer(maxSize, defaultSize);
        }
        overLayer.setSize(maxSize, defaultSize);
        srcMatrix.reset();
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // Gives up when there is no source bitmap or a layer has been released in the
                // meantime.
                if (getSrcBitmap() == null || templateLayer == null || underLayer == null || overLayer == null)
                    return;
                fitBitmap();
                if (underLayer != null) {
                    underLayer.onAttach();
                }
                if (overLayer != null) {
                    overLayer.onAttach();
                }
                if (templateLayer != null) {
                    templateLayer.init();
                }
                // Border parts and template stickers are loaded before touchEnabled becomes true,
                // so onDraw and getSaveBitmap never see half-filled layers.
                loadImageItems();
                loadTemplateItems();
                touchEnabled = true;
                postInvalidate();
                // Portrait analysis comes last because it blocks behind a loading dialog; onReset
                // is then posted so the listener hears it on the view's thread.
                if (templateInfo != null && templateInfo.templateType == 1) {
                    analyzePortrait();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (panelStatusListener != null) {
                            panelStatusListener.onReset();
                        }
                    }
                });
            }
        }, "bitmap template init");
    }

    @Override
    protected boolean onPointerDown(@NonNull MotionEvent event) {
        String desc = "event.pointCount = " + event.getPointerCount() + "---x1 = " + event.getX(0) + ",y1 = " + event.getY(0) + "---x2 = " + event.getX(1) + ",y2 = " + event.getX(1);

        // When a second finger lands, pivotX keeps the finger spacing that onTouchMove divides by
        // to get each pinch ratio; if a sticker or handle was grabbed, the event goes to the
        // sticker layer instead.
        if (event.getPointerCount() == 2) {
            GestureUtils.midpoint(event);
            pivotX = GestureUtils.spacing(event);
            if (templateLayer != null && (panelCallback != null || itemListener != null)) {
                return templateLayer.onPointerDown(event);
            }
        }
        return true;
    }

    @Override
    protected boolean onPointerUp(@NonNull MotionEvent event) {
        String desc = "event.pointCount = " + event.getPointerCount() + "---x1 = " + event.getX(0) + ",y1 = " + event.getY(0) + "---x2 = " + event.getX(1) + ",y2 = " + event.getX(1);
        // Forwarded only while two pointers are down and a sticker or handle was grabbed.
        if (event.getPointerCount() == 2 && templateLayer != null && (panelCallback != null || itemListener != null)) {
            return templateLayer.onActionUp(event);
        }
        return true;
    }

    @Nullable
    public Bitmap getSaveBitmap() {
        // Returns null until loading has finished. The layers are drawn without templateMatrix, so
        // the result has the full template size rather than the view size and belongs to the
        // caller.
        if (!touchEnabled) return null;
        Bitmap resBitmap = Bitmap.createBitmap(maxSize, defaultSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resBitmap);
        if (drawFilter != null) {
            canvas.setDrawFilter(drawFilter);
        }
        drawLayers(canvas, true);
        return resBitmap;
    }

    @Override
    public float getScaleRatio() {
        // The fit zoom from the last onMeasure.
        return minZoom;
    }

    @Override
    protected Bitmap getSrcBitmap() {
        // Fetched again on every call from the shared filter session and may be null; this view
        // never recycles it.
        FilterSession filterSession = BuilderCache.getInstance().getDrawView();
        if (filterSession!=null) {
            return filterSession.getResultBitmap();
        }
        else{
            return null;
        }
    }

    @Override
    protected String getSrcBitmapPath() {
        return BuilderCache.getInstance().getImagePath();
    }

    @Override
    public Matrix getSrcMatrix() {
        return srcMatrix;
    }

    @Override
    public Matrix getTemplateMatrix() {
        return templateMatrix;
    }

    @Override
    protected boolean onTouchDown(@NonNull MotionEvent event) {
        // 先找到对应的图层
        lastX = event.getX();
        lastY = event.getY();
        if (templateLayer != null) {
            // Cleared on every press so a handle from an earlier gesture cannot capture this one.
            panelCallback = null;
            if (itemListener != null) {
                panelCallback = templateLayer.pressHandleAt(lastX, lastY);
                if (panelCallback != null) {
                    return templateLayer.onActionDown(event);
                }
            }
            itemListener = templateLayer.findStickerAtPoint(lastX, lastY);

            if (itemListener != null) {
                return templateLayer.onActionDown(event);
            }

            templateLayer.clearSelection();
        }
        touchMode = 0;
        String desc = "event.pointCount = " + event.getPointerCount() + "---x = " + event.getX() + ",y = " + event
                .getY();
        return true;
    }

    @Override
    protected boolean onTouchMove(MotionEvent event) {
        String desc = "event.pointCount = " + event.getPointerCount() + "---x = " + event.getX() + ",y = " + event
                .getY();
        // A grabbed sticker or handle takes every move.
        if (templateLayer != null && (panelCallback != null || itemListener != null)) {
            return templateLayer.onActionMove(event);
        }
        if (event.getPointerCount() > 1) {
            touchMode = 2;
            PointF midPoint = GestureUtils.midpoint(event);
            float newSpacing = GestureUtils.spacing(event);
            // The ratio of the current finger spacing to the previous one. Growing is always
            // allowed; shrinking only while scaleY times the ratio stays at or above scaleX. E.g.
            // scaleX 1.0, scaleY 1.1: ratio 0.95 gives 1.045 and is applied, ratio 0.9 gives 0.99
            // and is skipped.
            float newScalePivot = newSpacing / pivotX;
            if (newScalePivot >= 1f || (newScalePivot <= 1f && scaleX <= scaleY * newScalePivot)) {
                zoomSrc(midPoint, newScalePivot);
            }
            // Updated even when the zoom was skipped, so the next ratio is measured from the
            // current spacing.
            pivotX = newSpacing;
        } else {
            // On the first drag move after a pinch or a press, the anchor is reset so the image
            // does not jump by the gap.
            if (touchMode != 1) {
                touchMode = 1;
                lastX = event.getX();
                lastY = event.getY();
            }
            dragSrc(event);
        }
        return true;
    }

    @Override
    protected boolean onTouchUp(MotionEvent event) {
        String desc = "event.pointCount = " + event.getPointerCount() + "---x = " + event.getX() + ",y = " + event
                .getY();
        boolean result;
        if (templateLayer != null && (panelCallback != null || itemListener != null)) {
            result = templateLayer.onHandleClick(event);
        } else {
            touchMode = 0;
            result = true;
        }
        // 恢复绘制, 重绘制
        setShowMask(false);
        invalidate();
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!touchEnabled) return;
        canvas.save();
        // Layers are drawn in template units scaled to the view; the grid is drawn after restore,
        // in plain view pixels.
        canvas.concat(getTemplateMatrix());
        canvas.setDrawFilter(drawFilter);
        drawLayers(canvas, false);
        canvas.restore();
        if (showMask && borderPaint != null) {
            drawBorder(canvas, borderPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // viewScale is the template's height over width. If it exceeds the available box's ratio
        // the height is filled, otherwise the width. E.g. template 1000x1500 (1.5) in a 1080x1400
        // box (about 1.296): viewHeight 1400, minZoom 1400/1500 ≈ 0.933, viewWidth 1400/1.5 = 933.
        viewScale = defaultSize / (maxSize * 1f);
        viewAspect = panelRect.height() / (panelRect.width() * 1f);
        if (viewScale > heightSize / (widthSize * 1f)) { // 空余宽度
            viewHeight = heightSize;
            minZoom = heightSize / (defaultSize * 1f);
            viewWidth = (int) (heightSize / (viewScale * 1f));
        } else { // 空余高度
            viewWidth = widthSize;
            minZoom = widthSize / (maxSize * 1f);
            viewHeight = (int) (widthSize * viewScale);
        }
        // The template matrix becomes a uniform scale by the new fit zoom, which is how stickers
        // and layers follow the view size.
        if (getTemplateMatrix() != null) {
            getTemplateMatrix().reset();
            getTemplateMatrix().postScale(minZoom, minZoom);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }


    public void setOnDrawPanelStatusListener(PanelListener panelStatusListener) {
        this.panelStatusListener = panelStatusListener;
    }

    public void setShowMask(boolean show) {
        // Grid and stickers are shown in turn, never together.
        showMask = show;
        if (templateLayer != null) {
            templateLayer.setVisible(!show);
        }
    }

    /*
     * 添加一个人像item
     * */
    public void addPortraitItem(Bitmap bitmap) {
        // bitmap must not be null. The longer side of the cut-out gets half the panel's matching
        // side and the other side keeps the aspect, using integer division; the item is centred in
        // the panel. E.g. panel 800x1000 at 0,0 and cut-out 600x900: height 500, width 333, x 233,
        // y 250.
        if (templateLayer != null) {
            StickerInfo info = new StickerInfo();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapHeight > bitmapWidth) {
                info.height = panelRect.height() / 2;
                info.width = info.height * bitmapWidth / bitmapHeight;
            } else {
                info.width = panelRect.width() / 2;
                info.height = info.width * bitmapHeight / bitmapWidth;
            }
            info.x = panelRect.left + (panelRect.width() - info.width) / 2;
            info.y = panelRect.top + (panelRect.height() - info.height) / 2;
            info.angle = 0;
            StickerView item = new StickerView(info);
            item.setBorderIndex(1);
            item.setTargetMatrix(getTemplateMatrix());
            item.setBitmap(bitmap);
            templateLayer.addAndSelectItem(item); // 手动选中耽搁item
        }
    }

    /*
     * 新增一个贴纸，普通模板最多25个，其他最多26个
     * */
    public void addImageItem(StickerInfo info) {
        // The limit is 25 stickers for templateType 0 and 26 for other types; reaching it notifies
        // the listener and adds nothing.
        if (templateLayer == null || templateInfo == null) return;
        int itemLimit = templateInfo.templateType == 0 ? 25 : 26;
        if (templateLayer.getStickerCount() >= itemLimit) {
            notifyItemLimit();
            return;
        }
        StickerInfo fitInfo = copyAndFitItem(info); // 避免修改缓存中的数据信息
        DrawItem item = new StickerView(fitInfo);
        item.setTargetMatrix(getTemplateMatrix());
        String path = TemplateFileCache.getInstance().getStickerPath(info);
        // When the sticker file is absent, the listener is asked for more items and nothing is
        // added; a failed decode also adds nothing, without notice.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            requestMoreItems();
            return;
        }
        Bitmap bitmap = ImageUtils.decodeFileSampledToSize(path, fitInfo.width, fitInfo.height);
        if (bitmap != null) {
            item.setBitmap(bitmap);
            templateLayer.addAndSelectItem(item);
        }
    }

    /*
     * 加载边框
     * */
    private void loadImageItems() {
        // Runs on the loader thread. Null parts and parts whose bitmap fails to decode are
        // skipped.
        if (overLayer == null || underLayer == null || templateInfo == null) return;
        BorderInfo borderInfo = templateInfo.border;
        if (borderInfo == null || borderInfo.parts == null) return;
        for (BorderPart part : borderInfo.parts) {
            if (part != null) {
                DrawItem item = new ImageLayer(part);
                String path = TemplateFileCache.getInstance().getPartPath(borderInfo.borderId, part);
                Bitmap bitmap = ImageUtils.decodeFileSampledToSize(path, part.width, part.height);
                if (bitmap != null) {
                    item.setBitmap(bitmap);
                    // Part index picks the layer: negative below the stickers, zero or positive
                    // above.
                    if (part.index < 0) {
                        underLayer.addItem(item);
                    } else {
                        overLayer.addItem(item);
                    }
                }
            }
        }

    }

    /**
     * Works on a copy so the cached StickerInfo is left unchanged. If either side reaches half of
     * the template, both are scaled by the smaller factor that brings them to half. E.g. template
     * 1000x1000 and sticker 800x400: factors 0.625 and 1.25, so 500x250.
     */
    private StickerInfo copyAndFitItem(StickerInfo info) {
        StickerInfo worker;
        worker = new StickerInfo();
        worker.style = info.style;
        worker.id = info.id;
        worker.width = info.width;
        worker.height = info.height;
        if (info.width >= maxSize / 2 || info.height >= defaultSize / 2) {
            float scaleX = maxSize / (info.width * 2.0f);
            float scaleY = defaultSize / (info.height * 2.0f);
            if (scaleX < scaleY) {
                worker.width = (int) (info.width * scaleX);
                worker.height = (int) (info.height * scaleX);
            } else {
                worker.width = (int) (info.width * scaleY);
                worker.height = (int) (info.height * scaleY);
            }
        }
        worker.angle = info.angle;
        // Random placement from a tenth of the template up to where the sticker would reach the
        // far edge; e.g. maxSize 1000 and width 500 give x from 100 up to 500.
        worker.x = (int) (Math.random() * (maxSize - worker.width - maxSize / 10F) + maxSize / 10F);
        worker.y = (int) (Math.random() * (defaultSize - worker.height - defaultSize / 10F) + defaultSize / 10F);
        return worker;
    }

    /**
     * Template stickers keep their stored size and position: no copy, no fitting, no limit check
     * and no selection. Those whose bitmap fails to decode are skipped.
     */
    private void loadTemplateItems() {
        if (templateLayer == null || templateInfo == null) return;
        List<StickerInfo> items = templateInfo.stickers;
        if (items == null) return;
        for (StickerInfo info : items) {
            if (info != null) {
                DrawItem item = new StickerView(info);
                String path = TemplateFileCache.getInstance().getStickerPath(info);
                Bitmap bitmap = ImageUtils.decodeFileSampledToSize(path, info.width, info.height);
                item.setTargetMatrix(getTemplateMatrix());
                if (bitmap != null) {
                    item.setBitmap(bitmap);
                    templateLayer.addItem(item);
                }
            }
        }
    }

    public void onAddItemClick() {
        // In original-image mode the output size is taken again from the current source bitmap, so
        // the cached shaders are dropped and a new layout is requested; touchEnabled false makes
        // onDraw, getSaveBitmap and item selection ignore the panel until it is set true again.
        if (templateInfo.templateId == -1) { // 原图模式，缩放原图
            setTemplate(templateInfo);
            needsRedraw = true;
            touchEnabled = false;
            maskShader = null;
            topLineShader = null;
            bottomLineShader = null;
            bottomEdgeShader = null;
            leftEdgeShader = null;
            leftLineShader = null;
            rightLineShader = null;
            rightEdgeShader = null;
            requestLayout();
        } else {
            // Template mode keeps the size and only fits the source bitmap again before a redraw.
            fitBitmap();
            invalidate();
        }
    }

    public void resetTemplate(TemplateInfo info) {
        // The result of setTemplate is ignored here. Layers are emptied but kept, and the shaders
        // and touch are reset as in onAddItemClick before a new layout.
        setTemplate(info);
        pauseLayers();
        needsRedraw = true;
        touchEnabled = false;
        maskShader = null;
        topLineShader = null;
        bottomLineShader = null;
        bottomEdgeShader = null;
        leftEdgeShader = null;
        leftLineShader = null;
        rightLineShader = null;
        rightEdgeShader = null;
        requestLayout();
    }
}
