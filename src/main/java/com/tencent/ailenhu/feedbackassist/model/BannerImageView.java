/*
 * ImageView that also keeps the Bitmap it was built with, so savePictures can later write that
 * bitmap to a file.
 */
package com.tencent.ailenhu.feedbackassist.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class BannerImageView extends ImageView{
    public Bitmap bitmap;

    public BannerImageView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }
}
