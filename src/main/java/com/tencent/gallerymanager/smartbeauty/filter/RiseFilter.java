/*
 * Renders the input through a shader read from a raw resource, together with three image textures
 * loaded from assets. loadTextures fills slots 0 to 2, and getUniformLocations maps slot i to the
 * sampler inputImageTexture(i+2). On each draw bindTextures puts slot i on texture unit i+3 and
 * sets its sampler to match, and unbindTextures clears the same units. releaseTextures deletes the
 * textures and sets every slot back to -1.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class RiseFilter extends ImageFilter {
    private Context context;

    /**
     * -1 marks an empty slot. Bind and unbind return at the first empty slot, so images must be
     * loaded contiguously from slot 0.
     */
    private int[] textureIds = new int[] { -1, -1, -1 };

    private int[] uniformLocations = new int[] { -1, -1, -1 };

    public RiseFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.rise_filter));
        this.context = context;
    }

    @Override
    public int getType() {
        return 110;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        for (int ii = 0; ii < textureIds.length; ii++) {
            // The -1 values make the next bind a no-op until loadTextures refills the slots.
            textureIds[ii] = -1;
        }
    }

    @Override
    protected void unbindTextures() {
        for (int ii = 0; ii < textureIds.length; ii++) {
            if (textureIds[ii] != -1) {
                // Units 3, 4 and 5 are cleared for slots 0 to 2, and unit 0 is restored as active
                // after each one.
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
                // The sampler is given the unit number ii + 3; passing the GL_TEXTUREn enum here
                // would not match.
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
            // Slots 0 to 2 resolve inputImageTexture2 to inputImageTexture4. This must run after
            // linking and before bindTextures.
            uniformLocations[ii] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (ii + 2));
        }
    }

    @Override
    protected void loadTextures() {
        super.loadTextures();
        // Each image's index picks its unit and sampler, so reordering these lines changes what
        // the shader reads.
        textureIds[0] = BitmapTextures.loadTextureFromAssets(context, "filter/blackboard1024.png");
        textureIds[1] = BitmapTextures.loadTextureFromAssets(context, "filter/overlayMap.png");
        textureIds[2] = BitmapTextures.loadTextureFromAssets(context, "filter/riseMap.png");
    }
}
