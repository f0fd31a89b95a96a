/*
 * Fills 8-float vertex and texture-coordinate buffers for one textured quad, mapping a content
 * rectangle in pixels to clip space from -1 to 1. Vertices go left-top, right-top, left-bottom,
 * right-bottom, and each texture pair lines up with its vertex by index. Every method reuses the
 * same static matrix, rectangles and arrays, so calls must not overlap across threads.
 */
package com.tencent.gallerymanager.ui.main.moment.view;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.tencent.gallerymanager.smartbeauty.vertex.BeautyVertices;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;

import java.nio.FloatBuffer;

public class TexCoordFiller {
    static float[] texCoords = new float[8];

    static Matrix matrix = new Matrix();
    static float[] vertices = new float[8];
    static RectF srcRect = new RectF();
    static RectF viewRect = new RectF();
    static RectF mappedRect = new RectF();
    static RectF unitRect = new RectF(0, 0, 1, 1);

    /**
     * The frame buffer's size is the pixel space; with width 1080, a content running from 0 to 540
     * in x maps to -1 to 0. The whole texture, from 0 to 1, is sampled before transformTexCoords
     * runs.
     */
    public static final void fillFrame(FloatBuffer mvp, FloatBuffer coord,
                                       TextureFrameBuffer frameBuffer,
                                       RectF contentPos) {
        if (mvp == null || coord == null) {
            return;
        }
        matrix.reset();
        srcRect.set(0, 0, frameBuffer.spec.width, frameBuffer.spec.height);
        viewRect.set(-1, -1, 1, 1);
        matrix.setRectToRect(srcRect, viewRect, Matrix.ScaleToFit.FILL);
        matrix.mapRect(mappedRect, contentPos);
        vertices[4] = vertices[0] = mappedRect.left;
        vertices[7] = vertices[5] = mappedRect.bottom;
        vertices[6] = vertices[2] = mappedRect.right;
        vertices[3] = vertices[1] = mappedRect.top;
        // Clearing, filling and then rewinding to 0 leaves the buffer ready to read from its
        // start; it needs room for 8 floats.
        mvp.clear();
        mvp.put(vertices);
        mvp.position(0);

        texCoords[4] = texCoords[0] = 0;
        texCoords[7] = texCoords[5] = 0;
        texCoords[6] = texCoords[2] = 1;
        texCoords[3] = texCoords[1] = 1;
        BeautyVertices.transformTexCoords(texCoords, true);

        coord.clear();
        coord.put(texCoords);
        coord.position(0);
    }

    /**
     * Vertices are placed as in fillFrame. The texture coordinates come from turning the output
     * rectangle about its center by rotateDegrees, then centering the content rectangle, scaling
     * it evenly to fit inside those turned bounds and expressing it as a fraction of them.
     */
    public static final void fillRotated(FloatBuffer mvp, FloatBuffer coord,
                                         TextureSpec texture, RectF contentPos,
                                         int outputWidth, int outputHeight, int rotateDegrees) {
        if (mvp == null || coord == null) {
            return;
        }
        //处理mvp
        matrix.reset();
        srcRect.set(0, 0, texture.width, texture.height);
        viewRect.set(-1, -1, 1, 1);
        matrix.setRectToRect(srcRect, viewRect, Matrix.ScaleToFit.FILL);
        matrix.mapRect(mappedRect, contentPos);
        vertices[4] = vertices[0] = mappedRect.left;
        vertices[7] = vertices[5] = mappedRect.bottom;
        vertices[6] = vertices[2] = mappedRect.right;
        vertices[3] = vertices[1] = mappedRect.top;
        mvp.clear();
        mvp.put(vertices);
        mvp.position(0);

        //处理coordinates
        matrix.reset();
        // For example, an output of 1000x500 turned 90 degrees has bounds from -250 to 250 in x
        // and -500 to 500 in y.
        viewRect.set(0, 0, outputWidth, outputHeight);
        matrix.setTranslate(-viewRect.centerX(), -viewRect.centerY());
        matrix.postRotate(rotateDegrees);
        matrix.mapRect(viewRect);
        srcRect.set(contentPos);
        matrix.setTranslate(-srcRect.centerX(), -srcRect.centerY());
        matrix.mapRect(srcRect);

        matrix.reset();
        // With those bounds, a 200x100 content scales by min(500/200, 1000/100) = 2.5 to 500x250,
        // and the unit mapping then gives x from 0 to 1 and y from 0.375 to 0.625.
        float scale = Math.min(viewRect.width() / srcRect.width(), viewRect.height() / srcRect.height());
        matrix.setScale(scale, scale);
        matrix.mapRect(srcRect);

        matrix.reset();
        matrix.setRectToRect(viewRect, unitRect, Matrix.ScaleToFit.FILL);
        matrix.mapRect(srcRect);
        // Top goes with indexes 5 and 7, which are the bottom vertices, so the texture is taken
        // upside down relative to the quad.
        texCoords[4] = texCoords[0] = srcRect.left;
        texCoords[7] = texCoords[5] = srcRect.top;
        texCoords[6] = texCoords[2] = srcRect.right;
        texCoords[3] = texCoords[1] = srcRect.bottom;
        BeautyVertices.transformTexCoords(texCoords, true);
        coord.clear();
        coord.put(texCoords);
        coord.position(0);
    }

    /**
     * Vertices are placed as in fillFrame, but using the texture's size. Texture coordinates come
     * from coordPos, read as fractions of the texture, and fall back to the whole texture when
     * coordPos is null.
     */
    public static final void fillCropped(FloatBuffer mvp, FloatBuffer coord,
                                         TextureSpec texture, RectF contentPos,
                                         RectF coordPos) {
        if (mvp == null || coord == null) {
            return;
        }
        matrix.reset();
        srcRect.set(0, 0, texture.width, texture.height);
        viewRect.set(-1, -1, 1, 1);
        matrix.setRectToRect(srcRect, viewRect, Matrix.ScaleToFit.FILL);
        matrix.mapRect(mappedRect, contentPos);
        vertices[4] = vertices[0] = mappedRect.left;
        vertices[7] = vertices[5] = mappedRect.bottom;
        vertices[6] = vertices[2] = mappedRect.right;
        vertices[3] = vertices[1] = mappedRect.top;
        mvp.clear();
        mvp.put(vertices);
        mvp.position(0);

        if(coordPos != null) {
            texCoords[0] = texCoords[4] = coordPos.left;
            texCoords[5] = texCoords[7] = coordPos.top;
            texCoords[2] = texCoords[6] = coordPos.right;
            texCoords[1] = texCoords[3] = coordPos.bottom;
        } else {
            texCoords[4] = texCoords[0] = 0;
            texCoords[7] = texCoords[5] = 0;
            texCoords[6] = texCoords[2] = 1;
            texCoords[3] = texCoords[1] = 1;
        }
        BeautyVertices.transformTexCoords(texCoords, true);
        coord.clear();
        coord.put(texCoords);
        coord.position(0);

    }
}
