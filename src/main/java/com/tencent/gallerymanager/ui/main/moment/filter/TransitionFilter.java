/*
 * A ParamFilter whose vertex shader comes from R.raw.transition and whose fragment shader is the
 * default one, which samples inputImageTexture and scales alpha by uAlpha. Its parameter map holds
 * start and end scale, start and end X and Y offsets, and decelerate and accelerate values, which
 * a timeline can override. It also feeds the shader's width and height uniforms from the current
 * frame info.
 */
package com.tencent.gallerymanager.ui.main.moment.filter;

import android.opengl.GLES20;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.HashMap;

public class TransitionFilter extends ParamFilter {

    protected int widthLocation;
    protected int heightLocation;

    public TransitionFilter() {
        super(BitmapTextures.readShaderFromRawResource(AppContextHolder.appContext, R.raw.transition),
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\nuniform highp float uAlpha; \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n     gl_FragColor.a = gl_FragColor.a * uAlpha;\n}",
                new HashMap<String, Float>() {{
            // 开始时放大倍数
            put("startScale", 1.0f);
            // 结束时放大倍数
            put("endScale", 1.0f);
            // 开始时的偏移
            put("startX", 0.0f);
            put("endX", 0.0f);
            put("startY", 0.0f);
            put("endY", 0.0f);
            // 按减速度移动
            put("decelerate", 0.0f);
            // 按加速度移动
            put("accelerate", 0.0f);
        }}, null);
    }

    @Override
    protected void onInit() {
        super.onInit();
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        // Reads scaleX and scaleY from frameInfo, so setFrameInfo must be called before drawing.
        setFloat(widthLocation, frameInfo.scaleX);
        setFloat(heightLocation, frameInfo.scaleY);
    }
}
