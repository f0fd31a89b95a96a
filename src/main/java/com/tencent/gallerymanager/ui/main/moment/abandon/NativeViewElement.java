/*
 * A deprecated frame layout that reports a fixed entity size instead of the one its parent offers,
 * and owns a shader program for drawing an external texture with extra alpha. The size comes from
 * the constructor or, when none was set, from the render state given to setPlayerConfig.
 * setPlayerConfig also passes that state's size to the shader as its output size.
 */
package com.tencent.gallerymanager.ui.main.moment.abandon;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.smartbeauty.filter.GlShaderSource;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;

import java.nio.FloatBuffer;

@TargetApi(VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
@Deprecated
public class NativeViewElement extends FrameLayout {
    private FloatBuffer cubeBuffer;
    private FloatBuffer textureBuffer;
    protected int startTime;
    protected int endTime;
    protected int entityWidth;   //实体宽度
    protected int entityHeight;  //实体高度
    protected MomentRenderState playerConfig;
    /**
     * The vertex stage transforms positions by vMatrix. The fragment stage samples an external OES
     * texture, divides color by alpha to undo premultiplication, and scales alpha by uAlpha.
     */
    private GlShaderSource shaderProgram = new GlShaderSource("attribute highp vec4 position;\nattribute highp vec4 inputTextureCoordinate;\n"
            +"uniform highp mat4 vMatrix;\n"
            +" \n"
            +"varying highp vec2 textureCoordinate;\n"
            +" \n"
            +"void main()\n"
            +"{\n"
            +"    gl_Position = vMatrix * position;\n"
            +"    textureCoordinate = inputTextureCoordinate.xy;\n"
            +"}", "#extension GL_OES_EGL_image_external : require\n"
            +"varying highp vec2 textureCoordinate;\n"
            +" \n"
            +"uniform samplerExternalOES inputImageTexture;\n"
            +"uniform highp float uAlpha; \nvoid main()\n"
            +"{\n"
            +"     mediump vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            +"     gl_FragColor.rgb = color.rgb / color.a;\n"
            +"     gl_FragColor.a = uAlpha * color.a; \n"
            +"}");


    /**
     * The extra argument is ignored; the entity takes the render state's offsetX and offsetY as
     * its width and height.
     */
    public NativeViewElement(MomentRenderState config, int extra) {
        super(config.context);
        playerConfig = config;
        entityWidth = config.offsetX;
        entityHeight = config.offsetY;
    }

    public NativeViewElement(MomentRenderState config, int x, int y, int extra) {
        super(config.context);
        playerConfig = config;
        entityWidth = x;
        entityHeight = y;
    }

    /**
     * This constructor leaves playerConfig null, so setPlayerConfig must run before
     * applyPlayerSize.
     */
    public NativeViewElement(Context context) {
        super(context);
    }

    public int getEntityWidth() {
        return entityWidth;
    }

    public int getEntityHeight() {
        return entityHeight;
    }

    public int getStartTime() {
        return startTime;
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    public FloatBuffer getCubeBuffer() {
        return cubeBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public int getEndTime() {
        return endTime;
    }

    public void applyPlayerSize() {
        if (null != shaderProgram) {
            shaderProgram.onOutputSizeChanged(playerConfig.offsetX, playerConfig.offsetY);
        }
    }

    public void setPlayerConfig(MomentRenderState config) {
        //首次赋予正确分辨率
        playerConfig = config;
        // Defaults apply only when both sizes are unset. For example, 0 by 0 with a 720 by 1280
        // state becomes 720 by 1280, but 0 by 300 stays 0 by 300.
        if ((entityHeight <= 0) && (entityWidth <= 0)) {//赋默认值
            entityWidth = config.offsetX;
            entityHeight = config.offsetY;
        }
        applyPlayerSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so children get measured; the view's own size is then
        // forced to the entity size whatever the specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(entityWidth, entityHeight);
    }
}
