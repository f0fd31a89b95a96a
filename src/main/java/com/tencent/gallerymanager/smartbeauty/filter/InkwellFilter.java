/*
 * Renders the input through a shader read from a raw resource, together with one image texture
 * loaded from assets. loadTextures stores that texture's id in slot 0, and getUniformLocations
 * finds the inputImageTexture2 sampler. Each draw, bindTextures puts the texture on unit 3 and
 * points the sampler there, and unbindTextures clears it. After releaseTextures the slot holds -1,
 * so nothing is bound until loadTextures runs again.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class InkwellFilter extends ImageFilter {
    private Context context;

    /**
     * The single slot starts at -1, which bind and unbind treat as not loaded and skip.
     */
    private int[] textureIds = new int[] { -1 };

    private int[] uniformLocations = new int[] { -1 };

    public InkwellFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.inkwell));
        this.context = context;
    }

    @Override
    public int getType() {
        return 106;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        for (int ii = 0; ii < textureIds.length; ii++) {
            // Marking the slot -1 stops bind and unbind from touching the deleted id.
            textureIds[ii] = -1;
        }
    }

    @Override
    protected void unbindTextures() {
        for (int ii = 0; ii < textureIds.length; ii++) {
            if (textureIds[ii] != -1) {
                // With ii = 0, GL_TEXTURE2 + 0 + 1 is unit 3, the same unit bindTextures uses.
                // Unit 0 is left active afterwards.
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
                // The sampler takes the unit number 3, to match the unit activated above.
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
            // Index 0 maps to the sampler name inputImageTexture2, shifted by two from the slot
            // index.
            uniformLocations[ii] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (ii + 2));
        }
    }

    @Override
    protected void loadTextures() {
        super.loadTextures();
        textureIds[0] = BitmapTextures.loadTextureFromAssets(context, "filter/inkwellMap.png");
    }
}
