/*
 * Renders the input through a shader read from a raw resource, together with three image textures
 * loaded from assets. loadTextures stores the ids in slots 0 to 2, and getUniformLocations
 * resolves samplers inputImageTexture2 to inputImageTexture4. bindTextures places slot i on unit
 * i+3 and points the matching sampler there, and unbindTextures clears those units.
 * releaseTextures deletes the textures and resets the slots to -1, so binding stops until they are
 * loaded again.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class SierraFilter extends ImageFilter {
    private Context context;

    /**
     * -1 means the slot is empty. Both bind loops end at the first empty slot, so a gap hides
     * every later texture.
     */
    private int[] textureIds = new int[] { -1, -1, -1 };

    private int[] uniformLocations = new int[] { -1, -1, -1, };

    public SierraFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.sierra_filter));
        this.context = context;
    }

    @Override
    public int getType() {
        return 111;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        for (int ii = 0; ii < textureIds.length; ii++) {
            // Without this reset, the next bind would hand deleted ids to the shader.
            textureIds[ii] = -1;
        }
    }

    @Override
    protected void unbindTextures() {
        for (int ii = 0; ii < textureIds.length; ii++) {
            if (textureIds[ii] != -1) {
                // For ii = 2 this is GL_TEXTURE2 + 3, which is unit 5, the last unit this filter
                // uses.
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
                // The sampler receives the unit number ii + 3, the same unit activated two calls
                // above.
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
            // The name is offset by two from the slot, so slot 0 resolves inputImageTexture2.
            uniformLocations[ii] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (ii + 2));
        }
    }

    @Override
    protected void loadTextures() {
        super.loadTextures();
        // The index of each image sets its unit and sampler: slot 0 goes to unit 3, slot 1 to unit
        // 4 and slot 2 to unit 5.
        textureIds[0] = BitmapTextures.loadTextureFromAssets(context, "filter/sierraVignette.png");
        textureIds[1] = BitmapTextures.loadTextureFromAssets(context, "filter/overlayMap.png");
        textureIds[2] = BitmapTextures.loadTextureFromAssets(context, "filter/sierraMap.png");
    }
}
