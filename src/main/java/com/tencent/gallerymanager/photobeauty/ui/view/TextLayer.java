/*
 * Draws text, bubble, decoration, arrow, rectangle and dynamic-effect shapes onto a transparent
 * bitmap of its own, which draw then paints over the view. refresh clears that bitmap and asks
 * each visible, unlocked, non-mosaic item to draw itself. addItem and onTrigger keep drawManView's
 * undo and pending-action lists in step, in the same way as the mosaic layer. init or resetBitmap
 * must run before refresh, because the canvas is null until one of them creates it.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.tencent.gallerymanager.drawman.stack.ActionListener;
import com.tencent.gallerymanager.drawman.stack.DrawStack;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;

public class TextLayer extends DrawStack implements ActionListener {

    protected DrawManView drawManView;
    protected Canvas canvas;
    protected Bitmap bitmap;

    /**
     * Width and height go into the inherited fields and size the bitmap that init creates.
     */
    public TextLayer(DrawManView textPage, int width, int height) {
        this.width = width;
        this.height = height;
        this.drawManView = textPage;
    }

    /**
     * Moves the newest item into cachedItems, redraws, and registers this layer as a pending
     * action before telling the host the edit is done; with no items it does nothing.
     */
    @Override
    public void onTrigger() {
        if (items != null && items.size() != 0) {
            DrawPath cache = items.remove(items.size() - 1);
            cachedItems.add(cache);
            refresh();
            drawManView.addPendingAction(TextLayer.this);
            drawManView.onEditDone();
        }
    }

    /**
     * Only when the superclass accepts the path is this layer pushed as an undo action, which also
     * discards queued pending actions.
     */
    @Override
    public boolean addItem(DrawPath path) {
        if (super.addItem(path)) {
            drawManView.pushUndoAction(TextLayer.this);
            drawManView.clearPendingActions();
            return true;
        }
        return false;
    }


    /**
     * Drops the host reference and recycles the bitmap, so refresh and draw have nothing to work
     * with afterwards.
     */
    @Override
    public void release() {
        drawManView = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        canvas = null;
    }


    /**
     * Redraws every item from an empty canvas, so the bitmap always reflects exactly the current
     * item list.
     */
    @Override
    public void refresh() {
        clearCanvas(canvas);
        for (DrawPath dpi : getItems()) {
            if (!dpi.isHidden() && dpi.pathType != ShapeType.mosaic && dpi.locked == false) {
                dpi.draw(canvas);
            }
        }
    }

    /**
     * Returns true only for the listed text, bubble, decoration, arrow, rectangle and dynamic
     * shape types; mosaic and everything else go elsewhere.
     */
    @Override
    public boolean isAccepted(ShapeType type) {
        switch (type) {
            case ex_extend_text_bedeck:
            case ex_extend_bedeck:
            case ex_question:
            case ex_bubble_think:
            case ex_bubble_bomb:
            case ex_bubble_love:
            case ex_bubble_circle:
            case ex_text:
            case arrow:
            case rectangle:
            case text:
            case dynamic_horizontal_scroll:
            case dynamic_barrage:
            case dynamic_shake:
            case dynamic_one_by_one:
            case dynamic_zoom:
            case dynamic_blink:
            case dynamic_jump:
                return true;
            default:
                return false;
        }
    }

    /**
     * 初始化该图层， 不需要把背景图写到画布上。
     */
    public void init() {
        // Uses the constructor's width and height, not the source image size; resetBitmap switches
        // to the source size.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //bitmap够到底层画布
        canvas.setBitmap(bitmap);
    }


    /**
     * Skips drawing while the bitmap is missing or recycled, for example after release.
     */
    public void draw(Canvas canvas, boolean showMosaic) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }


    /**
     * 按原图尺寸重新生成图层bitmap和画布
     */
    public void resetBitmap() {
        // Recycles the old bitmap and creates a new one at the source image's size, but keeps the
        // item list; call refresh afterwards to repaint it.
        if (drawManView == null) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(drawManView.getSrcBitmap().getWidth(), drawManView.getSrcBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);

        canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //bitmap够到底层画布
        canvas.setBitmap(bitmap);
    }


}
