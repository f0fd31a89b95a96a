package com.tencent.gallerymanager.smartbeauty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * GL texture and shader helpers of the filters: all run on a thread with a current GL context.
 * NO_TEXTURE (-1) stands for "no texture".
 */
public final class BitmapTextures {
    public static final int NO_TEXTURE = -1;

    private BitmapTextures() {
    }

    /** Uploads the bitmap and recycles it; see loadTexture(Bitmap, int, boolean). */
    public static int loadTexture(Bitmap bitmap, int usedTextureId) {
        return loadTexture(bitmap, usedTextureId, true);
    }

    /**
     * Uploads the bitmap into usedTextureId, or into a new linear-filtered, edge-clamped texture
     * when it is NO_TEXTURE. A null bitmap gives NO_TEXTURE.
     */
    public static int loadTexture(Bitmap bitmap, int usedTextureId, boolean recycle) {
        if (bitmap == null) {
            return NO_TEXTURE;
        }
        int textureId = usedTextureId;
        if (textureId == NO_TEXTURE) {
            textureId = newTexture();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /** Loads an image from the app's assets; NO_TEXTURE when it cannot be read. */
    public static int loadTextureFromAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return loadTexture(BitmapFactory.decodeStream(in), NO_TEXTURE, true);
        } catch (IOException e) {
            e.printStackTrace();
            return NO_TEXTURE;
        }
    }

    /** An empty RGBA texture of the given size, e.g. a framebuffer target. */
    public static int createTexture(int width, int height) {
        int textureId = newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return textureId;
    }

    public static void deleteTexture(int textureId) {
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /** The text of a raw resource (a shader source); empty when it cannot be read. */
    public static String readShaderFromRawResource(Context context, int resId) {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(resId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private static int newTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}
