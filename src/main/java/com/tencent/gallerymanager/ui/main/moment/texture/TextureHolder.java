/*
 * Holds the GL texture name uploaded from a bitmap together with the key it was loaded for.
 * deleteTexture frees the name and sets the released flag, which the loader checks before decoding
 * again. The no-argument form keeps the name at -1 and the key null.
 */
package com.tencent.gallerymanager.ui.main.moment.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class TextureHolder {
    public int[] textureIds = new int[]{-1};
    private boolean released;
    public TextureKey key;

    public boolean isReleased() {
        return released;
    }

    void deleteTexture() {
        GLES20.glDeleteTextures(1, textureIds, 0);
        released = true;
    }

    public TextureHolder(TextureKey key, Bitmap bitmap, boolean release) {
        this.key = key;
        textureIds[0] = BitmapTextures.loadTexture(bitmap, -1, release);
        released = false;
    }

    public TextureHolder() {
    }
}
