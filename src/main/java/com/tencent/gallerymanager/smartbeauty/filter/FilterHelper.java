package com.tencent.gallerymanager.smartbeauty.filter;

import android.opengl.GLES20;

import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs several filters one after another: each draws into a texture the next one reads, and the
 * last draws where the group is drawn.
 */
public class FilterHelper extends ImageFilter {

    private final List<ImageFilter> filters;
    private final List<TextureFrameBuffer> buffers = new ArrayList<>();

    public FilterHelper(List<ImageFilter> filters) {
        super();
        this.filters = filters != null ? new ArrayList<>(filters) : new ArrayList<ImageFilter>();
    }

    @Override
    protected void onInit() {
        super.onInit();
        for (ImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        releaseBuffers();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).onOutputSizeChanged(width, height);
            if (i < filters.size() - 1) {
                TextureFrameBuffer buffer = new TextureFrameBuffer(new TextureSpec(width, height));
                buffer.allocate();
                buffer.attachTexture();
                buffers.add(buffer);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer texBuffer) {
        if (filters.isEmpty()) {
            super.onDraw(textureId, cubeBuffer, texBuffer);
            return;
        }
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            ImageFilter filter = filters.get(i);
            if (i < buffers.size()) {
                TextureFrameBuffer buffer = buffers.get(i);
                buffer.bindFramebuffer();
                filter.onDraw(input, cubeBuffer, texBuffer);
                input = buffer.texture[0];
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                filter.onDraw(input, cubeBuffer, texBuffer);
            }
        }
    }

    @Override
    public void destroy() {
        for (ImageFilter filter : filters) {
            filter.destroy();
        }
        releaseBuffers();
        super.destroy();
    }

    private void releaseBuffers() {
        for (TextureFrameBuffer buffer : buffers) {
            buffer.release();
        }
        buffers.clear();
    }
}
