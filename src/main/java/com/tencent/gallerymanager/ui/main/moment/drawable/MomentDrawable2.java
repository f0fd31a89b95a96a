package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.FloatBuffer;

/**
 * 动态相册中可绘制的图层
 */
public interface MomentDrawable2 extends MomentDrawable {
    /**
     * DrawableFactory passes the start and the start plus the length. Face decoration layers get a
     * length of Integer.MAX_VALUE / 2.
     */
    void setTimeRange(int startTime, int endTime);

    /**
     * 准备绘制
     *
     * @param timeMs 此刻的时间
     */
    void prepare(int timeMs);

    /**
     * 是否准备好了
     *
     * @param timeMs 此刻的时间
     * @return true if ready to draw
     */
    boolean isReady(int timeMs);

    /**
     * 清理资源
     */
    void release2();

    /**
     * 绘制
     *
     * @param timeMs      当前时间
     * @param frameBuffer 目标frameBuffer
     */
    void drawFrame2(int timeMs, TextureFrameBuffer frameBuffer, boolean timeChanged);

    /**
     * 使用指定的顶点与纹理坐标绘制
     *
     * @param timeMs       当前时间
     * @param frameBuffer  framebuffer
     * @param cubeBuffer   cubeBuffer
     * @param textureBuffer textureBuffer
     * @param timeChanged  timeChanged
     */
    void drawTexture(int timeMs, TextureFrameBuffer frameBuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean timeChanged);

    /**
     * 获取缓存的帧号
     *
     * @return int
     */
    int getCacheFrame();

    /**
     * 开始的时间
     *
     * @return int
     */
    int getStartTime();

    /**
     * 结束的时间
     *
     * @return int
     */
    int getEndTime();

    MomentDrawable2 withOffset(float x, float y, int intRotation);

    RectF getPosition();

    void setPosition(RectF position);

    FloatBuffer getCubeBuffer();

    FloatBuffer getTextureBuffer();

    /**
     * For ImageDrawable this is half the source video width, because the right half holds alpha.
     */
    int getEntityWidth();

    int getEntityHeight();

    float getFaceScale();

    float[] getFaceCenterOffset();

    boolean getIsEditable();

    /**
     * This flag is only stored and read through this pair.
     */
    void setIsEditable(boolean isEditable);

    /**
     * 脸的类型
     */
    int getFaceFeatureType();

    /**
     * 准备状态
     */
    int getPrePareState();


}
