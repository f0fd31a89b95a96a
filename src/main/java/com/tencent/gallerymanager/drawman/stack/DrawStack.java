/*
 * Abstract PanelState that keeps an ordered list of DrawPath items, leaving subclasses to decide
 * which ShapeType values they take and how to redraw. addItem and removeItem filter through
 * isAccepted and then call refresh. clearCanvas lets subclasses wipe a canvas to transparent
 * before redrawing.
 */
package com.tencent.gallerymanager.drawman.stack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.tencent.gallerymanager.business.phototemplate.base.PanelState;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;

import java.util.ArrayList;

public abstract class DrawStack extends PanelState {

    protected ArrayList<DrawPath> items = new ArrayList<>(3);
    /**
     * Emptied on every successful addItem; removeItem leaves it untouched.
     */
    protected ArrayList<DrawPath> cachedItems = new ArrayList<>(3);
    Paint paint = null;

    public abstract boolean isAccepted(ShapeType type);

    /**
     * Returns false for a null item or a rejected type, and in that case refresh is not called.
     */
    public boolean addItem(DrawPath item) {
        boolean result = false;
        if (item != null && isAccepted(item.getPathType())) {
            items.add(item);
            cachedItems.clear();
            refresh();
            result = true;
        }
        return result;
    }

    protected void clearCanvas(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
        }
        // CLEAR wipes every pixel to transparent. The mode is then reset to SRC so that later
        // draws with this Paint behave normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public ArrayList<DrawPath> getItems() {
        return items;
    }

    public abstract void refresh();

    public void release() {
        // Each list is set to null only if it held items, so getItems may return null after
        // release.
        if (items != null && items.size() != 0) {
            items.clear();
            items = null;
        }
        if (cachedItems != null && cachedItems.size() != 0) {
            cachedItems.clear();
            cachedItems = null;
        }
    }

    /**
     * True means the type was accepted, even when the item was not in the list; refresh still
     * runs.
     */
    public boolean removeItem(DrawPath item) {
        boolean result = false;
        if (item != null && isAccepted(item.getPathType())) {
            items.remove(item);
            refresh();
            result = true;
        }
        return result;
    }
}
