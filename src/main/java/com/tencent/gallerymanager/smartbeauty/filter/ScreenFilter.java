/*
 * Blends the filter input with a second texture, given as a raw GL id, using a shader read from a
 * raw resource. setInputTexture stores the id, and getUniformLocations finds the
 * inputImageTextureBase sampler. On each draw, bindTextures binds the id on texture unit 5 and
 * points the sampler there.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

/**
 * ScreenBlendFilter
 */
public class ScreenFilter extends ImageFilter {
    /**
     * GL texture id supplied by the caller; it stays -1 until setInputTexture is called.
     */
    private int inputTexture = -1;
    private int inputTextureLocation = -1;

    public ScreenFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.screen));
    }

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    @Override
    protected void unbindTextures() {
        // Clears unit 5 and makes unit 0 active again for later binds.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void bindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        // The value 5 must match the GL_TEXTURE5 unit selected above.
        GLES20.glUniform1i(inputTextureLocation, 5);
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        inputTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureBase");
    }
}
