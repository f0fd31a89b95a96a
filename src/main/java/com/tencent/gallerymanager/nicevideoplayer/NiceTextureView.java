package com.tencent.gallerymanager.nicevideoplayer;

import android.content.Context;
import android.view.TextureView;

/**
 * A TextureView that keeps the video's aspect ratio inside the space it is given.
 */
public class NiceTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public NiceTextureView(Context context) {
        super(context);
    }

    /** Remembers the video size and measures again when it changed. */
    public void adaptVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Fit inside: the side that would overflow is shrunk to keep the ratio.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
