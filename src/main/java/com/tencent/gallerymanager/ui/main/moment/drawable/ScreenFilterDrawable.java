/*
 * Full-frame layer whose output passes through a ScreenFilter before reaching the target. When the
 * layer is ready, both draw paths obtain a temporary framebuffer of the target's spec from the
 * timeline and render the parent's output into it. The filter then draws that texture into the
 * real target with the layer's alpha, and the buffer is returned to the timeline cache. When the
 * layer is not ready, nothing is drawn.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.smartbeauty.filter.ScreenFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.FloatBuffer;

/**
 * 全屏图层，绘制结果再经过ScreenFilter处理后输出
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ScreenFilterDrawable extends FrameCacheDrawable {
    private ScreenFilter filter2;

    public ScreenFilterDrawable(String filePath) {
        // A unit rectangle from 0 to 1 on both axes is passed as the position.
        super(filePath, new RectF(0, 0, 1, 1));
    }

    public void setIntensity(int intensity) {
        // Passes the integer to filter2, which exists only after setConfig has run initFilter.
        filter2.setInputTexture(intensity);
    }

    @Override
    public void release() {
        super.release();

        // filter2 is still null if release runs before setConfig.
        if (filter2 != null) {
            filter2.destroy();
        }
    }

    @Override
    public void setConfig(final MomentRenderState playerConfig) {
        super.setConfig(playerConfig);

    }

    @Override
    public void drawTexture(int timeMs, TextureFrameBuffer frameBuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean timeChanged) {
        if (isReady(timeMs)) {
            // The viewport covers the full target size, so the parent renders into the whole
            // temporary buffer.
            TextureFrameBuffer buffer2 = playerConfig.timeline.obtain(frameBuffer.spec);
            buffer2.attachTexture();
            GLES20.glViewport(0, 0, frameBuffer.spec.width, frameBuffer.spec.height);
            super.drawTexture(timeMs, buffer2, cubeBuffer, textureBuffer, timeChanged);

            filter2.setAlpha(alpha);
            filter2.draw(buffer2.texture[0], frameBuffer);
            // The buffer is returned to the cache only after the filter has read its texture.
            playerConfig.timeline.addToCache(buffer2);
        }
    }

    @Override
    public void drawFrame(int timeMs, TextureFrameBuffer frameBuffer, boolean timeChanged) {
        if (isReady(timeMs)) {
            TextureFrameBuffer buffer2 = playerConfig.timeline.obtain(frameBuffer.spec);
            buffer2.attachTexture();
            GLES20.glViewport(0, 0, frameBuffer.spec.width, frameBuffer.spec.height);

            super.drawFrame(timeMs, buffer2, timeChanged);

            filter2.setAlpha(alpha);
            filter2.draw(buffer2.texture[0], frameBuffer);
            playerConfig.timeline.addToCache(buffer2);
        }
    }

    @Override
    protected void initFilter() {
        super.initFilter();

        filter2 = new ScreenFilter(playerConfig.context);
        // Input and output sizes both come from offsetX and offsetY of the config.
        filter2.setInputSize(playerConfig.offsetX, playerConfig.offsetY);
        filter2.onOutputSizeChanged(playerConfig.offsetX, playerConfig.offsetY);
        filter2.init();
    }
}
