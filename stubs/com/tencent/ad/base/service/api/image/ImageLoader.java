// Stand-in for the ad SDK's image loader (com.tencent.ad.base.service.api.image.ImageLoader): loads nothing.
package com.tencent.ad.base.service.api.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    ImageLoader load(Uri uri);
    ImageLoader resize(int width, int height);
    ImageLoader centerCrop();
    ImageLoader roundCorner();
    ImageLoader noFade();
    ImageLoader build();
    void into(ImageView imageView);

    ImageLoader NONE = new ImageLoader() {
        @Override public ImageLoader load(Uri uri) { return this; }
        @Override public ImageLoader resize(int width, int height) { return this; }
        @Override public ImageLoader centerCrop() { return this; }
        @Override public ImageLoader roundCorner() { return this; }
        @Override public ImageLoader noFade() { return this; }
        @Override public ImageLoader build() { return this; }
        @Override public void into(ImageView imageView) {}
    };
}
