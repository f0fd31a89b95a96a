/*
 * Renders one content item of a moment by handing it to one of three drawables, chosen by the
 * item's type: a filter from FilterFactory for type 0, a ScreenFilterDrawable for type 6 and an
 * ImageDrawable for type 7. setContent stores the item and builds the drawable for its type.
 * setConfig and seekTo then forward to whichever drawables exist, while drawFrame and isFrameReady
 * use only the one that matches the current type. release frees all three drawables, so setContent
 * has to run again before anything renders.
 */
package com.tencent.gallerymanager.ui.main.moment.layer;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.drawable.ScreenFilterDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.ImageDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable;
import com.tencent.gallerymanager.ui.main.moment.model.AnimationItem;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Content layer of a moment: type 0 renders through the beauty filter,
 * type 6 through the image layer and type 7 through the video layer.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MomentContentLayer implements MomentDrawable {
    /**
     * Set by setPosition; the type 0 path passes it to the filter's draw in place of the frame
     * index that drawFrame receives.
     */
    public int renderIndex;

    /**
     * The current item; while it is null, drawFrame does nothing and isFrameReady returns false.
     */
    private AnimationItem momentParams;
    private ImageDrawable videoLayer;
    private ScreenFilterDrawable imageLayer;
    private ImageFilter beautyFilter;


    /**
     * Each drawable is nulled after it is freed, so a second call does nothing.
     */
    @Override
    public void release() {
        if (imageLayer != null) {
            imageLayer.release();
            imageLayer = null;
        }

        if (videoLayer != null) {
            videoLayer.release();
            videoLayer = null;
        }

        if (beautyFilter != null) {
            beautyFilter.destroy();
            beautyFilter = null;
        }
    }

    /**
     * The type 0 filter gets no config, only init(). A filter that setContent builds after this
     * call is not initialised here until setConfig runs again.
     */
    @Override
    public void setConfig(MomentRenderState config) {
        if (imageLayer != null)
            imageLayer.setConfig(config);

        if (videoLayer != null)
            videoLayer.setConfig(config);

        if (beautyFilter != null)
            beautyFilter.init();
    }

    @Override
    public void drawFrame(int index, TextureFrameBuffer output, boolean updateTexture) {

        if (momentParams == null) {
            return;
        }

        switch (momentParams.type) {
            case 6:
                if (imageLayer != null)
                    imageLayer.drawFrame2(index, output, false);
                break;
            case 0:
                if (beautyFilter != null) {
                    // The viewport and both filter sizes are taken from the output on every frame,
                    // so a change of output size between frames reaches the filter.
                    GLES20.glViewport(0, 0, output.spec.width, output.spec.height);

                    beautyFilter.onOutputSizeChanged(output.spec.width, output.spec.height);
                    beautyFilter.setInputSize(output.spec.width, output.spec.height);
                    beautyFilter.draw(renderIndex, output);
                }
                break;
            case 7:
                if (videoLayer != null)
                    videoLayer.drawFrame2(index, output, false);
                break;
        }
    }

    /**
     * Type 0 counts as ready as soon as its filter exists. Types 6 and 7 ask their drawable, and
     * an unknown type or a missing drawable gives false.
     */
    public boolean isFrameReady(int index) {

        if (momentParams == null) {
            return false;
        }

        switch (momentParams.type) {
            case 6:
                if (imageLayer != null)
                    return imageLayer.isReady(index);
                break;
            case 0:
                if (beautyFilter != null)
                    return true;
                break;
            case 7:
                if (videoLayer != null)
                    return videoLayer.isReady(index);
                break;
        }
        return false;
    }

    /**
     * The type 0 filter has no seek; its frame comes only from renderIndex, set through
     * setPosition.
     */
    @Override
    public void seekTo(int index) {
        if (imageLayer != null)
            imageLayer.seekTo(index);

        if (videoLayer != null)
            videoLayer.seekTo(index);
    }

    /**
     * The same value also becomes the intensity of the type 6 drawable.
     */
    public void setPosition(int position) {
        renderIndex = position;
        if (imageLayer != null) {
            imageLayer.setIntensity(position);
        }
    }

    public void setContent(AnimationItem content, int source) {

        // Layers of other types built by an earlier call are neither released nor cleared here;
        // a layer of the same type is released before it is replaced. drawFrame and
        // isFrameReady use only the layer that matches the new type.
        momentParams = content;

        if (momentParams == null) {
            return;
        }

        switch (momentParams.type) {
            case 6:
                if (imageLayer != null)
                    imageLayer.release();
                // A source of 1 reads momentParams.path; any other source reads videoPath.
                imageLayer = new ScreenFilterDrawable(source == 1 ? momentParams.path : momentParams.videoPath);
                imageLayer.setLooping(momentParams.loop);
                // A looping item gets Integer.MAX_VALUE >> 1 (1073741823) as its end. Otherwise
                // the end is the duration in microseconds divided by 33000 and rounded, e.g.
                // 5000000 µs / 33000 = 151.5, which rounds to 152.
                imageLayer.setTimeRange(momentParams.startFrame, momentParams.loop ? Integer.MAX_VALUE >> 1
                        : Math.round(imageLayer.getDurationUs() / 33000.0f));
                break;
            case 0:
                if (beautyFilter != null)
                    beautyFilter.destroy();
                // The filter is chosen by the item's index and built with the application context.
                beautyFilter = FilterFactory.createFilter(momentParams.index, AppContextHolder.appContext);
                break;
            case 7:
                if (videoLayer != null)
                    videoLayer.release();
                // Same path choice and end-of-range rule as the type 6 branch.
                videoLayer = new ImageDrawable(source == 1 ? momentParams.path : momentParams.videoPath, null);
                videoLayer.setLooping(momentParams.loop);
                videoLayer.setTimeRange(momentParams.startFrame, momentParams.loop ? Integer.MAX_VALUE >> 1
                        : Math.round(videoLayer.getDurationUs() / 33000.0f));
                break;
        }
    }
}
