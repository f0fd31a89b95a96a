package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A moment layer drawn from an Android view: the subclass inflates its views into this layout
 * (inflateLayout), the view is measured at its own size, drawn into a Surface backed by an
 * external GL texture, and that texture is drawn into the frame at position.
 */
public abstract class ViewDrawable extends FrameLayout implements MomentDrawable2 {

    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    protected MomentRenderState playerConfig;
    protected final AtomicInteger prepareState = new AtomicInteger(-3);
    protected int startTime;
    protected int endTime;
    /** Where the view sits in the frame, in frame pixels. */
    protected RectF position;
    /** The moment size index the drawable was made for (0 portrait, else landscape). */
    protected final int momentSize;
    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;
    /** The measured size of the view, which is also the size of its surface. */
    protected int entityWidth = 1;
    protected int entityHeight = 1;
    protected SurfaceTexture surfaceTexture;

    private Surface surface;
    private final int[] oesTexture = {0};
    private int program;
    private int positionLocation;
    private int coordLocation;
    private int samplerLocation;
    private boolean inflated;
    private boolean editable;
    /** The frame size position is given in (setTargetSize); null when it is the output frame. */
    private RectF targetSize;

    public ViewDrawable(Context context, RectF imgPos, int momentSize) {
        super(context);
        this.position = imgPos != null ? new RectF(imgPos) : new RectF();
        this.momentSize = momentSize;
        this.cubeBuffer = newFloatBuffer();
        this.textureBuffer = newFloatBuffer();
    }

    private static FloatBuffer newFloatBuffer() {
        return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** Adds the views of this layer to the layout (called once, with playerConfig set). */
    protected abstract void inflateLayout();

    /** Called before each draw with the frame being drawn; subclasses update their views here. */
    protected void onFrameSelected(int frameTime) {
    }

    /**
     * Measures the view at its own size and sizes position to it around the same centre.
     */
    protected void refreshPosition() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        entityWidth = Math.max(1, getMeasuredWidth());
        entityHeight = Math.max(1, getMeasuredHeight());
        layout(0, 0, entityWidth, entityHeight);
        float cx = position.centerX();
        float cy = position.centerY();
        position.set(cx - entityWidth / 2f, cy - entityHeight / 2f, cx + entityWidth / 2f, cy + entityHeight / 2f);
    }

    @Override
    public void setConfig(MomentRenderState config) {
        this.playerConfig = config;
        if (!inflated) {
            inflated = true;
            inflateLayout();
        }
        refreshPosition();
        fillCoords();
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(entityWidth, entityHeight);
        }
    }

    public boolean isInRange(int time) {
        return time >= startTime && time <= endTime;
    }

    @Override
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void prepare(int timeMs) {
        prepareState.set(-1);
    }

    @Override
    public boolean isReady(int timeMs) {
        return prepareState.get() == -1;
    }

    @Override
    public int getPrePareState() {
        return prepareState.get();
    }

    @Override
    public void drawFrame(int time, @NonNull TextureFrameBuffer sourceBuffer, boolean offscreen) {
        drawTexture(time, sourceBuffer, cubeBuffer, textureBuffer, offscreen);
    }

    @Override
    public void drawFrame2(int timeMs, TextureFrameBuffer frameBuffer, boolean timeChanged) {
        drawTexture(timeMs, frameBuffer, cubeBuffer, textureBuffer, timeChanged);
    }

    /** Runs on the GL thread: redraws the view into its surface and the surface into the frame. */
    @Override
    public void drawTexture(int timeMs, TextureFrameBuffer frameBuffer, FloatBuffer cube, FloatBuffer texture, boolean timeChanged) {
        if (frameBuffer == null || !isInRange(timeMs)) {
            return;
        }
        ensureSurface();
        onFrameSelected(timeMs);
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            draw(canvas);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
        surfaceTexture.updateTexImage();

        frameBuffer.bindFramebuffer();
        GLES20.glViewport(0, 0, frameBuffer.spec.width, frameBuffer.spec.height);
        GLES20.glUseProgram(program);
        cube.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texture.position(0);
        GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, texture);
        GLES20.glEnableVertexAttribArray(coordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture[0]);
        GLES20.glUniform1i(samplerLocation, 0);
        TextureFrameBuffer.setAlphaBlend();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void ensureSurface() {
        if (surface != null) {
            return;
        }
        GLES20.glGenTextures(1, oesTexture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(oesTexture[0]);
        surfaceTexture.setDefaultBufferSize(entityWidth, entityHeight);
        surface = new Surface(surfaceTexture);
        program = linkProgram();
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        coordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        samplerLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    private static int linkProgram() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return p;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Frees the surface and the GL objects; the next draw creates them again. */
    @Override
    public void release2() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture[0] != 0) {
            GLES20.glDeleteTextures(1, oesTexture, 0);
            oesTexture[0] = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        prepareState.set(-3);
    }

    @Override
    public void release() {
        release2();
    }

    @Override
    public void seekTo(int time) {
    }

    @Override
    public int getCacheFrame() {
        return startTime;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public MomentDrawable2 withOffset(float x, float y, int intRotation) {
        return null;
    }

    @Override
    public RectF getPosition() {
        return position;
    }

    @Override
    public void setPosition(RectF position) {
        this.position = position;
        fillCoords();
    }

    /**
     * position is given for a frame of this size (for example the SD frame of the moment size);
     * it is scaled to the output frame when the coordinates are filled.
     */
    public void setTargetSize(RectF targetSize) {
        this.targetSize = targetSize;
    }

    private void fillCoords() {
        if (playerConfig == null || playerConfig.renderer == null || position == null) {
            return;
        }
        RectF pos = position;
        if (targetSize != null && targetSize.width() > 0 && targetSize.height() > 0
                && playerConfig.renderer.spec != null) {
            float sx = playerConfig.renderer.spec.width / targetSize.width();
            float sy = playerConfig.renderer.spec.height / targetSize.height();
            pos = new RectF(position.left * sx, position.top * sy, position.right * sx, position.bottom * sy);
        }
        TexCoordFiller.fillFrame(cubeBuffer, textureBuffer, playerConfig.renderer, pos);
    }

    @Override
    public FloatBuffer getCubeBuffer() {
        return cubeBuffer;
    }

    @Override
    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    @Override
    public int getEntityWidth() {
        return entityWidth;
    }

    @Override
    public int getEntityHeight() {
        return entityHeight;
    }

    @Override
    public float getFaceScale() {
        return 0;
    }

    @Override
    public float[] getFaceCenterOffset() {
        return new float[0];
    }

    @Override
    public boolean getIsEditable() {
        return editable;
    }

    @Override
    public void setIsEditable(boolean isEditable) {
        this.editable = isEditable;
    }

    @Override
    public int getFaceFeatureType() {
        return 0;
    }
}
