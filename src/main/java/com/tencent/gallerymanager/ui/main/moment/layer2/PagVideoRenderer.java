/*
 * Decodes a video file into GL textures and hands each frame to PAG as a PAGImage, optionally
 * drawn over a blurred, low-resolution copy of itself as background. The constructor reads the
 * path, crop and rotated size; setConfig wires the playback clock and builds the quads and
 * filters; setTimeRange bounds the decoders; prepare starts or re-seeks them; prepareAt decodes
 * and renders one frame; release2 stops them and frees the framebuffers. Timeline frames are
 * mapped to media time at 33 ms per frame plus timeOffsetUs. prepareState (-3, -2, -1), guarded by
 * its own monitor, keeps prepare and release2 from interleaving.
 */
package com.tencent.gallerymanager.ui.main.moment.layer2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.smartbeauty.filter.BlurFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.decode.DecodedFrame;
import com.tencent.gallerymanager.ui.main.moment.drawable.AudioDecoder;
import com.tencent.gallerymanager.ui.main.moment.drawable.VideoDecoder;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.libpag.PAGImage;

public class PagVideoRenderer extends BaseLayer {
    /**
     * Display size after rotation: the decoder's width and height are swapped for 90 or 270 degree
     * videos.
     */
    private int width;
    private int height;
    private String filePath;
    /**
     * When true, media times wrap modulo the duration and setTimeRange leaves the range end open.
     */
    protected Boolean loop = false;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    /**
     * Created only when the constructor gets a model with imageInfo; every other method uses it
     * without a null check, so they require that case.
     */
    VideoDecoder mediaInfo;
    private PAGImage pagImage;
    // -3: released / not prepared, -2: preparing, -1: prepared
    protected AtomicInteger prepareState = new AtomicInteger(-3);
    private FloatBuffer blurVertices;
    private FloatBuffer blurTexCoords;
    private AudioPcmDecoder musicPlayer;

    /**
     * Optional audio track, created only by initOverlay; every use checks for null.
     */
    AudioDecoder overlayDrawable;


    public PagVideoRenderer(ContentInfo sourceModel) {
        if (sourceModel != null && sourceModel.imageInfo != null) {
            AbsImageInfo imageInfo = sourceModel.imageInfo;
            filePath = imageInfo.path;
            // A null or empty crop keeps the full-frame region; the rect holds fractions of the
            // frame, as setupBuffers multiplies it by width and height.
            if (!(sourceModel.cropRect == null || sourceModel.cropRect.isEmpty())) {
                region = new RectF(sourceModel.cropRect);
            }
            RectF displayRegion = new RectF(0, 0, 1, 1);
            if (!(sourceModel.displayRect == null || sourceModel.displayRect.isEmpty())) {
                displayRegion = new RectF(sourceModel.displayRect);
            }

            mediaInfo = new VideoDecoder(filePath);
            // For example a 1920x1080 stream with rotation 90 gives width 1080 and height 1920.
            int rotation = mediaInfo.rotation;
            this.width = (rotation % 180 == 0) ? mediaInfo.videoWidth : mediaInfo.videoHeight;
            this.height = (rotation % 180 == 0) ? mediaInfo.videoHeight : mediaInfo.videoWidth;
        }
    }

    private boolean useBlur = true;

    /**
     * Full-size target whose texture becomes the PAGImage when blur is on; allocated lazily in
     * prepareAt.
     */
    private TextureFrameBuffer blurFrameBuffer;

    /**
     * Blur chain at 1/16 of the output size, allocated on first use in renderBlur and freed by
     * releaseFrameBuffers.
     */
    private TextureFrameBuffer fboA;
    private TextureFrameBuffer fboB;
    private TextureFrameBuffer fboC;


    private TextureSpec frameSize;
    private TextureSpec blurFrameSize;

    private BlurFilter blurHorizontal = new BlurFilter(true);
    private BlurFilter blurVertical = new BlurFilter(false);
    private ImageFilter glFilter = new ImageFilter();
    private long timeOffsetUs;


    /**
     * Downscales the given texture (prepareAt passes the decoded frame's texture id) into fboA,
     * blurs vertically into fboB and horizontally into fboC, then draws fboC stretched into fbo.
     * Blurring at low resolution keeps each pass cheap while widening the blur.
     */
    private void renderBlur(TextureFrameBuffer fbo, int frameIndex) {
        if (!this.useBlur) {
            return;
        }

        long startTime = System.nanoTime();
        if (fboA == null) {
            fboA = new TextureFrameBuffer(frameSize);
            fboA.allocate();
        }
        fboA.attachTexture();
        fboA.bindFramebuffer();
        GLES20.glViewport(0, 0, fboA.spec.width, fboA.spec.height);
        // Each pass clears to transparent under premultiplied blending so pixels from the previous
        // frame do not leak into this one.
        TextureFrameBuffer.setPremultipliedBlend();
        TextureFrameBuffer.clearTransparent();
        glFilter.drawWithBuffers(frameIndex, vertices, texCoords, fboA);


        if (fboB == null) {
            fboB = new TextureFrameBuffer(frameSize);
            fboB.allocate();
        }
        fboB.attachTexture();
        fboB.bindFramebuffer();
        GLES20.glViewport(0, 0, fboB.spec.width, fboB.spec.height);
        TextureFrameBuffer.setPremultipliedBlend();
        TextureFrameBuffer.clearTransparent();
        // The output size is set before drawing so the filter's sampling step matches the target
        // it writes to.
        this.blurVertical.onOutputSizeChanged(fboB.spec.width, fboB.spec.height);
        this.blurVertical.draw(fboA.texture[0], fboB);

        if (fboC == null) {
            fboC = new TextureFrameBuffer(frameSize);
            fboC.allocate();
        }
        fboC.attachTexture();
        fboC.bindFramebuffer();
        GLES20.glViewport(0, 0, fboC.spec.width, fboC.spec.height);
        TextureFrameBuffer.setPremultipliedBlend();
        TextureFrameBuffer.clearTransparent();
        this.blurHorizontal.onOutputSizeChanged(fboC.spec.width, fboC.spec.height);
        this.blurHorizontal.draw(fboB.texture[0], fboC);

        // The target is bound without clearing; prepareAt draws the sharp frame over this
        // background afterwards.
        fbo.bindFramebuffer();
        GLES20.glViewport(0, 0, fbo.spec.width, fbo.spec.height);
        glFilter.drawTexture(fboC.texture[0]);


        String formatMsg = "blur time(us)：" + (System.nanoTime() - startTime) / 1000;
    }

    /**
     * Builds two quads: a sharp one showing the cropped region fitted inside the output, and a
     * background one spanning the whole output for the blur chain. Returns early without blur,
     * leaving the buffers and filters unset.
     */
    private void setupBuffers(MomentRenderState scene) {
        if (!useBlur) {
            return;
        }
        this.blurFrameSize = new TextureSpec(scene.offsetX, scene.offsetY);
        int w = this.width;
        int h = this.height;
        RectF crop = new RectF(0, 0, blurFrameSize.width, blurFrameSize.height);
        RectF frame = new RectF(region.left * w, region.top * h, region.right * w, region.bottom * h);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio: a full 1920x1080 frame in a 1080x1920 output scales by
        // min(0.5625, 1.78) = 0.5625 to 1080x607.5, centred with its top at 656.25.
        matrix.setRectToRect(frame, crop, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(frame);

        ByteBuffer verticesBuf = ByteBuffer.allocateDirect(4 * 2 * 4);
        verticesBuf.order(ByteOrder.nativeOrder());
        blurVertices = verticesBuf.asFloatBuffer();

        ByteBuffer texCoordsBuf = ByteBuffer.allocateDirect(4 * 2 * 4);
        texCoordsBuf.order(ByteOrder.nativeOrder());
        blurTexCoords = texCoordsBuf.asFloatBuffer();
        TexCoordFiller.fillCropped(blurVertices, blurTexCoords, this.blurFrameSize, frame, region);


        // For a 1088x1920 output this gives a 68x120 blur buffer.
        this.frameSize = new TextureSpec(this.scene.offsetX / 16, this.scene.offsetY / 16);
        ByteBuffer verticesBuf2 = ByteBuffer.allocateDirect(4 * 2 * 4);
        verticesBuf2.order(ByteOrder.nativeOrder());
        vertices = verticesBuf2.asFloatBuffer();

        ByteBuffer texCoordsBuf2 = ByteBuffer.allocateDirect(4 * 2 * 4);
        texCoordsBuf2.order(ByteOrder.nativeOrder());
        texCoords = texCoordsBuf2.asFloatBuffer();
        TexCoordFiller.fillRotated(vertices, texCoords, this.blurFrameSize,
                new RectF(0, 0, blurFrameSize.width, blurFrameSize.height),
                w, h, 0);

        // Filter programs are initialised here, so setConfig must run before prepareAt draws.
        this.blurHorizontal.init();
        this.blurVertical.init();
        this.glFilter.init();
    }

    /**
     * Fields are nulled so the lazy allocation in renderBlur and prepareAt recreates them on the
     * next draw.
     */
    private void releaseFrameBuffers() {
        if (blurFrameBuffer != null) {
            blurFrameBuffer.release();
            blurFrameBuffer = null;
        }

        if (fboA != null) {
            fboA.release();
            fboA = null;
        }
        if (fboB != null) {
            fboB.release();
            fboB = null;
        }
        if (fboC != null) {
            fboC.release();
            fboC = null;
        }

    }

    @Override
    public void setTimeRange(int startTime, int endTime) {
        super.setTimeRange(startTime, endTime);
        mediaInfo.onProgress(startTime, endTime);
        if (overlayDrawable != null) {
            overlayDrawable.onTrackInfo(startTime, endTime);
        }
        long endUs = Integer.MAX_VALUE / 2;
        if (!loop) {
            endUs = timeOffsetUs + (endTime + 1 - startTime) * 33L * 1000L;
            if (endUs > mediaInfo.durationUs || endUs < 0) {
                endUs = mediaInfo.durationUs;
            }
            if (endUs == 0) {
                endUs = Integer.MAX_VALUE / 2;
            }
        }

        mediaInfo.setRange(timeOffsetUs, endUs);
        if (overlayDrawable != null) {
            overlayDrawable.setRange(timeOffsetUs, endUs);
        }

        if (musicPlayer != null) {
            musicPlayer.startTimeUs = startTime * 33;
            musicPlayer.setRange(timeOffsetUs, endUs);
        }

    }

    @Override
    public void setConfig(MomentRenderState scene) {
        super.setConfig(scene);
        this.scene = scene;
        mediaInfo.setPlaybackState(this.clock);
        if (overlayDrawable != null) {
            overlayDrawable.setListener(this.clock);
        }
        setupBuffers(scene);
    }


    @Override
    public void prepare(int playingFrame) {
        synchronized (prepareState) {
            if (prepareState.compareAndSet(-3, -2)
                    || mediaInfo.isUnavailable()) {
                mediaInfo.prepare(scene);
                long us = frameTimeUs(playingFrame);
                mediaInfo.resume(us);

                if (overlayDrawable != null) {
                    overlayDrawable.resume();
                    overlayDrawable.play(us);
                }

                prepareState.compareAndSet(-2, -1);
                String formatMsg = "prepareCache" + filePath;
            } else if (prepareState.compareAndSet(-1, -1)) {
                long us = frameTimeUs(playingFrame);
                if (mediaInfo.getLastPositionUs() > us + 1000 * 600) {
                    mediaInfo.seekTo(us);

                    if (overlayDrawable != null) {
                        overlayDrawable.seekTo(us);
                    }
                }
            }
        }
    }

    @Override
    public void releaseResources() {
        releaseFrameBuffers();
        pagImage = null;
    }

    @Override
    public PAGImage getPagImage() {
        return pagImage;
    }

    /**
     * Derives the decoder's position from the player clock: at player time 5,000,000 us with the
     * layer starting at frame 30, the position is 5,000,000 − 990,000 = 4,010,000 us plus the
     * offset, wrapped modulo the duration when looping, else clamped to it. Before the layer
     * starts it returns 0.
     */
    protected VideoDecoder.PlaybackState clock = new VideoDecoder.PlaybackState() {
        @Override
        public long getPositionUs() {
            long us = scene.player.getNowTimeUs() - getStartTime() * 33 * 1000;
            if (us < 0) {
                return 0;
            }

            long offset = us + timeOffsetUs;
            if (loop) {
                return offset % mediaInfo.durationUs;
            }
            if (offset >= mediaInfo.durationUs) {
                return mediaInfo.durationUs;
            }
            return offset;
        }

        @Override
        public int getState() {
            return scene.player.getState();
        }

        @Override
        public boolean isFinished() {
            return !scene.player.isPlaying();
        }
    };

    @Override
    public int getPrePareState() {
        return prepareState.get();
    }

    @Override
    public void release2() {

        synchronized (prepareState) {
            if (prepareState.compareAndSet(-1, -3)) {
                mediaInfo.pause();

                if (overlayDrawable != null) {
                    overlayDrawable.stop();
                }
                releaseResources();
                String formatMsg = "releaseCache" + filePath;
            }
        }
    }

    @Override
    public void drawFrame(int playingFrame, TextureFrameBuffer fbo, boolean background) {
    }


    @Override
    public int getEntityHeight() {
        return mediaInfo.videoHeight;
    }

    @Override
    public int getEntityWidth() {
        return mediaInfo.videoWidth;
    }

    /**
     * Fractions of the frame; the default shows the whole frame.
     */
    private RectF region = new RectF(0, 0, 1, 1);


    @Override
    public boolean prepareAt(int frame) {
        if (isReady(frame)) {
            long start = SystemClock.uptimeMillis();
            long us = frameTimeUs(frame);
            int nextFrame = frame + 1;
            // the next frame jumps backwards (the video wrapped around)
            boolean wrapped = us > frameTimeUs(nextFrame) + 500000L && isReady(nextFrame);
            boolean isLastFrame = nextFrame == getEndTime();
            boolean flush = wrapped
                    || (isLastFrame && nextFrame == scene.player.getAllFrame() && getStartTime() < 5);
            if (overlayDrawable != null) {
                overlayDrawable.renderAudio(us, flush, isLastFrame);
            }
            DecodedFrame decodedFrame = mediaInfo.getFrame(us, flush, isLastFrame);
            String formatMsg = "onDrawFrame decodeOnUs:" + (SystemClock.uptimeMillis() - start);
            if (decodedFrame != null) {
                if (useBlur) {
                    long textureStart = SystemClock.uptimeMillis();
                    if (blurFrameBuffer == null) {
                        blurFrameBuffer = new TextureFrameBuffer(blurFrameSize);
                        blurFrameBuffer.allocate();
                    }
                    blurFrameBuffer.attachTexture();
                    // The blurred background is drawn first and the sharp cropped frame over it,
                    // then the combined texture is handed to PAG.
                    renderBlur(blurFrameBuffer, decodedFrame.textureId);
                    glFilter.drawWithBuffers(decodedFrame.textureId, blurVertices, blurTexCoords, blurFrameBuffer);
                    pagImage = PAGImage.FromTexture(blurFrameBuffer.texture[0], GLES20.GL_TEXTURE_2D,
                            blurFrameBuffer.spec.width, blurFrameBuffer.spec.height);
                    String textureMsg = "[\u9ad8\u65af\u6a21\u7cca]pagImage from texture:"
                            + (SystemClock.uptimeMillis() - textureStart);
                } else {
                    long textureStart = SystemClock.uptimeMillis();
                    // Without blur the decoder's texture is wrapped directly at the rotated
                    // display size.
                    pagImage = PAGImage.FromTexture(decodedFrame.textureId, GLES20.GL_TEXTURE_2D, this.width, height);
                    String textureMsg = "pagImage from texture:" + (SystemClock.uptimeMillis() - textureStart);
                }
                return true;
            }
        }
        return false;
    }

    public AudioPcmDecoder getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * Must be called before setConfig and setTimeRange, otherwise the audio decoder never gets its
     * clock listener or range.
     */
    public void initOverlay() {
        overlayDrawable = new AudioDecoder(filePath);
        musicPlayer = new AudioPcmDecoder(filePath);
    }

    /**
     * Must be set before setTimeRange, which folds it into the decode range.
     */
    public void setTimeOffset(long timeOffsetUs) {

        this.timeOffsetUs = timeOffsetUs;
    }

    /**
     * Frame 40 on a layer starting at frame 10 with no offset maps to 30 × 33,000 = 990,000 us. A
     * zero duration returns 0 before the modulo, which would otherwise divide by zero.
     */
    public long frameTimeUs(int frame) {
        long us = (frame - getStartTime()) * 33 * 1000 + timeOffsetUs;
        if (mediaInfo.durationUs == 0) {
            return 0;
        }
        if (loop) {
            return us % mediaInfo.durationUs;
        }
        if (us >= mediaInfo.durationUs) {
            us = mediaInfo.durationUs;
        }
        return us;
    }

}
