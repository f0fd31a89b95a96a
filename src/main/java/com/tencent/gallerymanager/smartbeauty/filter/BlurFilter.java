/*
 * Renders a one-dimensional, nine-tap weighted blur on the GPU, along x or along y depending on
 * the constructor flag. Both fragment shaders share one vertex shader, which transforms position
 * by vMatrix and passes the texture coordinate through. The chosen fragment shader samples the
 * input at the centre and at four steps to each side. The step is one output pixel in texture
 * space, and setUniforms recomputes it from outputWidth and outputHeight on every draw, so a size
 * change needs no separate update.
 */
package com.tencent.gallerymanager.smartbeauty.filter;

import android.opengl.GLES20;

public class BlurFilter extends ImageFilter {
    /**
     * Handle for the singleStepOffset uniform, set in getUniformLocations. glGetUniformLocation
     * returns -1 when the linked program has no active uniform of that name, and setUniforms then
     * skips the upload.
     */
    protected int singleStepOffsetLocation;
    /**
     * Buffer reused for the (1/width, 1/height) pair, so setUniforms allocates no array per frame.
     */
    protected float[] singleStepOffsetValues = new float[2];

    /**
     * Samples at x offsets of -4 to +4 steps, with weights 0.05, 0.09, 0.12, 0.15 and 0.16
     * mirrored about the centre, and reads only singleStepOffset.x. With a 1080-pixel-wide output
     * a step is 1/1080 ≈ 0.000926, so the outer taps sit about 0.0037 away in texture space, four
     * pixels to each side.
     */
    private static String horizontalBlurShader =
            "precision mediump float;\n"
                    + "varying mediump vec2 textureCoordinate;\n"
                    + "\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform mediump vec2 singleStepOffset;\n"
                    + "\n"
                    + "void main(void)\n"
                    + "{  float blurSize = singleStepOffset.x;\n"
                    + "   vec4 sum = vec4(0.0);\n"
                    + "\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x - 4.0*blurSize, textureCoordinate.y)) * 0.05;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x - 3.0*blurSize, textureCoordinate.y)) * 0.09;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x - 2.0*blurSize, textureCoordinate.y)) * 0.12;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x - blurSize, textureCoordinate.y)) * 0.15;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y)) * 0.16;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x + blurSize, textureCoordinate.y)) * 0.15;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x + 2.0*blurSize, textureCoordinate.y)) * 0.12;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x + 3.0*blurSize, textureCoordinate.y)) * 0.09;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x + 4.0*blurSize, textureCoordinate.y)) * 0.05;\n"
                    + "\n"
                    + "   gl_FragColor = sum;\n"
                    + "}\n";

    /**
     * Uses the same weights as the horizontal shader but steps along y with singleStepOffset.y, so
     * it ignores the x component that setUniforms also writes.
     */
    private static String verticalBlurShader =
            "precision mediump float;\n"
                    + "varying mediump vec2 textureCoordinate;\n"
                    + "\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform mediump vec2 singleStepOffset;\n"
                    + "\n"
                    + "void main(void)\n"
                    + "{  float blurSize = singleStepOffset.y;\n"
                    + "   vec4 sum = vec4(0.0);\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y - 4.0*blurSize)) * 0.05;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y - 3.0*blurSize)) * 0.09;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y - 2.0*blurSize)) * 0.12;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y - blurSize)) * 0.15;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y)) * 0.16;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y + blurSize)) * 0.15;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y + 2.0*blurSize)) * 0.12;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y + 3.0*blurSize)) * 0.09;\n"
                    + "   sum += texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y + 4.0*blurSize)) * 0.05;\n"
                    + "   gl_FragColor = sum;\n"
                    + "}\n";

    /**
     * The flag fixes which fragment shader this instance compiles, so changing direction needs a
     * new filter.
     */
    public BlurFilter(boolean isHorizontal) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                isHorizontal ? horizontalBlurShader : verticalBlurShader);
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        // This lookup queries getProgram(), so it must run after the program is linked;
        // setUniforms depends on the handle stored here.
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        // Skips the upload when the uniform was not found, so nothing is written to location -1.
        if (singleStepOffsetLocation >= 0) {
            // Both components are written even though each shader reads only one, so the same code
            // serves either direction. An outputWidth of zero gives Infinity under float division,
            // not an exception.
            singleStepOffsetValues[0] = 1.0f / outputWidth;
            singleStepOffsetValues[1] = 1.0f / outputHeight;
            setFloatVec2(singleStepOffsetLocation, singleStepOffsetValues);
        }
    }
}
