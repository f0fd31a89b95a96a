/*
 * Adjusts saturation with two strengths, a general one and one named for skin, using a shader read
 * from a raw resource through the globally held application context. A second image, taken from
 * another ImageFilter's texture, is bound on unit 1 to the skinTexture sampler. Both strengths
 * default to 1.0 and are sent on every draw, so setSaturations takes effect on the next frame.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

import common.foundation.platform.app.base.context.AppContextHolder;

public class SaturationFilter extends ImageFilter {
    private float saturation = 1.0f;
    private float skinSaturation = 1.0f;

    private int saturationLocation;
    private int skinSaturationLocation;

    private int skinTextureLocation;
    /**
     * Must be set before bindTextures runs, because bindTextures reads its texture id without a
     * null check.
     */
    private ImageFilter skinTexture;

    public SaturationFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(AppContextHolder.context, R.raw.saturation_no_skin));
    }

    public void setSaturations(float saturation, float skinSaturation) {
        this.saturation = saturation;
        // Only stores the values; setUniforms uploads them on the next draw.
        this.skinSaturation = skinSaturation;
    }

    @Override
    public int getType() {
        return 4;
    }

    public void setSkinTexture(ImageFilter skinTexture) {
        this.skinTexture = skinTexture;
    }

    @Override
    protected void unbindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void bindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skinTexture.getTextureId());
        // The sampler takes 1 to match the unit activated above; unbindTextures clears the same
        // unit.
        GLES20.glUniform1i(skinTextureLocation, 1);
    }

    @Override
    public void getUniformLocations() {
        super.getUniformLocations();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        skinSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "skinSaturation");
        skinTextureLocation = GLES20.glGetUniformLocation(getProgram(), "skinTexture");
    }

    @Override
    public void loadTextures() {
        super.loadTextures();
    }

    @Override
    protected void setUniforms() {
        // Only the two strengths are sent here; the skin sampler is set in bindTextures.
        setFloat(saturationLocation, saturation);
        setFloat(skinSaturationLocation, skinSaturation);
    }
}
