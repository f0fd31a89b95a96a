/*
 * Adds a time window and a progress value to ImageFilter, so a filter only draws for times in
 * [startTime, endTime). Each render call checks the window, sets progress from the frame time and
 * draws. onDrawArraysPre then uploads progress to the process uniform that onInit looks up.
 * setFrameInfo must come before prepareFrame, which sizes the output and framebuffer from the
 * frame info and initialises GL state; endFrame releases that state.
 */
package com.tencent.gallerymanager.ui.main.moment.filter;

import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.FloatBuffer;

public class BaseFilter extends ImageFilter {

    protected int duration;
    protected int startTime;
    protected int endTime;
    protected MomentRenderState frameInfo;

    protected int processLocation = -1;
    protected float progress = -1.0f;
    protected int textureIndex;

    public BaseFilter() {
        super();
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void renderFrame(int frameTime, TextureFrameBuffer frameBuffer) {
        if (!isInRange(frameTime)) return;
        progress = computeProgress(frameTime);
        draw(textureIndex, frameBuffer);
    }

    public void renderFrameWithBuffers(int frameTime, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, TextureFrameBuffer frameBuffer) {
        if (!isInRange(frameTime)) return;
        progress = computeProgress(frameTime);
        drawWithBuffers(textureIndex, vertexBuffer, textureBuffer, frameBuffer);
    }

    /**
     * Example: a range of 30 to 60 gives a duration of 30, so frame 45 yields 0.5. Inside the
     * range, progress runs from 0 up to just under 1.
     */
    public float computeProgress(int frameTime) {
        return (float) ((float) (frameTime - startTime) / (float) duration);
    }

    /**
     * The end is exclusive, so when start equals end no time is in range and the render calls
     * never reach computeProgress with a zero duration.
     */
    public boolean isInRange(int timestamp) {
        return startTime <= timestamp && timestamp < endTime;
    }

    public void prepareFrame() {
        onOutputSizeChanged(frameInfo.offsetX, frameInfo.offsetY);
        initFrameBuffer(frameInfo.offsetX, frameInfo.offsetY);
        init();
    }

    public void endFrame() {
        destroy();
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public void setFrameInfo(MomentRenderState frameInfo) {
        this.frameInfo = frameInfo;
    }

    /**
     * Values use the same unit as frameTime; buildTimeline passes frame numbers.
     */
    public void setRange(int start, int end) {
        this.startTime = start;
        this.endTime = end;
        this.duration = endTime - startTime;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(processLocation, progress);
    }

    @Override
    protected void onInit() {
        super.onInit();
        processLocation = GLES20.glGetUniformLocation(programId, "process");
    }
}
