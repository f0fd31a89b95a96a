/*
 * Wraps one MomentDrawable2, delegates geometry, timing and lifecycle calls to it, and adds a list
 * of ParamFilters that are applied over it. Each frame, the filters whose range covers the current
 * time are collected. With none, the wrapped drawable draws straight into the target. Otherwise it
 * is drawn into a pooled offscreen buffer, and each active filter reads the previous buffer and
 * writes the next, with the last one writing into the target. setConfig must run before a filtered
 * draw, since it supplies the render state whose timeline pools the buffers and the size spec used
 * for them.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.tencent.gallerymanager.ui.main.moment.filter.BaseFilter;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class EffectGroupDrawable extends AbstractDrawable {

    private MomentDrawable2 base;
    private ArrayList<ParamFilter> filters;
    /**
     * Rebuilt on every drawTexture call and reused across frames to avoid a new list per frame;
     * created together with filters so it is non-null whenever filters is.
     */
    private ArrayList<ParamFilter> activeFilters;
    private MomentRenderState renderState;
    /**
     * Size of the offscreen buffers, taken from the wrapped drawable's entity size each time
     * setConfig runs.
     */
    private TextureSpec spec;

    public EffectGroupDrawable(MomentDrawable2 base) {
        this.base = base;
    }

    /** The drawable this group applies its filters to. */
    public MomentDrawable2 getInnerDrawable() {
        return base;
    }

    @Override
    public void release() {
        // The wrapped drawable is released first, then each filter is destroyed; the filter list
        // itself is kept.
        this.base.release();
        if (this.filters != null) {
            for (BaseFilter baseFilter : this.filters) {
                baseFilter.destroy();
            }
        }

    }

    @Override
    public void setTimeRange(int startTime, int endTime) {
        super.setTimeRange(startTime, endTime);
        this.base.setTimeRange(startTime, endTime);
    }

    public @Override
    RectF getPosition() {
        return this.base.getPosition();
    }

    public @Override
    boolean isReady(int time) {
        return this.base.isReady(time);
    }

    public @Override
    FloatBuffer getCubeBuffer() {
        return this.base.getCubeBuffer();
    }

    public @Override
    FloatBuffer getTextureBuffer() {
        return this.base.getTextureBuffer();
    }

    @Override
    public void drawFrame(int currentTime, TextureFrameBuffer targetTexture, boolean exchange) {
        // Both draw entry points end in drawTexture with the wrapped drawable's own cube and
        // texture coordinates.
        this.drawFrame2(currentTime, targetTexture, exchange);
    }

    @Override
    public void drawFrame2(int currentTime, TextureFrameBuffer targetTexture, boolean exchange) {
        this.drawTexture(currentTime, targetTexture, this.base.getCubeBuffer(), this.base.getTextureBuffer(), exchange);
    }

    @Override
    public void seekTo(int timeMs) {
        this.base.seekTo(timeMs);
    }

    @Override
    public void setPosition(RectF position) {
        this.base.setPosition(position);
    }

    /**
     * Filters added after this call get no frame info until setConfig runs again.
     */
    @Override
    public void setConfig(MomentRenderState renderState) {
        this.renderState = renderState;
        this.base.setConfig(renderState);
        if (this.filters != null) {
            for (BaseFilter filter : this.filters) {
                filter.setFrameInfo(this.renderState);
                filter.prepareFrame();
            }
        }

        this.spec = new TextureSpec(this.base.getEntityWidth(), this.base.getEntityHeight());
    }

    public void addFilter(ParamFilter filter) {
        if (this.filters == null) {
            this.filters = new ArrayList<>(2);
            this.activeFilters = new ArrayList<>(2);
        }

        this.filters.add(filter);
    }

    @Override
    public void drawTexture(int currentTime, TextureFrameBuffer targetTexture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean exchange) {
        // An unready frame draws nothing and skips the callback.
        if (!this.isReady(currentTime)) {
            return;
        }
        if (this.filters != null && this.filters.size() > 0) {
            this.activeFilters.clear();

            for (int entry = 0; entry < this.filters.size(); ++entry) {
                ParamFilter filter = this.filters.get(entry);
                if (filter.isInRange(currentTime)) {
                    this.activeFilters.add(filter);
                }
            }

            // Example with three active filters A, B and C: the base draws into buffer 1, A
            // renders 1 into 2, B renders 2 into 3, and C renders 3 into the target. Each source
            // buffer goes back to the timeline cache right after it has been read.
            if (this.activeFilters.size() > 0) {
                // Render the base into an offscreen buffer, then chain each active filter through pooled buffers
                TextureFrameBuffer activeFrameBuffer = this.renderState.timeline.obtain(this.spec);
                activeFrameBuffer.attachTexture();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, activeFrameBuffer.framebuffer[0]);
                GLES20.glViewport(0, 0, activeFrameBuffer.spec.width, activeFrameBuffer.spec.height);
                TextureFrameBuffer.setPremultipliedBlend();
                TextureFrameBuffer.clearTransparent();
                this.base.drawFrame(currentTime, activeFrameBuffer, false);

                for (int i = 0; i < this.activeFilters.size(); ++i) {
                    ParamFilter filter = this.activeFilters.get(i);
                    // Only the last filter draws into the target, using the passed cube and
                    // texture coordinates and alpha blending. The target is not cleared here, so
                    // the result blends over what it already holds.
                    if (i == this.activeFilters.size() - 1) {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetTexture.framebuffer[0]);
                        TextureFrameBuffer.setAlphaBlend();
                        filter.setTextureIndex(activeFrameBuffer.texture[0]);
                        GLES20.glViewport(0, 0, targetTexture.spec.width, targetTexture.spec.height);
                        filter.renderFrameWithBuffers(currentTime, cubeBuffer, textureBuffer, targetTexture);
                        this.renderState.timeline.addToCache(activeFrameBuffer);
                    } else {
                        // Intermediate results use full spec-sized buffers cleared to transparent
                        // with premultiplied blending, matching how the base was drawn into the
                        // first buffer.
                        TextureFrameBuffer newTexture = this.renderState.timeline.obtain(this.spec);
                        newTexture.attachTexture();
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, newTexture.framebuffer[0]);
                        GLES20.glViewport(0, 0, newTexture.spec.width, newTexture.spec.height);
                        TextureFrameBuffer.setPremultipliedBlend();
                        TextureFrameBuffer.clearTransparent();
                        filter.setTextureIndex(activeFrameBuffer.texture[0]);
                        filter.renderFrame(currentTime, newTexture);
                        this.renderState.timeline.addToCache(activeFrameBuffer);
                        // The new buffer becomes the source for the next filter; the one it
                        // replaces was already returned to the cache above.
                        activeFrameBuffer = newTexture;
                    }
                }
            } else {
                this.base.drawFrame2(currentTime, targetTexture, false);
            }
        } else {
            this.base.drawFrame2(currentTime, targetTexture, false);
        }

        // Runs after either path, filtered or direct, once the frame has been written to the
        // target.
        this.notifyCallback(currentTime, targetTexture);
    }

    public @Override
    void prepare(int currentTime) {
        this.base.prepare(currentTime);
    }

    public @Override
    int getStartTime() {
        return this.base.getStartTime();
    }

    public @Override
    int getEndTime() {
        return this.base.getEndTime();
    }

    public @Override
    void release2() {
        this.base.release2();
    }

    public @Override
    int getEntityWidth() {
        return this.base.getEntityWidth();
    }

    public @Override
    int getEntityHeight() {
        return this.base.getEntityHeight();
    }

    public @Override
    int getCacheFrame() {
        return this.base.getCacheFrame();
    }

    public @Override
    int getPrePareState() {
        return this.base.getPrePareState();
    }

    /**
     * Returns the same object as getInnerDrawable.
     */
    public MomentDrawable2 getBase() {
        return this.base;
    }
}
