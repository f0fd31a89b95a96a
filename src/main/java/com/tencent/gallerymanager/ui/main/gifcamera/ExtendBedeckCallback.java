/*
 * Receives the outcome of EffectCache.loadEffectBitmaps for an extended bedeck item and forwards
 * it to the UI thread: ExtendBedeckApplyRunnable on success, ExtendBedeckErrorRunnable on failure.
 * Both methods drop the result when the draw view is null or detached, or the activity is no
 * longer alive. The attachment check runs only on KitKat and later, where isAttachedToWindow
 * exists.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.graphics.Bitmap;
import android.os.Build;

import com.tencent.gallerymanager.model.DrawItemWrapper;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectCache;

import java.util.ArrayList;

/**
 * 加载扩展挂件效果位图的回调
 */
class ExtendBedeckCallback implements EffectCache.EffectBitmapCallback {
    final ExcitingGifMakerActivity activity;
    final DrawItemWrapper item;
    /**
     * Copied from the item's effect in onItemClick and passed on to the new RegionTextElement.
     */
    final boolean borderProtect;

    ExtendBedeckCallback(ExcitingGifMakerActivity activity, DrawItemWrapper item, boolean borderProtect) {
        this.activity = activity;
        this.item = item;
        this.borderProtect = borderProtect;
    }

    @Override
    public void onLoaded(final ArrayList<Bitmap> bitmaps) {
        if (activity.drawManView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !activity.drawManView.isAttachedToWindow()) {
                return;
            }
            if (!activity.isActivityAlive()) {
                return;
            }
            activity.runOnUiThread(new ExtendBedeckApplyRunnable(this, bitmaps));
        }
    }

    @Override
    public void onError() {
        if (activity.drawManView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !activity.drawManView.isAttachedToWindow()) {
                return;
            }
            if (!activity.isActivityAlive()) {
                return;
            }
            activity.runOnUiThread(new ExtendBedeckErrorRunnable(this));
        }
    }
}
