/*
 * Keeps a pixelated copy of the editor's source image and shows it only where the user has drawn
 * mosaic strokes. init builds that copy through createBlurredBitmap and sets up a reusable Canvas.
 * refresh calls drawMosaic, which paints every unlocked stroke onto maskBitmap and copies the
 * pixelated image into mosaicBitmap. It then keeps mosaicBitmap's pixels only where the mask is
 * opaque. draw paints the result onto the view's canvas. addItem and onTrigger report each change
 * to drawManView's undo and pending-action lists, so init must run before strokes produce any
 * output.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.gallerymanager.drawman.stack.ActionListener;
import com.tencent.gallerymanager.drawman.stack.DrawStack;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.element.MosaicBrush;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;

import java.util.ArrayList;

public class MosaicLayer extends DrawStack implements ActionListener {

    /**
     * Host view: supplies the source bitmap and receives the undo and pending-action calls;
     * release sets it to null, so no method that uses it may run after release.
     */
    private DrawManView drawManView;

    /**
     * Only its size matters here: while width or height is 0, createBlurredBitmap returns null and
     * nothing gets drawn.
     */
    protected Rect clipRect;
    /**
     * Raw 40 until init replaces it with the converted value; setStrokeWidth converts too, so
     * getStrokeWidth returns the converted number.
     */
    private int strokeWidth = 40;
    /**
     * Holds the pixelated copy produced by createBlurredBitmap, not the original image.
     */
    private Bitmap sourceBitmap;
    private Bitmap mosaicBitmap;
    /**
     * Stroke coverage is drawn here; only its alpha matters when it is composited in drawMosaic.
     */
    private Bitmap maskBitmap;
    /**
     * One Canvas is retargeted with setBitmap, first to the mask and then to mosaicBitmap, on
     * every drawMosaic call.
     */
    private Canvas canvas;


    public MosaicLayer(DrawManView drawManView, Rect clipRect) {
        this.drawManView = drawManView;
        this.clipRect = clipRect;
    }


    private Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Returns null when the clip is still empty, when the source is null or recycled, or when
     * ImageUtils.mosaicBitmap throws IllegalStateException; callers treat null as "keep what you
     * have".
     */
    private Bitmap createBlurredBitmap(Bitmap srcBitmap) { // 返回null图片没加载出来位置异常

        Bitmap bmp = null;
        if (clipRect.height() > 0 && clipRect.width() > 0) { // clip未初始化时宽高为0
            if (srcBitmap == null) {
                return null;
            }
            if (srcBitmap.isRecycled()) {
                return null;
            }
            try {
                // Pixelates the whole source at full size, using 7 passed through dpToPxNoActivity
                // as the cell size argument.
                bmp = ImageUtils.mosaicBitmap(srcBitmap, srcBitmap.getWidth(), srcBitmap.getHeight(), GalleryActionUtils.dpToPxNoActivity(7.0F));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Moves the newest path from items to cachedItems and redraws without it, then hands this
     * layer to drawManView as a pending action and signals the edit is finished; an empty list
     * does nothing.
     */
    @Override
    public void onTrigger() {
        if (items != null && items.size() != 0) {
            DrawPath cache = items.remove(items.size() - 1);
            cachedItems.add(cache);
            refresh();
            drawManView.addPendingAction(MosaicLayer.this);
            drawManView.onEditDone();
        }
    }

    /**
     * Only a path the superclass actually accepts is pushed onto drawManView's undo list, and
     * doing so clears the pending actions that onTrigger queued.
     */
    @Override
    public boolean addItem(DrawPath path) {
        if (super.addItem(path)) {
            drawManView.pushUndoAction(MosaicLayer.this);
            drawManView.clearPendingActions();
            return true;
        }
        return false;
    }

    /**
     * 获取当前图层所有的每个动作记录
     */
    @Override
    public ArrayList<DrawPath> getItems() {
        return items;
    }

    /**
     * Recycles each of the three bitmaps that still exists and drops every reference, so the layer
     * cannot draw again afterwards.
     */
    @Override
    public void release() {
        super.release();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap.recycle();
            mosaicBitmap = null;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        drawManView = null;
        canvas = null;
        clipRect = null;
    }

    @Override
    public void refresh() {
        drawMosaic(items);
    }

    /**
     * Only ShapeType.mosaic is accepted; every other shape type belongs to another layer.
     */
    @Override
    public boolean isAccepted(ShapeType type) {
        if (type == ShapeType.mosaic) {
            return true;
        } else {
            return false;
        }
    }


    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * If the host has no source bitmap yet, sourceBitmap stays null and drawMosaic returns early
     * until updateBitmaps supplies one.
     */
    public void init() {
        if (drawManView != null && drawManView.getSrcBitmap() != null) {
            sourceBitmap = createBlurredBitmap(drawManView.getSrcBitmap());
        }
        canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        strokeWidth = GalleryActionUtils.dpToPxNoActivity(40.0F);
    }

    /**
     * Paints whatever the last drawMosaic produced at the canvas origin; before the first
     * drawMosaic there is nothing to paint.
     */
    public void draw(Canvas canvas, boolean showMosaic) {
        canvas.save();
        if (mosaicBitmap != null) {
            canvas.drawBitmap(mosaicBitmap, 0, 0, null);
        }
        canvas.restore();
    }

    /**
     * The old pixelated copy is replaced only when a new one could be built. Mosaic and mask
     * bitmaps are recreated at the new size only if they already existed; otherwise drawMosaic
     * creates them lazily.
     */
    public void updateBitmaps() {
        if (drawManView == null) {
            return;
        }
        Bitmap sb = createBlurredBitmap(drawManView.getSrcBitmap());
        if (sb != null) {
            if (sourceBitmap != null) {
                if (!sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }
                sourceBitmap = null;
            }
            sourceBitmap = sb;
            if (mosaicBitmap != null) {
                if (!mosaicBitmap.isRecycled()) {
                    mosaicBitmap.recycle();
                }
                mosaicBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config
                        .ARGB_8888);
            }
            if (maskBitmap != null) {
                if (!maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                }
                maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config
                        .ARGB_8888);
            }
        }
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    /**
     * Takes a value in the same unit as the 40 used in init and stores its converted pixel value.
     */
    public void setStrokeWidth(int newWidth) {
        strokeWidth = GalleryActionUtils.dpToPxNoActivity(newWidth);
    }

    /**
     * 把当前手势对应的路径画出来
     */
    protected void drawMosaic(ArrayList<DrawPath> drawPathItems) {
        // Without a pixelated source, nothing is drawn and the previous mosaicBitmap remains.
        Bitmap sourceBitmap = getSourceBitmap();
        if (sourceBitmap == null) {
            return;
        }

        // Both buffers are sized from the host's current source bitmap, not from sourceBitmap.
        if (mosaicBitmap == null) {  // 第一次最终效果图
            mosaicBitmap = Bitmap.createBitmap(drawManView.getSrcBitmap().getWidth(), drawManView.getSrcBitmap()
                    .getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(drawManView.getSrcBitmap().getWidth(), drawManView.getSrcBitmap()
                    .getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (canvas == null || maskBitmap == null) {
            return;
        } else {
            // The mask is cleared first, so strokes removed by onTrigger disappear on this redraw.
            canvas.setBitmap(maskBitmap);
            clearCanvas(canvas);
            Paint mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (drawPathItems != null && drawPathItems.size() > 0) {
                mosaicPaint.setStyle(Paint.Style.STROKE);
                mosaicPaint.setAntiAlias(true);
                mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
                mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
                mosaicPaint.setPathEffect(new CornerPathEffect(10));
                mosaicPaint.setColor(0xFF0000FF);
                // Every item must be a MosaicBrush or the cast throws; locked brushes and brushes
                // without a path leave no mark on the mask.
                for (DrawPath dpi : drawPathItems) {
                    MosaicBrush temp = (MosaicBrush) dpi;
                    if (temp.locked == false) {
                        mosaicPaint.setStrokeWidth(temp.getStrokeWidth());
                        if (dpi.getPath() != null) {
                            canvas.drawPath(dpi.getPath(), mosaicPaint);
                        }
                    }
                }
            }
            // The full pixelated image is first drawn into mosaicBitmap and then trimmed by the
            // mask below.
            canvas.setBitmap(mosaicBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawBitmap(getSourceBitmap(), 0, 0, null);

            // 画图完毕之后 需要最加一次此句代码 清除xfermode, 以免推入画笔报废
            mosaicPaint.reset();
            mosaicPaint.setAntiAlias(true);
            // DST_IN keeps each destination pixel scaled by the mask's alpha; with a brush width
            // of 120, pixels within 60 of a path stay fully pixelated and all others become
            // transparent.
            mosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, mosaicPaint);
            mosaicPaint.setXfermode(null);
            canvas.save();
        }
    }

}
