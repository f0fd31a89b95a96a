package com.tencent.qqpimsecure.pushcore.api.proxy;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Host image loading for push views.
 */
public interface IImageLoader {
    Bitmap get(String url, int width, int height);

    void load(String url, ImageView imageView);
}
