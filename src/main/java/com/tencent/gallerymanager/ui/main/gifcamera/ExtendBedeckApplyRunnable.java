/*
 * Runs on the UI thread after an extended bedeck's bitmaps load and applies them for the item held
 * by its ExtendBedeckCallback. A path the draw view already has for the item's index and type is
 * unlocked, released and selected again. Otherwise a new RegionTextElement, built with the item's
 * gravity and scale, receives the bitmaps and the mask's center rect as bounds. Either way the
 * activity's currentDrawPath becomes the playing path.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextElement;
import com.tencent.gallerymanager.ui.main.drawman.element.RegionTextElement;

import java.util.ArrayList;

class ExtendBedeckApplyRunnable implements Runnable {
    final ExtendBedeckCallback callback;
    final ArrayList bitmaps;

    ExtendBedeckApplyRunnable(ExtendBedeckCallback callback, ArrayList bitmaps) {
        this.callback = callback;
        this.bitmaps = bitmaps;
    }

    @Override
    public void run() {
        DrawPath retainedPath = callback.activity.drawManView.findPath(callback.item.index, ShapeType.ex_extend_bedeck);
        if (retainedPath == null) {
            RegionTextElement sticker = new RegionTextElement(callback.activity.activity, callback.activity.drawManView, callback.item.index,
                    callback.borderProtect, ShapeType.ex_extend_bedeck, callback.activity.maskView.getCenterRect().width(),
                    callback.item.item.toGravity(), callback.item.item.scale, callback.activity.drawManView);
            callback.activity.currentDrawPath = sticker;
            sticker.addBitmaps(this.bitmaps);
            callback.activity.drawManView.onPathAdded(sticker);
            sticker.setBounds(callback.activity.maskView.getCenterRect());
        } else if (retainedPath instanceof TextElement) {
            callback.activity.currentDrawPath = (TextElement) retainedPath;
            ((TextElement) retainedPath).locked = false;
            ((TextElement) retainedPath).release();
            callback.activity.drawManView.onTypeSelected(ShapeType.ex_extend_bedeck);
        }
        // When a retained path is not a TextElement, currentDrawPath keeps its earlier value, and
        // that path is played.
        callback.activity.drawManView.setCurrentPlayPath(callback.activity.currentDrawPath);
    }
}
