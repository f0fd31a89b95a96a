/*
 * Renders the input through a shader read from a raw resource, together with two image textures
 * loaded from assets. loadTextures fills slots 0 and 1, and getUniformLocations maps them to the
 * samplers inputImageTexture2 and inputImageTexture3. bindTextures puts slot i on unit i+3 and
 * sets its sampler to i+3, and unbindTextures clears those units. releaseTextures deletes both
 * textures and resets the slots to -1, which turns binding off until loadTextures runs again.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class LomofiFilter extends ImageFilter {
    private Context context;

    /**
     * -1 means not loaded. Both loops stop at the first -1, so slot 1 is never bound unless slot 0
     * is loaded.
     */
    private int[] textureIds = new int[] { -1, -1 };

    private int[] uniformLocations = new int[] { -1, -1 };

    public LomofiFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.lomofi));
        this.context = context;
    }

    @Override
    public int getType() {
        return 107;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        for (int ii = 0; ii < textureIds.length; ii++) {
            // After deletion the ids are stale, and -1 keeps the bind and unbind loops from
            // reusing them.
            textureIds[ii] = -1;
        }
    }

    @Override
    protected void unbindTextures() {
        for (int ii = 0; ii < textureIds.length; ii++) {
            if (textureIds[ii] != -1) {
                // Slot 0 uses unit 3 and slot 1 uses unit 4, the same units that bindTextures set.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2 + ii + 1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            } else {
                return;
            }
        }
    }

    @Override
    protected void bindTextures() {
        // lookup textures occupy texture units 3 and up
        for (int ii = 0; ii < textureIds.length; ii++) {
            if (textureIds[ii] != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2 + ii + 1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[ii]);
                // The sampler value is ii + 3, the plain unit number that matches the active unit.
                GLES20.glUniform1i(uniformLocations[ii], ii + 3);
            } else {
                return;
            }
        }
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        for (int ii = 0; ii < uniformLocations.length; ii++) {
            uniformLocations[ii] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (ii + 2));
        }
    }

    @Override
    protected void loadTextures() {
        super.loadTextures();
        // Slot order fixes the binding: the first image goes to unit 3 and inputImageTexture2, the
        // second to unit 4 and inputImageTexture3.
        textureIds[0] = BitmapTextures.loadTextureFromAssets(context, "filter/lomoMap.png");
        textureIds[1] = BitmapTextures.loadTextureFromAssets(context, "filter/vignetteMap.png");
    }
}
