/*
 * Applies loaded bitmaps for a text bedeck item on the UI thread, in the same way as
 * ExtendBedeckApplyRunnable but with editable text. A new RegionTextElement also takes the
 * effect's four paddings and sends its edit events to the activity. It falls back to the effect's
 * default text lines, joins the draw view, and is then released. A retained path for the same
 * index and type is unlocked, released and reselected.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextElement;
import com.tencent.gallerymanager.ui.main.drawman.element.RegionTextElement;

import java.util.ArrayList;

class ExtendTextBedeckApplyRunnable implements Runnable {
    final ExtendTextBedeckCallback callback;
    final ArrayList bitmaps;

    ExtendTextBedeckApplyRunnable(ExtendTextBedeckCallback callback, ArrayList bitmaps) {
        this.callback = callback;
        this.bitmaps = bitmaps;
    }

    @Override
    public void run() {
        DrawPath retainedPath = callback.activity.drawManView.findPath(callback.item.index, ShapeType.ex_extend_text_bedeck);
        if (retainedPath == null) {
            RegionTextElement sticker = new RegionTextElement(callback.activity.activity, callback.activity.drawManView, callback.item.index,
                    callback.borderProtect, ShapeType.ex_extend_text_bedeck, callback.activity.maskView.getCenterRect().width(),
                    callback.item.item.toGravity(), callback.item.item.scale, callback.activity.drawManView);

            // getPadding must return at least four values, used in order as the four setPaddings
            // arguments.
            int[] paddings = callback.item.item.getPadding();
            sticker.setPaddings(paddings[0], paddings[1], paddings[2], paddings[3]);
            sticker.setEditListener(callback.activity);
            callback.activity.currentDrawPath = sticker;
            sticker.addBitmaps(this.bitmaps);
            // Default text lines are applied only after addBitmaps, and only when hasNonEmptyText
            // is false.
            if (!sticker.hasNonEmptyText()) {
                sticker.setTextLines(callback.item.item.getDefaultTextList());
            }
            callback.activity.drawManView.onPathAdded(sticker);
            sticker.release();
        } else if (retainedPath instanceof TextElement) {
            callback.activity.currentDrawPath = (TextElement) retainedPath;
            ((TextElement) retainedPath).locked = false;
            ((TextElement) retainedPath).release();
            callback.activity.drawManView.onTypeSelected(ShapeType.ex_extend_text_bedeck);
        }
        // When a retained path is not a TextElement, currentDrawPath, and so the played path,
        // stays unchanged.
        callback.activity.drawManView.setCurrentPlayPath(callback.activity.currentDrawPath);
    }
}
