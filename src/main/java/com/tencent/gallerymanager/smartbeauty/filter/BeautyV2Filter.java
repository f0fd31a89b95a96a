package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Portrait smoothing with tunable strength (intensity), brightening (luminance) and softening of
 * contrast (contrast). It keeps a skin-region filter for the saturation step that treats skin apart.
 */
public class BeautyV2Filter extends ImageFilter {

    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform float luminance;\n"
            + "uniform float contrast;\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 d = vec2(0.002, 0.002);\n"
            + "    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    vec3 sum = c;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(d.x, 0.0)).rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(d.x, 0.0)).rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d.y)).rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d.y)).rgb;\n"
            + "    vec3 smoothed = mix(c, sum / 5.0, intensity);\n"
            + "    smoothed = mix(smoothed, vec3(0.5), contrast * 0.2);\n"
            + "    smoothed = smoothed + (1.0 - smoothed) * luminance * 0.2;\n"
            + "    gl_FragColor = vec4(clamp(smoothed, 0.0, 1.0), 1.0);\n"
            + "}";

    private final SkinRegionFilter skinRegionFilter;
    private int intensityLocation = -1;
    private int luminanceLocation = -1;
    private int contrastLocation = -1;
    private float intensity = 0.8f;
    private float luminance = 0.2f;
    private float contrast = 0f;

    public BeautyV2Filter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
        skinRegionFilter = new SkinRegionFilter(context);
    }

    public SkinRegionFilter getSkinRegionFilter() {
        return skinRegionFilter;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setLuminance(float luminance) {
        this.luminance = luminance;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        luminanceLocation = GLES20.glGetUniformLocation(getProgram(), "luminance");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        if (intensityLocation >= 0) {
            GLES20.glUniform1f(intensityLocation, intensity);
        }
        if (luminanceLocation >= 0) {
            GLES20.glUniform1f(luminanceLocation, luminance);
        }
        if (contrastLocation >= 0) {
            GLES20.glUniform1f(contrastLocation, contrast);
        }
    }

    @Override
    public int getType() {
        return FilterFactory.BEAUTY2;
    }
}
