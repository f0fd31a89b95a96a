package com.tencent.gallerymanager.smartbeauty.filter;

import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.gl.MatrixConstants;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GL ES 2 shader pass drawing one input texture over a full-screen quad. Subclasses add
 * uniforms (getUniformLocations/setUniforms) and extra input textures (load/bind/unbind/release
 * textures). Uniform values set with setFloat and the like are queued and applied at the next
 * draw, when the program is in use. Everything runs on a thread with a current GL context.
 */
public class ImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 vMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = vMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> pendingOnDraw = new LinkedList<>();

    protected int programId;
    protected int positionLocation = -1;
    protected int textureCoordinateLocation = -1;
    protected int inputTextureLocation = -1;
    protected int matrixLocation = -1;
    protected int alphaLocation = -1;
    protected int outputWidth;
    protected int outputHeight;
    protected int inputWidth;
    protected int inputHeight;
    protected float alpha = 1f;
    protected float[] matrix = MatrixConstants.getOriginalMatrix();

    /** Quad vertices used when a draw names none; replaceable (e.g. by the beauty mesh). */
    public FloatBuffer vertexBuffer = floatBuffer(CUBE);
    public final FloatBuffer defaultCubeBuffer = floatBuffer(CUBE);
    public FloatBuffer textureBuffer = floatBuffer(TEXTURE);

    private boolean initialized;
    private final int[] frameBuffer = {0};
    private final int[] frameTexture = {-1};

    public ImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Compiles the program and loads the textures once; later calls do nothing. */
    public void init() {
        if (initialized) {
            return;
        }
        onInit();
        getUniformLocations();
        loadTextures();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void onInit() {
        programId = linkProgram(vertexShader, fragmentShader);
    }

    protected void getUniformLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        matrixLocation = GLES20.glGetUniformLocation(programId, "vMatrix");
        alphaLocation = GLES20.glGetUniformLocation(programId, "alpha");
    }

    protected void loadTextures() {
    }

    protected void releaseTextures() {
    }

    protected void bindTextures() {
    }

    protected void unbindTextures() {
    }

    /** Sets the uniforms of each draw; the base sets the transform and alpha when present. */
    protected void setUniforms() {
        if (matrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        }
        if (alphaLocation >= 0) {
            GLES20.glUniform1f(alphaLocation, alpha);
        }
    }

    /** Last hook before the quad is drawn. */
    protected void onDrawArraysPre() {
    }

    /** A kind number of the filter for its owners; 0 for a plain pass. */
    public int getType() {
        return 0;
    }

    public int getProgram() {
        return programId;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    /** Gives the filter its own framebuffer of this size; getTextureId() then names its texture. */
    public void initFrameBuffer(int width, int height) {
        destroyFrameBuffer();
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                frameTexture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The texture of the filter's own framebuffer (initFrameBuffer), -1 without one. */
    public int getTextureId() {
        return frameTexture[0];
    }

    /** Draws the texture into the frame buffer with the filter's own quad. */
    public void draw(int textureId, TextureFrameBuffer output) {
        drawWithBuffers(textureId, vertexBuffer, textureBuffer, output);
    }

    /** Draws the texture into the frame buffer (the whole of it) with the given quad. */
    public void drawWithBuffers(int textureId, FloatBuffer cubeBuffer, FloatBuffer texBuffer, TextureFrameBuffer output) {
        output.bindFramebuffer();
        GLES20.glViewport(0, 0, output.spec.width, output.spec.height);
        onDraw(textureId, cubeBuffer, texBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the texture into the framebuffer bound now (the screen when none is). */
    public void drawTexture(int textureId) {
        onDraw(textureId, vertexBuffer, textureBuffer);
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer texBuffer) {
        if (!initialized) {
            return;
        }
        GLES20.glUseProgram(programId);
        runPendingOnDraw();
        setUniforms();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        bindTextures();
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        unbindTextures();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Deletes the program, the extra textures and the own framebuffer; init() may run again. */
    public void destroy() {
        if (!initialized) {
            return;
        }
        initialized = false;
        releaseTextures();
        GLES20.glDeleteProgram(programId);
        programId = 0;
        destroyFrameBuffer();
        synchronized (pendingOnDraw) {
            pendingOnDraw.clear();
        }
    }

    private void destroyFrameBuffer() {
        if (frameTexture[0] != -1) {
            GLES20.glDeleteTextures(1, frameTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameTexture[0] = -1;
            frameBuffer[0] = 0;
        }
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    protected void setFloatVec2(final int location, final float[] values) {
        final float[] copy = values.clone();
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, copy, 0));
    }

    protected void setFloatVec4(final int location, final float[] values) {
        final float[] copy = values.clone();
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, copy, 0));
    }

    protected void runOnDraw(Runnable task) {
        synchronized (pendingOnDraw) {
            pendingOnDraw.addLast(task);
        }
    }

    private void runPendingOnDraw() {
        while (true) {
            Runnable task;
            synchronized (pendingOnDraw) {
                task = pendingOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    private static int linkProgram(String vertexSource, String fragmentSource) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
