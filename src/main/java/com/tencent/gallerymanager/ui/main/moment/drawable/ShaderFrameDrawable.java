/*
 * Draws a video layer through a shader that derives each pixel's opacity from its brightness, with
 * the layer's alpha as a multiplier.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;

@RequiresApi(api = 17)
public class ShaderFrameDrawable extends FrameCacheDrawable {

    public ShaderFrameDrawable(String path, RectF cropRect) {
        super(path, cropRect);
    }

    @Override
    protected void initFilter() {
        // Reads playerConfig, so this may only run from setConfig() after playerConfig is assigned.
        filter = new AlphaShader();
        // Input and output sizes are set before init is called.
        filter.setInputSize(source.videoWidth, source.videoHeight);
        filter.onOutputSizeChanged(playerConfig.offsetX, playerConfig.offsetY);
        filter.init();
    }

    /**
     * The vertex stage multiplies positions by vMatrix; the fragment stage keeps RGB and sets
     * alpha to uAlpha times the mean of R, G and B, so black is fully transparent and a color
     * (0.6, 0.3, 0.0) with uAlpha 1 gets alpha 0.3.
     */
    public static class AlphaShader extends ImageFilter {

        public AlphaShader() {
            super("" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform mat4 vMatrix;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = vMatrix * position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}",
                    ""
                    + "varying mediump vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform mediump float uAlpha; \n" +
                    "void main()\n" +
                    "{\n" +
                    "     mediump vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     gl_FragColor.rgb = color.rgb;\n" +
                    "     gl_FragColor.a = uAlpha * (color.r + color.g + color.b) / 3.0; \n" +
                    "}");
        }
    }
}
