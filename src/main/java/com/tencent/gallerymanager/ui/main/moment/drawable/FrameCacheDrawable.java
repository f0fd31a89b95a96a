/*
 * Plays a video file as a drawable layer on a timeline that advances in 33 ms frames, and can
 * sample rendered frames for face detection. Timeline frames become decoder times through
 * frameToTimeUs and through timeSource, which the video decoder (and the audio decoder, if
 * initPlayers ran) polls for the playback position. setConfig must run before drawing: it
 * allocates the vertex and texture-coordinate buffers and both filters. prepareState moves
 * released (-3) to preparing (-2) to prepared (-1); prepare, release2 and release move it, and
 * seekTo reads it.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import androidx.annotation.CallSuper;
import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.FaceDetectHelper;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.decode.DecodedFrame;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

@RequiresApi(api = 18)
public class FrameCacheDrawable extends AbstractDrawable {

    protected RectF cropRect;
    protected ImageFilter matrixFilter;
    protected float alpha = 1.0f;
    private String path;

    private boolean captureEnabled = false;
    private long totalReadTimeMs = 0;
    private int readCount = 0;
    protected Boolean looping = false;
    int currentFrame = 0;
    private long startTimeUs;

    protected ImageFilter filter;
    VideoDecoder source;
    AudioDecoder cache;
    private RectF clipRect;
    private AudioPcmDecoder musicPlayer;
    private FaceTrackManager frameListener;

    public FrameCacheDrawable(String path) {
        this.path = path;
        source = new VideoDecoder(path);

        // A 90 or 270 degree rotation swaps the sides, so a 1920x1080 stream with rotation 90
        // gives w=1080, h=1920.
        int w = source.rotation % 180 == 0 ? source.videoWidth : source.videoHeight;
        int h = source.rotation % 180 == 0 ? source.videoHeight : source.videoWidth;
        new TextureSpec(w, h);
    }

    public FrameCacheDrawable(String path, RectF cropRect) {
        this.path = path;
        this.cropRect = cropRect;
        source = new VideoDecoder(path);
        int w = source.rotation % 180 == 0 ? source.videoWidth : source.videoHeight;
        int h = source.rotation % 180 == 0 ? source.videoHeight : source.videoWidth;
        new TextureSpec(w, h);

    }

    /**
     * Copies the RGBA pixels read on the GL thread into an ARGB_8888 bitmap through the buffer's
     * backing array, which exists because drawTexture allocates it on the heap.
     */
    private void saveFrame(IntBuffer buffer, int frameIndex, int width, int height) {
        if (buffer == null) {
            return;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
        if (image == null) {
            return;
        }
        if(frameListener != null && frameListener.getDetector() != null) {
            long timeUs = frameIndex * 33 * 1000;
            String str = "frame:"+frameIndex + " | mEndFrame:" + endTime;
            int preloadValue = 2;
            // With endTime 100: frames above 95 set endFace, and frames up to 97 are detected, so
            // 96 and 97 carry endFace=true and 98 or later are skipped.
            boolean endFace = (frameIndex > (endTime - 1 - preloadValue - preloadValue))? true : false; // 如果到头了,通知人脸检测,有结果了通知我
            if(frameIndex <= (endTime - 1 - preloadValue)) {
                FaceDetectHelper.detectFacesWithTiming(image, frameListener.getDetector(), timeUs, endFace);
            }
        }
    }

    public void setFrameListener(FaceTrackManager frameListener) {
        this.frameListener = frameListener;
    }

    public void setLooping(boolean loop) {
        this.looping = loop;
        source.setLoopPlayback(looping);
        if (cache != null)
            cache.onLoopingChanged(looping);
    }

    public void setCaptureEnabled(boolean enable) {
        this.captureEnabled = enable;
    }

    public void setClipRect(RectF clip) {
        this.clipRect = clip;
    }

    public void setStartTimeUs(long start) {
        this.startTimeUs = start;
    }

    /**
     * The same value sets the drawing opacity and the audio decoder's volume.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (cache != null)
            cache.setVolume(alpha);
    }

    /**
     * Returns the last timeline frame the decoder covers, projected onto the current loop; after
     * end of stream it adds 3.
     */
    @Override
    public int getCacheFrame() {
        long currentTime = (currentFrame - startTime) * 33 * 1000 + startTimeUs;
        long durationUs = source.durationUs;

        // For example, with durationUs 3,300,000, startTime 0 and startTimeUs 0, frame 150 maps to
        // 4,950,000 us, so loopCount is 1.
        int loopCount = durationUs == 0L ? 0 : (int) (currentTime / durationUs);

        // Until the decoder reaches the end, the cached position is used instead of the full duration
        int lastFrame = (int) (Math.floor(((!source.outputEos ? source.getDurationUs() : durationUs)
                + source.durationUs * loopCount) / 1000.0f / 33.0f) + startTime);

        // Continuing the example after end of stream: (3,300,000 + 3,300,000) / 1000 / 33 = 200,
        // so 203 is returned.
        return source.outputEos ? lastFrame + 3 : lastFrame;
    }

    public long getDurationUs() {
        return source.durationUs;
    }

    /**
     * Gives the decoders the player clock as a video position: time before this layer's startTime
     * frame reads as 0, startTimeUs is added, then it wraps modulo the duration when looping or is
     * capped at the duration otherwise.
     */
    protected VideoDecoder.PlaybackState timeSource = new VideoDecoder.PlaybackState() {
        @Override
        public long getPositionUs() {
            final long time = playerConfig.player.getNowTimeUs();
            long currentTime = time - startTime * 33 * 1000;
            if (currentTime < 0) {
                return 0;
            } else {
                currentTime += startTimeUs;

                if (looping && source.durationUs != 0) {
                    return currentTime % source.durationUs;
                } else {
                    return currentTime < source.durationUs ? currentTime : source.durationUs;
                }
            }
        }

        @Override
        public int getState() {
            return playerConfig.player.getState();
        }

        @Override
        public boolean isFinished() {
            return playerConfig.player.isFinished();
        }
    };
    float[] rotationMatrix = new float[16];

    @Override
    @CallSuper
    public void release() {
        if (playerConfig != null && playerConfig.listener != null) {
            playerConfig.listener.removeDrawable(this);
        }
        if (filter != null) {
            filter.destroy();
        }
        if (matrixFilter != null) {
            matrixFilter.destroy();
        }
        // Both decoders are released after the filters, and state -3 lets a later prepare rebuild
        // them.
        source.release();
        if (cache != null)
            cache.release();
        // -3: released
        prepareState.set(-3);
    }

    @Override
    public void setTimeRange(int startFrame, int endFrame) {
        super.setTimeRange(startFrame, endFrame);
        source.onProgress(startFrame, endFrame);

        if (cache != null) {
            cache.onTrackInfo(startFrame, endFrame);
        }

        // This large constant is the end used when looping, or when the computed end comes out as
        // 0.
        long endUs = 1073741823L;
        if (!looping) {
            // For example, startTimeUs 1,000,000 and frames 0 to 29 give 30 frames × 33,000 =
            // 990,000, so endUs is 1,990,000; it is capped at the video duration, and a negative
            // result also falls back to it.
            endUs = startTimeUs + (endFrame + 1 - startFrame) * 33L * 1000L;
            if (endUs > source.durationUs || endUs < 0L) {
                endUs = source.durationUs;
            }
            if (endUs == 0) {
                endUs = 1073741823L;
            }
        }
        source.setRange(startTimeUs, endUs);
        if (cache != null)
            cache.setRange(startTimeUs, endUs);

        if (musicPlayer != null) {
            musicPlayer.startTimeUs = startFrame * 33;
            musicPlayer.setRange(startTimeUs, endUs);
        }
    }

    @Override
    public void setConfig(MomentRenderState state) {
        playerConfig = state;
        source.setPlaybackState(timeSource);
        if (cache != null)
            cache.setListener(timeSource);

        // The rotation matrix turns about the z axis by the stream's rotation in degrees;
        // matrixFilter holds it.
        int rotation = source.rotation;
        if (rotation != 0) {
            Matrix.setRotateM(rotationMatrix, 0, rotation, 0, 0, 1);
        } else {
            Matrix.setIdentityM(rotationMatrix, 0);
        }
        matrixFilter = new ImageFilter();
        matrixFilter.init();
        matrixFilter.setMatrix(rotationMatrix);
        // Runs after playerConfig is assigned, because subclasses read playerConfig in initFilter().
        initFilter();
        state.listener.addDrawable(this);
        // 4 vertices × 2 floats × 4 bytes; direct and in native order so OpenGL can read them.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeBuffer = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        textureBuffer = bb.asFloatBuffer();

        if (position == null) {
            if (cropRect == null) {
                // Without a crop the layer covers the whole render target; a crop is given as
                // fractions, so on 720x1280 a crop of (0.5, 0, 1, 0.5) becomes (360, 0, 720, 640).
                position = new RectF(0, 0, state.renderer.spec.width, state.renderer.spec.height);
            } else {
                position = new RectF(state.renderer.spec.width * cropRect.left,
                        state.renderer.spec.height * cropRect.top,
                        state.renderer.spec.width * cropRect.right,
                        state.renderer.spec.height * cropRect.bottom);
            }
        }
        TexCoordFiller.fillRotated(cubeBuffer, textureBuffer, playerConfig.renderer.spec, position, source.videoWidth, source.videoHeight, source.rotation);
    }

    @CallSuper
    protected void initFilter() {
        filter = new ImageFilter();
        filter.init();
    }

    @Override
    public void drawFrame(int frameIndex, TextureFrameBuffer spec, boolean drawForCache) {
        // Draws with the filter's own vertex buffer and this layer's texture coordinates.
        drawTexture(frameIndex, spec, filter.vertexBuffer, getTextureBuffer(), drawForCache);
    }

    @Override
    public void drawTexture(int frameIndex, TextureFrameBuffer spec, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean drawForCache) {

        // Frames outside this layer's range draw nothing and do not advance the decoders.
        if (!isReady(frameIndex)) {
            return;
        }
        long time = frameToTimeUs(frameIndex);
        long nextTime = frameToTimeUs(frameIndex + 1);
        // A frame is dropped only when the next frame's time is more than 0.5 s earlier, which
        // happens when looping wraps; with duration 3,000,000, time 2,990,000 and next time 23,000
        // give drop=true if the next frame is in range.
        boolean drop = time > nextTime + 500000L && isReady(frameIndex + 1);
        
        boolean isLast = frameIndex + 1 == endTime;
        // The decoder is also pushed forward on the timeline's very last frame when this layer
        // starts within its first 5 frames.
        boolean forceNext = (drop || (isLast && (frameIndex + 1) == playerConfig.player.getAllFrame() && startTime < 5));
        DecodedFrame tex = source.getFrame(time, forceNext, isLast);
        if (cache != null)
            cache.renderAudio(time, forceNext, isLast);
        if (tex != null) {
            spec.bindFramebuffer();

            filter.setAlpha(alpha);
            GLES20.glViewport(0, 0, spec.spec.width, spec.spec.height);

            filter.setInputSize(source.videoWidth, source.videoHeight);
            filter.onOutputSizeChanged(spec.spec.width, spec.spec.height);
            filter.drawWithBuffers(tex.textureId, cubeBuffer, textureBuffer, spec);
            // Capture runs only for frames drawn for display, not those rendered into the cache.
            if (captureEnabled && !drawForCache) {
                // 抽帧,不要抽取那么多了,看能拿到几帧视频书
                if(frameIndex % 2 == 1) {
                    long start = SystemClock.uptimeMillis();
                    // glReadPixels reads the framebuffer bound above, writing four RGBA bytes into
                    // each int.
                    IntBuffer pixelBuffer = IntBuffer.allocate(spec.spec.width * spec.spec.height);

                    GLES20.glReadPixels(0, 0, spec.spec.width, spec.spec.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                    final IntBuffer finalPixelBuffer = pixelBuffer;
                    final int finalFrameIndex = frameIndex;
                    final long end = SystemClock.uptimeMillis();
                    String str = "read Pixel time:" + (end - start);
                    // The read time is summed and averaged on the GL thread; after more than 5
                    // reads, once the frame is within 5 of endTime, the average is reported and
                    // the counters reset before the frame goes to saveFrame.
                    playerConfig.stage.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            totalReadTimeMs += (end - start);
                            readCount++;
                            if (readCount > 5 && finalFrameIndex >= (endTime - 5)) {
                                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 11, String.format("readframe:%.2f", (double) totalReadTimeMs / (double) readCount)));
                                readCount = 0;
                                totalReadTimeMs = 0;
                            }
                            saveFrame(finalPixelBuffer, finalFrameIndex, spec.spec.width, spec.spec.height);
                        }
                    });
                }
                if(frameListener != null) {
                    frameListener.drawFrame(frameIndex, spec, drawForCache);
                }
            }
            notifyCallback(frameIndex, spec);
        }
    }


    @Override
    public FloatBuffer getCubeBuffer() {
        return cubeBuffer;
    }

    @Override
    public int getEntityHeight() {
        return source.videoHeight;
    }

    @Override
    public int getEntityWidth() {
        return source.videoWidth;
    }

    @Override
    public int getPrePareState() {
        return prepareState.get();
    }

    public void setMuted(boolean mute) {
    }

    @Override
    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    /**
     * Pauses but does not free the decoders, and only from the prepared state, so prepare can
     * resume them later.
     */
    @Override
    public void release2() {
        synchronized (prepareState) {
            // -1: prepared, -3: released
            if (prepareState.compareAndSet(-1, -3)) {
                source.pause();
                if (cache != null)
                    cache.stop();
                String str = "releaseCache" + path;
            }
        }
    }

    @Override
    public void prepare(int currentFrame) {
        synchronized (prepareState) {
            // -3: released, -2: preparing, -1: prepared
            if (prepareState.compareAndSet(-3, -2) || source.isUnavailable()) {
                source.prepare(playerConfig);
                long time = frameToTimeUs(currentFrame);
                source.resume(time);
                if (cache != null) {
                    cache.resume();
                    cache.play(time);
                }
                // This only succeeds if the state was moved to -2 above; a re-prepare of an
                // unavailable source leaves the state as it was.
                prepareState.compareAndSet(-2, -1);
                String str = "prepareCache" + path;
            } else if (prepareState.compareAndSet(-1, -1)) {
                long time = frameToTimeUs(currentFrame);
                 // When already prepared, a seek happens only if the decoder is more than 0.6 s
                 // past the target, for example last position 2,000,000 with target 1,300,000;
                 // gaps ahead are left for normal decoding.
                 if(source.getLastPositionUs() > time + 600000) {
                     source.seekTo(time);
                     if (cache != null)
                         cache.seekTo(time);
                 } 
            }
        }
    }

    /**
     * Out-of-range frames are ignored; a released layer is re-prepared at the frame instead of
     * seeking.
     */
    @Override
    public void seekTo(int frame) {
        if (isReady(frame)) {
            currentFrame = frame;
            if (prepareState.get() == -3) {
                prepare(currentFrame);
            } else {
                long time = frameToTimeUs(frame);
                source.seekTo(time);
                if (cache != null)
                	cache.seekTo(time);
            }
        }
    }

    @Override
    public void setPosition(RectF position) {
        if (this.position == null) {
            // The rectangle is copied into a RectF this layer owns, so later changes by the caller
            // do not move it.
            this.position = new RectF(position);
        } else {
            this.position.set(position);
        }
        // Before setConfig the buffers do not exist yet; setConfig fills them from the stored
        // position.
        if (playerConfig != null) {
            if (clipRect == null) {
                TexCoordFiller.fillRotated(cubeBuffer, textureBuffer, playerConfig.renderer.spec,
                        this.position,
                        source.videoWidth, source.videoHeight, source.rotation);
            } else {
                TexCoordFiller.fillCropped(cubeBuffer, textureBuffer, playerConfig.renderer.spec,
                        this.position,
                        clipRect);
            }
        }
    }

    public AudioPcmDecoder getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * setConfig and setTimeRange only give the audio decoder its listener and range if it exists
     * when they run.
     */
    public void initPlayers() {
        cache = new AudioDecoder(path);
        musicPlayer = new AudioPcmDecoder(path);
    }

    /**
     * For example, startTime 10, startTimeUs 500,000 and frame 40 give 30 × 33,000 + 500,000 =
     * 1,490,000 us; with a 1,000,000 us video that wraps to 490,000 when looping and is capped at
     * 1,000,000 otherwise; a zero duration gives 0.
     */
    public long frameToTimeUs(int currentFrame) {
        long time = (currentFrame - startTime) * 33 * 1000 + startTimeUs;

        if (source.durationUs == 0) {
            return 0L;
        } else {
            if (looping) {
                return time % source.durationUs;
            } else {
                return time < source.durationUs ? time : source.durationUs;
            }

        }
    }
}
