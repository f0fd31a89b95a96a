/*
 * Receives the drawable Glide loads for a timeline ad and decides how the card shows it. Landscape
 * bitmaps narrower than 640 pixels go to the compact top ad, and wider ones go to the full-width
 * image ad. Portrait or square bitmaps are only reported as shown.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

class ImageLoadTarget extends SimpleTarget<Drawable> {

    final LoadImageTask task;

    ImageLoadTarget(LoadImageTask task) {
        this.task = task;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        // A result that is not a BitmapDrawable is dropped with no display and no report.
        if (resource instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) resource;
            int w = drawable.getBitmap().getWidth();
            int h = drawable.getBitmap().getHeight();
            // For example, 800x400 passes this test, while 400x800 or 500x500 falls to the else
            // branch.
            if (w > 0 && h > 0 && w > h) {
                ReportFacade.addItem(82646);

                if (w < 640) {
                    task.callback.card.showTopAd(task.slot, task.model);
                } else {
                    task.callback.card.showImageAd(resource, task.slot, task.model);
                }
            } else {
                task.callback.card.adManager.reportShow(task.slot, task.model);
            }
        }

    }
}
