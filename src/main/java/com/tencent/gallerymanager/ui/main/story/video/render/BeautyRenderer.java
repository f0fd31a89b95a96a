package com.tencent.gallerymanager.ui.main.story.video.render;

import android.graphics.Bitmap;

/**
 * Skin smoothing of a picture, a GPU pass. No GL renderer runs in this build, so beautify refuses
 * and callers keep the picture as it is.
 */
public class BeautyRenderer {

    public static Bitmap beautify(Bitmap bitmap) {
        throw new UnsupportedOperationException("beauty renderer needs a GL context");
    }
}
