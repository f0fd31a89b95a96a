/*
 * Passes four adjustable floats and a one-pixel step to a shader read from a raw resource.
 * onOutputSizeChanged sends the step whenever the output size changes, while setUniforms sends the
 * params vector on every draw. Setter changes therefore reach the GPU on the next frame.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

public class ParamFilter extends ImageFilter {
    private int singleStepOffsetLocation;
    private int paramsLocation;
    /**
     * Sent as one vec4. setSmoothness changes slot 2 and setBrightness changes slot 3, while slots
     * 0 and 1 keep 0.5 and 0.8.
     */
    private float params[] = new float[] { 0.5f, 0.8f, 0.35f, 0.35f };

    public ParamFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(context, R.raw.rouguan));
    }

    @Override
    public int getType() {
        return 16;
    }

    private void updateStepOffset(float width, float height) {
        // For a 1080×1920 output this gives about (0.000926, 0.000521). A zero dimension gives
        // Infinity. A new array is built on each call, but this only runs when the size changes.
        float singleStepOffset[] = new float[] { 1.0f / width, 1.0f / height };
        setFloatVec2(singleStepOffsetLocation, singleStepOffset);
    }

    public void setSmoothness(float smoothness) {
        // Only stores the value; the next setUniforms uploads it.
        params[2] = smoothness;
    }

    public void setBrightness(float brightness) {
        params[3] = brightness;
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Runs after super so the base class handles the new size first, then sends the step for
        // the same dimensions.
        updateStepOffset(width, height);
    }

    @Override
    protected void setUniforms() {
        // Only params is sent here; the step offset is sent from onOutputSizeChanged instead.
        setFloatVec4(paramsLocation, params);
    }
}
