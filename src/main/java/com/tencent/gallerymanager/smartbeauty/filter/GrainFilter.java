/*
 * Applies a grain effect through a fragment shader read from a raw resource, together with a noise
 * image taken from another ImageFilter's texture. getUniformLocations caches the uniform handles.
 * onOutputSizeChanged sends half-pixel steps for the new size, setUniforms sends the fixed scale
 * on every draw, and bindTextures puts the noise texture on unit 1 and points the noiseTexture
 * sampler at it.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class GrainFilter extends ImageFilter {
    private int width = 0;
    private int height = 0;
    /**
     * This field has no setter, so setUniforms sends 0.5 on every draw.
     */
    private float scale = 0.5f;

    private int noiseTextureLocation;
    /**
     * Must be set before bindTextures runs, because bindTextures reads its texture id without a
     * null check.
     */
    private ImageFilter noiseTexture;
    private int scaleLocation;
    private int stepXLocation;
    private int stepYLocation;

    public GrainFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.grain));
    }

    public void setNoiseTexture(ImageFilter noiseTexture) {
        this.noiseTexture = noiseTexture;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
    }

    @Override
    protected void unbindTextures() {
        // Clears the same unit that bindTextures used, then makes unit 0 active again, so the next
        // bind lands on the default unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void bindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTexture.getTextureId());
        // The sampler takes the unit index 1, not the GL_TEXTURE1 enum.
        GLES20.glUniform1i(noiseTextureLocation, 1);
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        stepXLocation = GLES20.glGetUniformLocation(getProgram(), "stepX");
        stepYLocation = GLES20.glGetUniformLocation(getProgram(), "stepY");
        noiseTextureLocation = GLES20.glGetUniformLocation(getProgram(), "noiseTexture");
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
        super.onOutputSizeChanged(width, height);
        // Half a pixel in texture space: for a 720-pixel width, 0.5 / 720 ≈ 0.000694. A zero size
        // gives Infinity under float division.
        setFloat(stepXLocation, 0.5f / this.width);
        setFloat(stepYLocation, 0.5f / this.height);
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        setFloat(scaleLocation, scale);
    }
}
