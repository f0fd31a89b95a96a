package com.tencent.gallerymanager.smartbeauty.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.BootstrapManager;
import com.tencent.gallerymanager.smartbeauty.FilterFactory;

/**
 * Automatic exposure and colour: the picture's mean brightness (setBitmap or setStats) sets a gain
 * that pulls it toward mid grey, with a little more contrast and colour. Without a picture the gain
 * is 1. The auto scale blends the result with the original (1 = full effect).
 */
public class AutoFilter extends ImageFilter {

    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float gain;\n"
            + "uniform float scale;\n"
            + "void main()\n"
            + "{\n"
            + "    vec3 o = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    vec3 c = o * gain;\n"
            + "    float l = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(l), c, 1.1);\n"
            + "    c = (c - 0.5) * 1.08 + 0.5;\n"
            + "    gl_FragColor = vec4(mix(o, clamp(c, 0.0, 1.0), scale), 1.0);\n"
            + "}";

    private int gainLocation = -1;
    private int scaleLocation = -1;
    private float gain = 1f;
    private float scale = 1f;

    public AutoFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    /**
     * Samples about 64 x 64 pixels; a mean of 0.25 gives the largest gain, 1.25 (the gain stays
     * within 0.8 and 1.25).
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            gain = 1f;
            return;
        }
        int stepX = Math.max(1, bitmap.getWidth() / 64);
        int stepY = Math.max(1, bitmap.getHeight() / 64);
        double sum = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int p = bitmap.getPixel(x, y);
                sum += (0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff)) / 255.0;
                count++;
            }
        }
        setMeanLight(sum / count);
    }

    /** Same as setBitmap, from statistics already taken (light on a 0-255 scale). */
    public void setStats(BootstrapManager.ImageStats stats) {
        if (stats != null) {
            setMeanLight(stats.light / 255.0);
        }
    }

    public void setAutoScale(float scale) {
        this.scale = Math.max(0f, Math.min(1f, scale));
    }

    private void setMeanLight(double mean) {
        gain = (float) Math.max(0.8, Math.min(1.25, 0.5 / Math.max(mean, 0.01)));
    }

    @Override
    protected void getUniformLocations() {
        super.getUniformLocations();
        gainLocation = GLES20.glGetUniformLocation(getProgram(), "gain");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        if (gainLocation >= 0) {
            GLES20.glUniform1f(gainLocation, gain);
        }
        if (scaleLocation >= 0) {
            GLES20.glUniform1f(scaleLocation, scale);
        }
    }

    @Override
    public int getType() {
        return FilterFactory.AUTO;
    }
}
