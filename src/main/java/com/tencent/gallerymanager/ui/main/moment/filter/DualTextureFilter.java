/*
 * Binds an optional second texture to unit 3 and points the sampler inputImageTexture2 at it while
 * drawing, then unbinds it afterwards. Nothing is bound until setTexture2Id gives an id other than
 * -1 and the shader declares that sampler.
 */
package com.tencent.gallerymanager.ui.main.moment.filter;

import android.opengl.GLES20;

public class DualTextureFilter extends BaseFilter {

    protected int textureId = -1;
    private int texture2Location = -1;

    public DualTextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setTexture2Id(int textureId) {
        this.textureId = textureId;
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();
        if (textureId != -1 && texture2Location >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Unit 0 is made active again so later binds go to the main input unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (textureId != -1 && texture2Location >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The sampler value 3 matches the GL_TEXTURE3 unit bound just above.
            GLES20.glUniform1i(texture2Location, 2 + 1);
            GLES20.glUniform1f(processLocation, progress);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        texture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }


}
