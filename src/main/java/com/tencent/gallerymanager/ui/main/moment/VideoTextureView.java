package com.tencent.gallerymanager.ui.main.moment;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gallerymanager.ui.main.moment.view.GLTextureView;

/**
 * The moment player's GL view, sized to the video area the player computes (adaptVideoSize).
 */
public class VideoTextureView extends GLTextureView {
    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the view at width x height from now on. */
    public void adaptVideoSize(int width, int height) {
        if (width == videoWidth && height == videoHeight) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
