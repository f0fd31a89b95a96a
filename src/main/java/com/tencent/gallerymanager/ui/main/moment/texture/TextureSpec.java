/*
 * Describes the size and GL parameters of a framebuffer texture, defaulting to linear filtering,
 * clamp-to-edge wrapping and RGBA unsigned bytes. equals and hashCode cover every parameter except
 * bounds, so specs can key the frame pool. The fields are public and mutable, so a spec must not
 * change while it is used as a key.
 */
package com.tencent.gallerymanager.ui.main.moment.texture;

import android.graphics.RectF;
import android.opengl.GLES20;

public class TextureSpec {
    public int minFilter = GLES20.GL_LINEAR;
    public int magFilter = GLES20.GL_LINEAR;
    public int wrapS = GLES20.GL_CLAMP_TO_EDGE;
    public int wrapT = GLES20.GL_CLAMP_TO_EDGE;
    public int internalFormat = GLES20.GL_RGBA;
    public int format = GLES20.GL_RGBA;
    public int type = GLES20.GL_UNSIGNED_BYTE;
    public int width, height;
    RectF bounds = new RectF();

    public TextureSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the same RectF on every call, reset to the current size, so a caller holding it sees
     * it overwritten by the next call.
     */
    public RectF getBounds() {
        bounds.set(0, 0, width, height);
        return bounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextureSpec)) return false;

        TextureSpec that = (TextureSpec) o;

        if (width != that.width) return false;
        if (height != that.height) return false;
        if (minFilter != that.minFilter) return false;
        if (magFilter != that.magFilter) return false;
        if (wrapS != that.wrapS) return false;
        if (wrapT != that.wrapT) return false;
        if (internalFormat != that.internalFormat) return false;
        if (format != that.format) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = width;
        result = 31 * result + height;
        result = 31 * result + minFilter;
        result = 31 * result + magFilter;
        result = 31 * result + wrapS;
        result = 31 * result + wrapT;
        result = 31 * result + internalFormat;
        result = 31 * result + format;
        result = 31 * result + type;
        return result;
    }

}
