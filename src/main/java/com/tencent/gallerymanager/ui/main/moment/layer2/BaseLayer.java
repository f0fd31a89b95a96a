/*
 * Supplies a base for timed drawable layers. It stores a start and end time and keeps a frame
 * number. When configured, it registers itself with the render state's listener. Every other
 * MomentDrawable2 query gets an empty default: null, zero, false, an empty array or a no-op.
 * Subclasses must supply three things through the abstract methods: resource release, a PAGImage,
 * and a per-time preparation step.
 */
package com.tencent.gallerymanager.ui.main.moment.layer2;

import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable2;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.FloatBuffer;

import org.libpag.PAGImage;

public abstract class BaseLayer implements MomentDrawable2 {
    protected int startTime, endTime, frame;


    protected MomentRenderState scene;

    @Override
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void setConfig(MomentRenderState scene) {
        this.scene = scene;
        // Subclasses that override setConfig must call this first, because it sets scene, which
        // their own setup reads, and registers the layer with the scene's listener.
        scene.listener.addDrawable(this);
    }

    @Override
    public void release() {

    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public boolean isReady(int time) {
        // The range is half-open. With a range of 0 to 3000, time 0 is ready and time 3000 is not.
        // If endTime is not above startTime, no time is ready.
        return getStartTime() <= time && time < getEndTime();
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }


    @Override
    public RectF getPosition() {
        return null;
    }

    @Override
    public void setPosition(RectF position) {

    }

    @Override
    public boolean getIsEditable() {
        return false;
    }

    @Override
    public void setIsEditable(boolean isEditable) {

    }

    @Override
    public float[] getFaceCenterOffset() {
        // Returns a fresh zero-length array rather than null, so callers can read its length
        // without a null check.
        return new float[0];
    }

    @Override
    public float getFaceScale() {
        return 0;
    }

    @Override
    public int getFaceFeatureType() {
        return 0;
    }

    @Override
    public int getEntityWidth() {
        return 0;
    }

    @Override
    public int getEntityHeight() {
        return 0;
    }

    @Override
    public MomentDrawable2 withOffset(float prevOffsetX, float offsetY, int textureId) {
        // This base returns null instead of an offset drawable, so callers of withOffset on a
        // plain layer get nothing back.
        return null;
    }

    @Override
    public FloatBuffer getTextureBuffer() {
        return null;
    }

    @Override
    public FloatBuffer getCubeBuffer() {
        return null;
    }

    /**
     * Subclasses free their own GPU or image resources here, separately from release(), which does
     * nothing in this base.
     */
    public abstract void releaseResources();

    public abstract PAGImage getPagImage();

    /**
     * Returns whether the layer did preparation work for the given time; each subclass decides
     * what that work is.
     */
    public abstract boolean prepareAt(int time);

    @Override
    public void seekTo(int time) {
    }

    @Override
    public void drawTexture(int i, TextureFrameBuffer world, FloatBuffer vtxBuffer, FloatBuffer texBuffer, boolean isVideo) {
    }

    @Override
    public void drawFrame(int time, TextureFrameBuffer currentLayerBuffer,
                          boolean shouldLoadBitmap) {

    }

    @Override
    public void drawFrame2(int time, TextureFrameBuffer currentLayerBuffer,
                           boolean shouldLoadBitmap) {

    }

    @Override
    public int getCacheFrame() {
        return 0;
    }

}
