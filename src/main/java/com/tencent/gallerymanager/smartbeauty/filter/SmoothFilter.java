package com.tencent.gallerymanager.smartbeauty.filter;

/**
 * Skin smoothing in one pass: the picture is mixed with a small neighbourhood average, by
 * strength, and lifted by brightness. The beauty filters are smoothers with their own values.
 */
public class SmoothFilter extends ImageFilter {

    private final int type;

    public SmoothFilter(int type, float strength, float brightness) {
        super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "    vec2 d = vec2(0.002, 0.002);\n"
                + "    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
                + "    vec3 sum = c;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(d.x, 0.0)).rgb;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(d.x, 0.0)).rgb;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d.y)).rgb;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d.y)).rgb;\n"
                + "    vec3 smoothed = mix(c, sum / 5.0, " + String.format(java.util.Locale.US, "%.3f", strength) + ");\n"
                + "    gl_FragColor = vec4(clamp(smoothed + " + String.format(java.util.Locale.US, "%.3f", brightness) + ", 0.0, 1.0), 1.0);\n"
                + "}");
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
