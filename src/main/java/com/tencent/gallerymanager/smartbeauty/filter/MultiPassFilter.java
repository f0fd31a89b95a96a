package com.tencent.gallerymanager.smartbeauty.filter;

import android.content.Context;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Multiply blend of the picture with itself, as many times as passes: each pass darkens the
 * colours the way stacked prints do.
 */
public class MultiPassFilter extends ImageFilter {

    public MultiPassFilter(Context context, int passes) {
        super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
                + "    gl_FragColor = vec4(pow(c, vec3(" + (Math.max(1, passes) + 1) + ".0)), 1.0);\n"
                + "}");
    }

    @Override
    public int getType() {
        return FilterFactory.MULTIPLY;
    }
}
