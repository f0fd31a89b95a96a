/*
 * Pairs one GL texture with one framebuffer, shaped by a TextureSpec. allocate creates the texture
 * storage and a framebuffer name, attachTexture joins them as color attachment 0, and
 * bindFramebuffer makes the pair the render target. release deletes both and allows a later
 * allocate. Every GL call here needs a current GL context on the calling thread.
 */
package com.tencent.gallerymanager.ui.main.moment.texture;

import android.opengl.GLES20;

public class TextureFrameBuffer {

    /**
     * These are single-element arrays because the GLES20 generate and delete calls fill and read
     * int arrays.
     */
    public int[] framebuffer = new int[1];
    public int[] texture = new int[1];
    public TextureSpec spec;
    private boolean allocated = false;

    public static final void setAlphaBlend() {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * For sources whose color is already multiplied by alpha, so source color is added unscaled.
     */
    public static final void setPremultipliedBlend() {
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static final void clearTransparent() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }


    public TextureFrameBuffer(TextureSpec spec) {
        this.spec = spec;
    }

    public void bindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
    }

    public void attachTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                texture[0],
                0);
        // Both bindings are reset to 0 so later GL calls go to the default framebuffer and no
        // texture stays bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextureFrameBuffer)) return false;

        TextureFrameBuffer that = (TextureFrameBuffer) o;

        // Identity rests on the GL names plus the spec. Because of that, a buffer's hash changes
        // after allocate or release, so it should not sit in a hash set across those calls.
        if (framebuffer[0] != that.framebuffer[0]) return false;
        if (texture[0] != that.texture[0]) return false;
        return spec.equals(that.spec);
    }

    @Override
    public int hashCode() {
        int result = framebuffer[0];
        result = 31 * result + texture[0];
        result = 31 * result + spec.hashCode();
        return result;
    }

    public void allocate() {
        // Repeat calls do nothing until release clears the flag, so names are never generated
        // twice.
        if (spec == null || allocated) return;

        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // The data is null, so storage is reserved with undefined contents until something renders
        // into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, spec.internalFormat,
                spec.width, spec.height, 0, spec.format, spec.type, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, spec.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, spec.minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, spec.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, spec.wrapT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, framebuffer, 0);
        allocated = true;
    }

    public void release() {
        // -1 marks deleted names so a second release deletes nothing; resetting the flag lets
        // allocate create fresh objects.
        if (texture[0] != -1) {
            GLES20.glDeleteTextures(1, texture, 0);
            texture[0] = -1;
        }
        if (framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            framebuffer[0] = -1;
        }
        allocated = false;
    }
}
