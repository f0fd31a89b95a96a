package com.tencent.gallerymanager.smartbeauty.filter;

/**
 * A one-pass colour grade: saturation, contrast and brightness around mid grey, then a per-channel
 * tint. The named style filters are grades with their own values.
 */
public class ToneFilter extends ImageFilter {

    private final int type;

    public ToneFilter(int type, float saturation, float contrast, float brightness, float red, float green, float blue) {
        super(NO_FILTER_VERTEX_SHADER, buildShader(saturation, contrast, brightness, red, green, blue));
        this.type = type;
    }

    static String buildShader(float saturation, float contrast, float brightness, float red, float green, float blue) {
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
                + "    float l = dot(c, vec3(0.299, 0.587, 0.114));\n"
                + "    c = mix(vec3(l), c, " + glsl(saturation) + ");\n"
                + "    c = (c - 0.5) * " + glsl(contrast) + " + 0.5 + " + glsl(brightness) + ";\n"
                + "    c = c * vec3(" + glsl(red) + ", " + glsl(green) + ", " + glsl(blue) + ");\n"
                + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n"
                + "}";
    }

    private static String glsl(float value) {
        return String.format(java.util.Locale.US, "%.3f", value);
    }

    @Override
    public int getType() {
        return type;
    }
}
