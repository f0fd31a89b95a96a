package com.tencent.gallerymanager.smartbeauty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.tencent.gallerymanager.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the loaded bitmap with the android.media.effect effect picked by menu id (R.id.none shows
 * it unchanged). Texture 0 holds the bitmap, texture 1 the effect output. Everything GL runs on
 * the render thread in onDrawFrame; loadBitmap and setEffectId only store what to draw next.
 */
class EffectSurfaceRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";

    private static final float[] TEX_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private final int[] textures = new int[2];
    private EffectContext effectContext;
    private Effect effect;
    private boolean initialized = false;
    private volatile Bitmap pendingBitmap;
    private Bitmap currentBitmap;
    private volatile int effectId;

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int posCoordHandle;
    private final FloatBuffer texVertices = createBuffer(TEX_COORDS);
    private FloatBuffer posVertices = createBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    void loadBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    void setEffectId(int id) {
        effectId = id;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface means a new GL context, so everything is set up again on the next frame.
        initialized = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateVertices();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Bitmap bitmap = pendingBitmap;
        if (!initialized) {
            effectContext = EffectContext.createWithCurrentGlContext();
            initProgram();
            GLES20.glGenTextures(2, textures, 0);
            initialized = true;
            if (bitmap == null) {
                bitmap = currentBitmap;
            }
        }
        if (bitmap != null) {
            pendingBitmap = null;
            currentBitmap = bitmap;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            setTextureParameters();
            updateVertices();
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        int id = effectId;
        if (id != R.id.none && createEffect(id)) {
            effect.apply(textures[0], imageWidth, imageHeight, textures[1]);
            renderTexture(textures[1]);
        } else {
            renderTexture(textures[0]);
        }
    }

    /**
     * Creates the effect for a menu id, releasing the previous one. Returns false for an id that
     * is not an effect or an effect this device does not support.
     */
    private boolean createEffect(int id) {
        EffectFactory factory = effectContext.getFactory();
        if (effect != null) {
            effect.release();
            effect = null;
        }
        String name = null;
        if (id == R.id.autofix) {
            name = EffectFactory.EFFECT_AUTOFIX;
        } else if (id == R.id.bw) {
            name = EffectFactory.EFFECT_BLACKWHITE;
        } else if (id == R.id.brightness) {
            name = EffectFactory.EFFECT_BRIGHTNESS;
        } else if (id == R.id.contrast) {
            name = EffectFactory.EFFECT_CONTRAST;
        } else if (id == R.id.crossprocess) {
            name = EffectFactory.EFFECT_CROSSPROCESS;
        } else if (id == R.id.documentary) {
            name = EffectFactory.EFFECT_DOCUMENTARY;
        } else if (id == R.id.duotone) {
            name = EffectFactory.EFFECT_DUOTONE;
        } else if (id == R.id.filllight) {
            name = EffectFactory.EFFECT_FILLLIGHT;
        } else if (id == R.id.fisheye) {
            name = EffectFactory.EFFECT_FISHEYE;
        } else if (id == R.id.flipvert || id == R.id.fliphor) {
            name = EffectFactory.EFFECT_FLIP;
        } else if (id == R.id.grain) {
            name = EffectFactory.EFFECT_GRAIN;
        } else if (id == R.id.grayscale) {
            name = EffectFactory.EFFECT_GRAYSCALE;
        } else if (id == R.id.lomoish) {
            name = EffectFactory.EFFECT_LOMOISH;
        } else if (id == R.id.negative) {
            name = EffectFactory.EFFECT_NEGATIVE;
        } else if (id == R.id.posterize) {
            name = EffectFactory.EFFECT_POSTERIZE;
        } else if (id == R.id.rotate) {
            name = EffectFactory.EFFECT_ROTATE;
        } else if (id == R.id.saturate) {
            name = EffectFactory.EFFECT_SATURATE;
        } else if (id == R.id.sepia) {
            name = EffectFactory.EFFECT_SEPIA;
        } else if (id == R.id.sharpen) {
            name = EffectFactory.EFFECT_SHARPEN;
        } else if (id == R.id.temperature) {
            name = EffectFactory.EFFECT_TEMPERATURE;
        } else if (id == R.id.tint) {
            name = EffectFactory.EFFECT_TINT;
        } else if (id == R.id.vignette) {
            name = EffectFactory.EFFECT_VIGNETTE;
        }
        if (name == null || !EffectFactory.isEffectSupported(name)) {
            return false;
        }
        effect = factory.createEffect(name);
        if (id == R.id.autofix) {
            effect.setParameter("scale", 0.5f);
        } else if (id == R.id.brightness) {
            effect.setParameter("brightness", 2.0f);
        } else if (id == R.id.contrast) {
            effect.setParameter("contrast", 1.4f);
        } else if (id == R.id.duotone) {
            effect.setParameter("first_color", Color.YELLOW);
            effect.setParameter("second_color", Color.DKGRAY);
        } else if (id == R.id.filllight) {
            effect.setParameter("strength", 0.8f);
        } else if (id == R.id.fisheye) {
            effect.setParameter("scale", 0.5f);
        } else if (id == R.id.flipvert) {
            effect.setParameter("vertical", true);
        } else if (id == R.id.fliphor) {
            effect.setParameter("horizontal", true);
        } else if (id == R.id.grain) {
            effect.setParameter("strength", 1.0f);
        } else if (id == R.id.posterize) {
            effect.setParameter("posterize", 4);
        } else if (id == R.id.rotate) {
            effect.setParameter("angle", 180);
        } else if (id == R.id.saturate) {
            effect.setParameter("scale", 0.5f);
        } else if (id == R.id.sharpen) {
            effect.setParameter("scale", 0.5f);
        } else if (id == R.id.temperature) {
            effect.setParameter("scale", 0.9f);
        } else if (id == R.id.tint) {
            effect.setParameter("tint", Color.MAGENTA);
        } else if (id == R.id.vignette) {
            effect.setParameter("scale", 0.5f);
        }
        return true;
    }

    private void initProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        posCoordHandle = GLES20.glGetAttribLocation(program, "a_position");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static void setTextureParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Fits the image into the view keeping its aspect ratio; the rest of the view stays black.
     */
    private void updateVertices() {
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float viewAspect = (float) viewWidth / viewHeight;
        float imageAspect = (float) imageWidth / imageHeight;
        float relative = imageAspect / viewAspect;
        float x0, y0, x1, y1;
        if (relative > 1.0f) {
            x0 = -1.0f;
            x1 = 1.0f;
            y0 = -1.0f / relative;
            y1 = 1.0f / relative;
        } else {
            x0 = -relative;
            x1 = relative;
            y0 = -1.0f;
            y1 = 1.0f;
        }
        posVertices = createBuffer(new float[]{x0, y0, x1, y0, x0, y1, x1, y1});
    }

    private void renderTexture(int texture) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(posCoordHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(posCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(texSamplerHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static FloatBuffer createBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
