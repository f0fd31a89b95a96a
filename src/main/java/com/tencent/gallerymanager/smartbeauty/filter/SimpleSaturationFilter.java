package com.tencent.gallerymanager.smartbeauty.filter;

import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Colour saturation: 1 leaves the picture, above 1 gives more colour (1.25 unless set).
 */
public class SimpleSaturationFilter extends ImageFilter {

    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float saturation;\n"
            + "void main()\n"
            + "{\n"
            + "    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    float l = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(clamp(mix(vec3(l), c, saturation), 0.0, 1.0), 1.0);\n"
            + "}";

    private int saturationLocation = -1;
    private float saturation = 1.25f;

    public SimpleSaturationFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        if (saturationLocation >= 0) {
            GLES20.glUniform1f(saturationLocation, saturation);
        }
    }

    @Override
    public int getType() {
        return FilterFactory.SATURATION;
    }
}
