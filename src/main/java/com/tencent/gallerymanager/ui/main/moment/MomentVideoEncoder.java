package com.tencent.gallerymanager.ui.main.moment;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.MomentFrameScheduler;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Saves a moment as an mp4: on its own thread it draws every frame of the director (33 ms per
 * frame) into the input surface of an H.264 encoder, in a GL context shared with the player's,
 * and muxes the encoded video with the music file's audio track from musicStartUs on.
 */
@RequiresApi(api = 18)
public class MomentVideoEncoder {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final long TIMEOUT_US = 10000;

    public interface EncodeCallback {
        void onProgress(int percentage);

        void onSaved(String path);

        void onError(int errorCode, String errorMsg, Throwable e);

        void onCancel();
    }

    private final Context context;
    private final BaseMomentRenderer director;
    private MomentFrameScheduler frameListener;
    private MomentRenderState renderState;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public MomentVideoEncoder(Context context, BaseMomentRenderer director) {
        this.context = context;
        this.director = director;
    }

    public void setFrameListener(MomentFrameScheduler frameListener) {
        this.frameListener = frameListener;
    }

    public void setRenderState(MomentRenderState renderState) {
        this.renderState = renderState;
    }

    /** Stops a running save; its callback then gets onCancel. */
    public void cancel() {
        cancelled.set(true);
    }

    public void saveVideo(final EGLContext sharedContext, final String path, final String mime,
                          final String audioPath, final int frameRate, final int width, final int height,
                          final float videoVolume, final float musicVolume, final long musicStartUs,
                          final EncodeCallback callback) {
        cancelled.set(false);
        Thread thread = new Thread(() -> encode(sharedContext, path, mime, audioPath, frameRate,
                width & ~1, height & ~1, musicStartUs, callback), "MomentVideoEncoder");
        thread.start();
    }

    private void encode(EGLContext sharedContext, String path, String mime, String audioPath, int frameRate,
                        int width, int height, long musicStartUs, EncodeCallback callback) {
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface inputSurface = null;
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        TextureFrameBuffer previousRenderer = renderState != null ? renderState.renderer : null;
        TextureFrameBuffer frameBuffer = null;
        boolean muxerStarted = false;
        try {
            int fps = frameRate > 0 ? frameRate : 30;
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0);
            eglContext = EGL14.eglCreateContext(display, configs[0],
                    sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

            // Framebuffers are not shared between contexts, so the frame is composed in one made
            // here; the player's is put back afterwards.
            if (renderState != null) {
                TextureSpec spec = previousRenderer != null && previousRenderer.spec != null
                        ? previousRenderer.spec : new TextureSpec(width, height);
                frameBuffer = new TextureFrameBuffer(spec);
                frameBuffer.allocate();
                frameBuffer.attachTexture();
                renderState.renderer = frameBuffer;
            }

            int totalFrames = renderState != null && renderState.player != null ? renderState.player.getAllFrame() : 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int[] videoTrack = {-1};
            for (int frame = 0; frame < totalFrames; frame++) {
                if (cancelled.get()) {
                    break;
                }
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                if (frameListener != null) {
                    frameListener.updateByTime(frame);
                }
                if (frameBuffer != null) {
                    frameBuffer.bindFramebuffer();
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
                director.seekTo(frame);
                EGLExt.eglPresentationTimeANDROID(display, eglSurface, frame * 1000000000L / fps);
                EGL14.eglSwapBuffers(display, eglSurface);
                muxerStarted = drain(encoder, muxer, info, videoTrack, audioPath, musicStartUs, false, muxerStarted);
                if (callback != null) {
                    callback.onProgress((frame + 1) * 100 / totalFrames);
                }
            }
            if (cancelled.get()) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            encoder.signalEndOfInputStream();
            muxerStarted = drain(encoder, muxer, info, videoTrack, audioPath, musicStartUs, true, muxerStarted);
            if (!muxerStarted) {
                throw new IllegalStateException("no frame was encoded");
            }
            writeAudio(muxer, audioPath, musicStartUs, totalFrames * 1000000L / fps);
            muxer.stop();
            muxerStarted = false;
            if (callback != null) {
                callback.onSaved(path);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(MomentErrorCode.SAVE_FAILED, String.valueOf(e.getMessage()), e);
            }
        } finally {
            if (renderState != null) {
                renderState.renderer = previousRenderer;
            }
            if (frameBuffer != null) {
                frameBuffer.release();
            }
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(display, eglSurface);
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(display, eglContext);
                }
                EGL14.eglReleaseThread();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Exception ignored) {
                }
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (Exception ignored) {
                }
                muxer.release();
            }
        }
    }

    /**
     * Moves the encoded video into the muxer; starts the muxer (adding the audio track too) once
     * the encoder's format is known. Returns whether the muxer has started.
     */
    private boolean drain(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, int[] videoTrack,
                          String audioPath, long musicStartUs, boolean endOfStream, boolean started) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return started;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoTrack[0] = muxer.addTrack(encoder.getOutputFormat());
                audioTrack = addAudioTrack(muxer, audioPath);
                muxer.start();
                started = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && started && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(videoTrack[0], data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return started;
                }
            }
        }
    }

    private int audioTrack = -1;
    private MediaExtractor audioExtractor;

    private int addAudioTrack(MediaMuxer muxer, String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return -1;
        }
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(audioPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String m = f.getString(MediaFormat.KEY_MIME);
                if (m != null && m.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    audioExtractor = extractor;
                    return muxer.addTrack(f);
                }
            }
            extractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** Copies the music's samples from musicStartUs for durationUs, shifted to start at 0. */
    private void writeAudio(MediaMuxer muxer, String audioPath, long musicStartUs, long durationUs) {
        if (audioTrack < 0 || audioExtractor == null) {
            return;
        }
        try {
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            audioExtractor.seekTo(Math.max(0, musicStartUs), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            while (!cancelled.get()) {
                int size = audioExtractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long pts = audioExtractor.getSampleTime() - musicStartUs;
                if (pts > durationUs) {
                    break;
                }
                if (pts >= 0) {
                    info.set(0, size, pts, audioExtractor.getSampleFlags());
                    muxer.writeSampleData(audioTrack, buffer, info);
                }
                audioExtractor.advance();
            }
        } finally {
            audioExtractor.release();
            audioExtractor = null;
        }
    }
}
