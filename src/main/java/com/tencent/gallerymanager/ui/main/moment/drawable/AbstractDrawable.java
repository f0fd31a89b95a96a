package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the moment drawables share: the render state from setConfig, the frame range they show
 * in, where they are drawn, and their preparation state: -3 not prepared, -2 preparing,
 * -1 ready.
 */
public abstract class AbstractDrawable implements MomentDrawable2 {
    protected MomentRenderState playerConfig;
    protected final AtomicInteger prepareState = new AtomicInteger(-3);
    protected int startTime;
    protected int endTime;
    protected RectF position;
    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;
    private boolean editable;
    /** Face decoration settings of a sticker that follows a face (DrawableFactory sets them). */
    protected float faceScale;
    protected float[] faceCenterOffset = new float[0];
    protected int faceFeatureType;

    @Override
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** True once prepared (state -1). */
    @Override
    public boolean isReady(int time) {
        return prepareState.get() == -1;
    }

    /** True for a frame in [startTime, endTime]. */
    public boolean isInRange(int time) {
        return time >= startTime && time <= endTime;
    }

    @Override
    public void setIsEditable(boolean isEditable) {
        this.editable = isEditable;
    }

    @Override
    public boolean getIsEditable() {
        return editable;
    }

    @Override
    public float[] getFaceCenterOffset() {
        return faceCenterOffset;
    }

    @Override
    public float getFaceScale() {
        return faceScale;
    }

    public void setFaceScale(float faceScale) {
        this.faceScale = faceScale;
    }

    public void setFaceCenterOffset(float[] faceCenterOffset) {
        this.faceCenterOffset = faceCenterOffset != null ? faceCenterOffset : new float[0];
    }

    public void setFaceFeatureType(int faceFeatureType) {
        this.faceFeatureType = faceFeatureType;
    }

    @Override
    public RectF getPosition() {
        return position;
    }

    @Override
    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    @Override
    public FloatBuffer getCubeBuffer() {
        return cubeBuffer;
    }

    /** No offset copy by default. */
    @Override
    public MomentDrawable2 withOffset(float x, float y, int intRotation) {
        return null;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    /** Draws straight into the given buffer, the same as drawFrame. */
    @Override
    public void drawFrame2(int time, TextureFrameBuffer frameBuffer, boolean timeChanged) {
        drawFrame(time, frameBuffer, timeChanged);
    }

    /** 0 when the drawable follows no face feature. */
    @Override
    public int getFaceFeatureType() {
        return faceFeatureType;
    }

    /**
     * Called after a frame was drawn into the buffer; nothing listens by default, a subclass that
     * post-processes the frame overrides it.
     */
    protected void notifyCallback(int time, TextureFrameBuffer frameBuffer) {
    }
}
