/*
 * Loads the source bitmap for one list position. For ORIG it shows that bitmap as is; otherwise it
 * hands it to the activity's beauty processor with a one-element filter ID array. Results reach
 * the UI thread through ShowBitmapRunnable or ImageLoadCallback. filterType is fixed at
 * construction so those callbacks can compare it with the activity's selection when they run.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.lang.ref.SoftReference;

class PhotoShareAndProcessActivity$LoadImageRunnable implements Runnable {

    final PhotoShareAndProcessActivity activity;
    final int filterType;
    final int position;

    PhotoShareAndProcessActivity$LoadImageRunnable(PhotoShareAndProcessActivity activity, int position, int filterType)
    {
        this.activity = activity;
        this.position = position;
        this.filterType = filterType;
    }

    public final void run()
    {
        Bitmap sourceBitmap = activity.getSourceBitmap(position, true);
        if (filterType == FilterFactory.ORIG)
        {
            SoftReference softReference = new SoftReference(sourceBitmap);
            activity.runOnUiThread(new PhotoShareAndProcessActivity$LoadImageRunnable$ShowBitmapRunnable(this, softReference));
            return;
        } else
        {
            activity.beautyProcessor.process(sourceBitmap, (AbsImageInfo)activity.images.get(position), new int[] {
                filterType
            }, new PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback(this));
            return;
        }
    }

}
