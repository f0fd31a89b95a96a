/*
 * Draws a frame source whose texture stores color in its left half and an alpha mask in its right
 * half, so its visible width is half the video width. setConfig wires the time source, builds a
 * rotation matrix and filters, allocates the vertex and texture-coordinate buffers, and resolves a
 * position. It then fills the coordinates for that position. setPosition refills them later, so
 * setConfig must come first. The nested ImageProgram shader rebuilds RGBA from the two halves.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 带透明通道的图片图层
 * <p>
 * 纹理左半部分为颜色，右半部分为透明度，实际宽度为纹理宽度的一半
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ImageDrawable extends FrameCacheDrawable {
    /** Position as fractions of the frame; null fills the whole frame. */
    private RectF relativePosition;

    public ImageDrawable(String filePath, RectF position) {
        super(filePath, position);
    }

    @Override
    public void setConfig(final MomentRenderState playerConfig) {
        // Stores the config first, because initFilter below reads offsetX and offsetY from it.
        this.playerConfig = playerConfig;
        source.setPlaybackState(timeSource);
        if (cache != null) {
            cache.setListener(timeSource);
        }
        // Rotates about the z axis by source.rotation degrees; 0 uses the identity matrix.
        if (source.rotation != 0) {
            Matrix.setRotateM(rotationMatrix, 0, source.rotation, 0.0f, 0.0f, 1.0f);
        } else {
            Matrix.setIdentityM(rotationMatrix, 0);
        }
        matrixFilter = new ImageFilter();
        matrixFilter.init();
        matrixFilter.setMatrix(rotationMatrix);
        initFilter();
        playerConfig.listener.addDrawable(this);

        // 32 bytes hold 8 floats, that is four 2D coordinates for a quad.
        ByteBuffer cubeBytes = ByteBuffer.allocateDirect(32);
        cubeBytes.order(ByteOrder.nativeOrder());
        this.cubeBuffer = cubeBytes.asFloatBuffer();
        ByteBuffer textureBytes = ByteBuffer.allocateDirect(32);
        textureBytes.order(ByteOrder.nativeOrder());
        this.textureBuffer = textureBytes.asFloatBuffer();

        // A position passed to the constructor is kept; only a null one is derived here. Example:
        // relativePosition (0.25, 0, 0.75, 1) on a 720×1280 spec gives (180, 0, 540, 1280).
        if (this.position == null) {
            TextureSpec spec = playerConfig.renderer.spec;
            if (this.relativePosition == null) {
                this.position = new RectF(0.0f, 0.0f, spec.width, spec.height);
            } else {
                this.position = new RectF(spec.width * relativePosition.left, spec.height * relativePosition.top,
                        spec.width * relativePosition.right, spec.height * relativePosition.bottom);
            }
        }

        // Half the video width is passed because only the left half holds color; e.g. a 1440-wide
        // source lays out as 720.
        TexCoordFiller.fillRotated(cubeBuffer, textureBuffer, this.playerConfig.renderer.spec,
                this.position, source.videoWidth / 2, source.videoHeight, source.rotation);
    }

    @Override
    public int getEntityWidth() {
        return this.source.videoWidth / 2;
    }

    @Override
    public void setPosition(RectF position) {
        // The first call copies the argument, so the caller's RectF is not shared; later calls
        // update that copy in place. Both need the buffers and config from setConfig.
        if (this.position == null) {
            this.position = new RectF(position);
        } else {
            this.position.set(position);
        }

        TexCoordFiller.fillRotated(cubeBuffer, textureBuffer, playerConfig.renderer.spec,
                this.position, source.videoWidth / 2, source.videoHeight, source.rotation);
    }

    @Override
    protected void initFilter() {
        super.initFilter();

        // Replaces the filter set up by the parent with the two-half shader, sized to the
        // half-width image.
        filter = new ImageProgram();
        filter.setInputSize(source.videoWidth / 2, source.videoHeight);
        filter.onOutputSizeChanged(playerConfig.offsetX, playerConfig.offsetY);
        filter.init();
    }

    public static class ImageProgram extends ImageFilter {
        public ImageProgram() {
            // Texture x is halved for color and halved plus 0.5 for alpha. Example: x 0.6 samples
            // color at 0.3 and the mask at 0.8; a mask pixel of (1.0, 0.5, 0.0) gives alpha 0.5.
            super("attribute highp vec4 position;\n" +
                    "attribute highp vec4 inputTextureCoordinate;\n" +
                    "uniform highp mat4 vMatrix;\n" +
                    " \n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = vMatrix * position;\n" +
                    "    textureCoordinate = vec2(inputTextureCoordinate.x, inputTextureCoordinate.y);\n" +
                    "}",
                "varying mediump vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform mediump float uAlpha; \n" +
                    "void main()\n" +
                    "{\n" +
                    "     mediump vec4 color = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n" +
                "     gl_FragColor.rgb = color.rgb;\n" +
                "     mediump vec3 colorAlpha = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y)).rgb;\n" +
                "     gl_FragColor.a = (colorAlpha.r + colorAlpha.g + colorAlpha.b) / 3.0; \n" +
                "}");
        }
    }
}
