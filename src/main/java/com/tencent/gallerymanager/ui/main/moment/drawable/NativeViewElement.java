/*
 * Renders an Android view hierarchy into an OpenGL external texture and draws it as a textured
 * quad for a frame-based moment player. After setPlayerConfig, prepare inflates and lays out the
 * views, creates an OES texture with its SurfaceTexture and Surface, builds the vertex and
 * texture-coordinate buffers, and initializes the shader filter. Each draw call in the entity's
 * active frame range lets the subclass update its views in updateFrame, paints them onto the
 * Surface, latches that image into the texture and draws it with the filter into the target
 * buffer. prepare, the draw calls and release all issue GL calls, so they need the GL context
 * current on the calling thread.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.filter.TextureFilter;
import com.tencent.gallerymanager.smartbeauty.gl.MatrixConstants;
import com.tencent.gallerymanager.ui.main.moment.MomentPlayerConfig;
import com.tencent.gallerymanager.ui.main.moment.render.RenderBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glTexParameterf;
import static android.opengl.GLES20.glTexParameteri;

/**
 * @Description: MomentEntity的View化实现
 */

@TargetApi(15)
public class NativeViewElement extends FrameLayout implements MomentEntity {

    /**
     * Entity size in pixels; it fixes the measured view size, the Surface buffer size and the
     * filter input size, and falls back to the player output size in setPlayerConfig.
     */
    protected int height, width;
    protected int startTime, endTime;   //start :从第几帧开始， end: 要画到第几帧
    protected int duration;     //持续帧数

    protected MomentPlayerConfig playerConfig;   //播放视频的总控
    /**
     * Key that subclasses pass to MomentWordProvider to fetch their words and time.
     */
    protected int entityIndex;

    public NativeViewElement(Context context) {
        super(context);
    }

    /**
     * The FrameLayout measures the children first, then the view's own size is forced to the width
     * and height fields whatever specs arrive, so measureView reads back those same values.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    //子类需要重写添加相应的布局文件
    protected void inflateLayout() {
        LayoutInflater.from(playerConfig.context).inflate(R.layout.gl_view_test, this);
    }

    // Prepare SurfaceTexture and Surface.
    private int textureId;
    /**
     * surfaceTexture wraps the OES texture textureId, and surface is the side the views are
     * painted into; both stay null if createOesTexture returned 0.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    //按顶点坐标创建纹理与Surface
    private void setupSurface(float left, float top, float right, float bottom) {
        textureId = createOesTexture();
        if(textureId > 0) {
            surfaceTexture = new SurfaceTexture(textureId);
            // The buffer size matches the view size, so each lockCanvas returns a width by height
            // canvas for the laid-out views.
            surfaceTexture.setDefaultBufferSize(width, height);
            surface = new Surface(surfaceTexture);
            initCubeBuffers(left, top, right, bottom);  //输入顶点结果，默认纹理坐标
        }
    }

    //按宽高测量并布局
    public void measureView() {
        // EXACTLY specs together with onMeasure leave width and height unchanged on read-back; the
        // layout call at the origin gives the children positions before the first draw.
        int tempWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int tempHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        this.measure(tempWidth, tempHeight);

        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();

        this.layout(0, 0, width, height);
    }

    /**
     * Called from both setPlayerConfig and prepare, so a config set after prepare still updates
     * the filter's output size.
     */
    public void setOutputSize() {
        if(gpuFilter != null) {
            gpuFilter.setOutputSize(playerConfig.outputWidth, playerConfig.outputHeight);
        }
    }

    /**
     * Releases the filter, the texture and both surface objects; a later draw call would use the
     * released objects.
     */
    @Override
    public void release() {
        if(gpuFilter != null) {
            gpuFilter.destroy();
        }
        glDeleteTextures(1, new int[]{textureId}, 0);
        if(surfaceTexture != null) {
            surfaceTexture.release();
        }
        if(surface != null) {
            surface.release();
        }
    }

    // Create gpufilter and init with alpha values.
    private TextureFilter gpuFilter = new TextureFilter("attribute highp vec4 position;\n" +
                    "attribute highp vec4 inputTextureCoordinate;\n" +
                    "uniform highp mat4 vMatrix;\n" +
                    " \n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = vMatrix * position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}",
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "uniform highp float uAlpha; \n" +
                    "void main()\n" +
                    "{\n" +
                    "     mediump vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     gl_FragColor.rgb = color.rgb / color.a;\n" +
                    "     gl_FragColor.a = uAlpha * color.a; \n" +
                    "}");

    /**
     * Runs last in prepare, after measureView has fixed width and height, so the input size is the
     * laid-out view size and the output size is the player's; the sizes are set before init.
     */
    protected void prepareFilter() {
        gpuFilter.setInputSize(width, height);
        gpuFilter.setOutputSize(playerConfig.outputWidth, playerConfig.outputHeight);
        gpuFilter.init();
    }

    //调用本地方法建立opengl纹理
    private int createOesTexture() {
        // Generates one texture name on unit 0 and binds it as GL_TEXTURE_EXTERNAL_OES, the target
        // a SurfaceTexture samples into, with linear filtering and edge clamping; setupSurface
        // builds the surfaces only when the returned name is above 0.
        int[] tex = new int[1];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, tex, 0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, tex[0]);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    //注入播放配置，未设置宽高时使用输出尺寸
    @Override
    public void setPlayerConfig(MomentPlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
        // The fallback applies only when both sizes are non-positive; a positive width with zero
        // height keeps both as they are.
        if(height <= 0 && width <= 0) {
            width = this.playerConfig.outputWidth;
            height = this.playerConfig.outputHeight;
        }
        setOutputSize();
    }

    //每个特效做独特的初始化
    @Override
    public void prepare() {
        // The order matters: inflation needs playerConfig.context, measuring needs the inflated
        // views, the Surface buffer uses the measured size, and the quad spans the player's vertex
        // half-extents with top positive and bottom negative.
        setOutputSize();
        inflateLayout();
        measureView();
        setupSurface(-playerConfig.vertexHalfWidth, playerConfig.vertexHalfHeight, playerConfig.vertexHalfWidth, -playerConfig.vertexHalfHeight);
        prepareFilter();
    }

    //具体某一帧的画面
    @Override
    public void drawFrame(int nowFrame, RenderBuffer targetBuff) {
        // updateFrame changes the views, drawToTexture posts them to the Surface, and
        // updateTexImage latches the newest posted image into textureId before the filter samples
        // it; the shader divides rgb by the sampled alpha and multiplies that alpha by the alpha
        // field.
        if(isActive(nowFrame)) {
            updateFrame(nowFrame);
            drawToTexture();
            surfaceTexture.updateTexImage();

            gpuFilter.setMatrix(playerConfig.viewMatrix);
            gpuFilter.setAlpha(alpha);
            gpuFilter.draw(textureId, cubeBuffer, textureBuffer, targetBuff);
        }
    }

    //具体某一帧的画面，使用原始矩阵
    @Override
    public void drawFrameOriginal(int nowFrame, RenderBuffer targetBuff) {
        // Differs from drawFrame in using ORIGINAL_MATRIX in place of the player's view matrix and
        // in calling drawDirect, which is not handed this element's vertex and texture buffers.
        if(isActive(nowFrame)) {
            updateFrame(nowFrame);
            drawToTexture();
            surfaceTexture.updateTexImage();

            gpuFilter.setMatrix(MatrixConstants.ORIGINAL_MATRIX);
            gpuFilter.setAlpha(alpha);
            gpuFilter.drawDirect(textureId, targetBuff);
        }
    }

    @Override
    public FloatBuffer getCubeBuffer() {
        return cubeBuffer;
    }

    @Override
    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    //子类可覆写
    protected void updateFrame(int nowFrame) {

    }

    // Transfer the view to openGL texture.
    private Canvas canvas;
    /**
     * Created once, on the first successful lock, with anti-aliasing and bitmap filtering turned
     * on.
     */
    private DrawFilter drawFilter;

    private Canvas lockCanvas() {
        // If lockCanvas throws, the error is logged and canvas stays null, so drawToTexture skips
        // painting and unlockCanvas does nothing.
        canvas = null;
        if(surface != null) {
            try {
                canvas = surface.lockCanvas(null);
                if(drawFilter == null) {
                    drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(drawFilter);
                }
            } catch (Exception e) {
                Log.e("GLViewWrap", "error while rendering view to gl: " + e);
            }
        }
        return canvas;
    }

    private void unlockCanvas() {
        // Posting the canvas queues the frame for surfaceTexture; canvas is reset so the next lock
        // starts clean.
        if (canvas != null) {
            surface.unlockCanvasAndPost(canvas);
        }
        canvas = null;
    }

    public void drawToTexture() {
        Canvas c = lockCanvas();
        if(c != null) {
            // The locked buffer can still hold an earlier frame, so it is cleared to transparent
            // before the views draw over it.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            super.draw(c);
        }
        unlockCanvas();
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    //实体的宽高
    @Override
    public int getEntityWidth() {
        return width;
    }

    @Override
    public int getEntityHeight() {
        return height;
    }

    @Override
    public void setTime(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // For example, start 30 and end 130 give a duration of 100 frames.
        this.duration = this.endTime - this.startTime;
    }

    //获取当前进度(0.0f-1.0f)
    public float getProgress(int nowFrame) {
        // Linear in frames: start 30, duration 100 and frame 80 give 0.5; frames outside the range
        // go below 0 or above 1, and a zero duration gives NaN or infinity from the float
        // division.
        return (float) (nowFrame - startTime) / (float) duration;
    }

    //判断某一实体当前是否存活
    @Override
    public boolean isActive(int nowFrame) {
        // Both ends are inclusive, so start 10 and end 20 cover 11 frames.
        return (startTime <= nowFrame && endTime >= nowFrame);
    }

    private FloatBuffer cubeBuffer, textureBuffer;
    /**
     * Sent to the shader's uAlpha on each draw; this class never writes it, so it stays 1.0.
     */
    private float alpha = 1.0f;
    /**
     * One (u,v) pair per vertex in CUBE order: indices 0-1 go with left-bottom, 2-3 with
     * right-bottom, 4-5 with left-top and 6-7 with right-top; bottom vertices get the larger v.
     */
    float[] texCoords = new float[8];

    private void initCubeBuffers(float left, float top, float right, float bottom) {
        //顶点坐标
        float CUBE[] = { left, bottom,
                right, bottom,
                left, top,
                right, top};

        // The vertices are in strip order: bottom-left, bottom-right, top-left, top-right. They
        // are copied into a direct buffer in native byte order, 4 bytes per float.
        ByteBuffer bb = ByteBuffer.allocateDirect(CUBE.length * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeBuffer = bb.asFloatBuffer();
        cubeBuffer.put(CUBE);
        cubeBuffer.position(0);

        float texHeight = 1.0f;
        float texWidth = 1.0f;
        //顶点坐标的矩形高宽
        float rectWidth = right - left;
        float rectHeight = top - bottom;
        // Crops the texture to the quad's aspect ratio, centered. If the view is relatively
        // taller, a vertical band is kept: width 720, height 1280 and a 2 by 2 quad give a band
        // height of 720, so topCoor is 280/1280 = 0.21875 and bottomCoor is 0.78125.
        if(height/(float)width > rectHeight/rectWidth) {
            //纹理图的高
            int texHeightInt = (int) (width * rectHeight/rectWidth);
            //纹理上下坐标值
            float topCoor = (float) (height - texHeightInt)/2 / (float)height;
            float bottomCoor = 1.0f - topCoor;
            texCoords[0] = 0f;
            texCoords[4] = 0f;
            texCoords[7] = topCoor;
            texCoords[5] = topCoor;
            texCoords[6] = texWidth;
            texCoords[2] = texWidth;
            texCoords[1] = bottomCoor;
            texCoords[3] = bottomCoor;

        }else if (height/(float)width == rectHeight/rectWidth) {

            texCoords[0] = 0f;
            texCoords[4] = 0f;
            texCoords[7] = 0f;
            texCoords[5] = 0f;
            texCoords[6] = texWidth;
            texCoords[2] = texWidth;
            texCoords[1] = texHeight;
            texCoords[3] = texHeight;
        }else {
            // If the view is relatively wider, a horizontal band is kept: width 1280, height 720
            // and a 2 by 2 quad give a band width of 720, so leftCoor is 0.21875 and rightCoor is
            // 0.78125.
            int texWidthInt = (int) (height * rectWidth/rectHeight);
            float leftCoor = (float) (width - texWidthInt)/2 / (float)width;
            float rightCoor = 1.0f - leftCoor;
            texCoords[0] = leftCoor;
            texCoords[4] = leftCoor;
            texCoords[7] = 0f;
            texCoords[5] = 0f;
            texCoords[6] = rightCoor;
            texCoords[2] = rightCoor;
            texCoords[1] = texHeight;
            texCoords[3] = texHeight;
        }

        ByteBuffer cbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        textureBuffer = cbb.asFloatBuffer();
        textureBuffer.put(texCoords);
        textureBuffer.position(0);
    }

    //始终视为需要重绘
    @Override
    public boolean isDirty() {
        return true;
    }

    /**
     * Maps nowProgress linearly from [start, end] onto [0, 1], for example 0.025 in [0, 0.05]
     * gives 0.5; inputs outside the range give values outside [0, 1].
     */
    protected float interpolate(float nowProgress, float start, float end) {
        return (nowProgress - start) / (end - start);
    }

    /**
     * Mirror of interpolate: 1 at start, falling to 0 at end.
     */
    protected float interpolateReverse(float nowProgress, float start, float end) {
        return (end - nowProgress) / (end - start);
    }

    /**
     * Shifts the linear position to run from -1 to 0, giving 0 at start and 1 at end with
     * overshoot between; tension 2 at the midpoint gives 0.25 * 0.5 + 1 = 1.125.
     */
    protected float easeOutBack(float nowProgress, float start, float end, float tension) {
        float nowX = interpolate(nowProgress, start, end);
        nowX -= 1f;
        return (float) (nowX * nowX * ((tension + 1) * nowX + tension) + 1f);
    }

    /**
     * Gives 1 at both ends and 0 at the midpoint; for start 0.09 and end 0.13, progress 0.11 gives
     * 0.
     */
    protected float triangleWave(float nowProgress, float start, float end) {
        float nowX = interpolateReverse(nowProgress, start, end);

        return 2.0f * Math.abs(nowX - 0.5f);
    }
}
