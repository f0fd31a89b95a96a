/*
 * Renders the input through a shader read from a raw resource, together with five image textures
 * loaded from assets. loadTextures fills textureIds in order. getUniformLocations maps slot i to
 * the sampler inputImageTexture(i+2), and bindTextures puts slot i on texture unit i+3 and points
 * that sampler at it. unbindTextures clears the same units. releaseTextures deletes the textures
 * and marks every slot -1, so nothing is bound until loadTextures runs again.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class HefeFilter extends ImageFilter {
    private Context context;

    /**
     * -1 marks a slot as not loaded. Bind and unbind stop at the first -1, so loaded slots must be
     * contiguous from index 0.
     */
    private int[] textureIds = new int[] { -1, -1, -1, -1, -1 };

    private int[] uniformLocations = new int[] { -1, -1, -1, -1, -1 };

    public HefeFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.hefe));
        this.context = context;
    }

    @Override
    public int getType() {
        return 105;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        for (int ii = 0; ii < textureIds.length; ii++) {
            // Resetting each slot to -1 makes later bind and unbind calls stop at once instead of
            // using deleted ids.
            textureIds[ii] = -1;
        }
    }

    @Override
    protected void unbindTextures() {
        for (int ii = 0; ii < textureIds.length; ii++) {
            if (textureIds[ii] != -1) {
                // GL_TEXTURE2 + ii + 1 is unit ii + 3, so slot 0 goes to unit 3 and slot 4 to unit
                // 7, matching bindTextures.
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
                // The sampler takes the unit number ii + 3, not the GL_TEXTUREn enum.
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
            // Slot 0 maps to inputImageTexture2 and slot 4 to inputImageTexture6. This must run
            // before bindTextures reads these handles.
            uniformLocations[ii] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (ii + 2));
        }
    }

    @Override
    protected void loadTextures() {
        super.loadTextures();
        // Order matters here, because the index decides both the unit and the sampler name each
        // image is bound to.
        textureIds[0] = BitmapTextures.loadTextureFromAssets(context, "filter/edgeBurn.png");
        textureIds[1] = BitmapTextures.loadTextureFromAssets(context, "filter/hefeMap.png");
        textureIds[2] = BitmapTextures.loadTextureFromAssets(context, "filter/hefeGradientMap.png");
        textureIds[3] = BitmapTextures.loadTextureFromAssets(context, "filter/hefeSoftLight.png");
        textureIds[4] = BitmapTextures.loadTextureFromAssets(context, "filter/hefeMetal.png");
    }
}
