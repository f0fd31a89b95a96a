/*
 * Common rendering contract: setConfig supplies render state before drawFrame draws a time into a
 * frame buffer. seekTo repositions and release frees resources.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

// 渲染处理的基础接口，用于统一进行初始化以及渲染的工作
public interface MomentDrawable {

    void setConfig(MomentRenderState config);
    void drawFrame(int time, @NonNull TextureFrameBuffer sourceBuffer, boolean offscreen);
    void seekTo(int time);
    void release();
}
