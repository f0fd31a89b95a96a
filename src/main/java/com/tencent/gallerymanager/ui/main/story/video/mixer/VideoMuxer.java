/*
 * Writes an MP4 file from one audio and one video track, each produced by a helper object that
 * shares a single MediaMuxer. The caller first runs prepareMuxer, then builds the audio and video
 * sides and renders frames into getInputSurface. It then pushes data with drainVideo, processAudio
 * and finally finishVideo, and ends with stop and release. Both helpers get a callback through
 * which either side can try to start the muxer; it starts only once both tracks exist, since
 * MediaMuxer needs every track added before start.
 */
package com.tencent.gallerymanager.ui.main.story.video.mixer;

import android.annotation.TargetApi;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.moment.AudioConstants;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoEncoder;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoMuxer {

    private AudioMuxer audioMixer;
    private VideoTrackMixer videoMixer;
    private MediaMuxer muxer;

    /**
     * Read and written under the class-wide lock inside the callback; stop and release clear it
     * without taking that lock.
     */
    private boolean muxerStarted = false;
    /**
     * Holds the exception from the latest failed prepareAudio or prepareVideo; nothing here ever
     * clears it.
     */
    public Exception lastError;

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 同步调用，应该尽快返回
     */
    public void prepareMuxer(String outputFilePath) throws IOException {
        muxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * @param srcAudioVolume 畅拍工程文件音量
     * @param mixAudioVolume 插入音乐音量
     */
    public boolean prepareAudio(String srcPath, ArrayList<AudioPcmDecoder> audioSrcList, float srcAudioVolume, float mixAudioVolume, long startTimeMs) {
        try {
            // With a positive mix volume the decoder list is passed in and each decoder is asked
            // to save its PCM. With zero or negative volume no list is passed, so only the source
            // path is mixed.
            if (mixAudioVolume > 0) {
                audioMixer = new AudioMuxer(muxer, srcPath, audioSrcList, srcAudioVolume, mixAudioVolume, startTimeMs, callback);

                for (AudioPcmDecoder audioSrc : audioSrcList) {
                    audioSrc.savePcm();
                }

            } else {
                audioMixer = new AudioMuxer(muxer, srcPath, null, srcAudioVolume, mixAudioVolume, startTimeMs, callback);
            }
        } catch (Exception e) {
            lastError = e;
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean prepareVideo(String videoMime, int width, int height, int bitLength, int fps, int iFrameInterval) {
        try {
            // Uses the muxer set by prepareMuxer, so that call must come first; on failure the
            // error is kept and reported instead of thrown.
            videoMixer = new VideoTrackMixer(muxer, videoMime, width, height, bitLength, fps, iFrameInterval, callback);
        } catch (Exception e) {
            lastError=e;
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 2, "E:" + AudioConstants.prepareVideoErrorDetail));
            return false;
        }

        return true;
    }

    public Surface getInputSurface() {
        if (videoMixer == null) {
            throw new RuntimeException("VideoMixer getInputSurface failed because of no call prepareMuxer");
        }
        return videoMixer.getInputSurface();
    }

    public void processAudio(long startTimeMs, MomentVideoEncoder.EncodeCallback callBack, AtomicBoolean shouldStop) {
        audioMixer.writeMixedAudio(startTimeMs, callBack, shouldStop);
    }

    public void drainVideo(AtomicBoolean shouldStop) {
        videoMixer.drainEncoder(false, shouldStop);
    }

    public void finishVideo(AtomicBoolean shouldStop) {
        videoMixer.drainEncoder(true, shouldStop);
    }

    public void stop() {
        // The flag is cleared before stopping, so a repeated stop skips MediaMuxer.stop, which
        // throws when the muxer isn't running.
        boolean wasStarted = muxerStarted;
        muxerStarted = false;
        if (muxer != null && wasStarted) {
            muxer.stop();
        }
    }

    public void release() {
        muxerStarted = false;
        if (videoMixer != null) {
            videoMixer.release();
        }
        if (audioMixer != null) {
            audioMixer.release();
        }
        // Release errors are only printed, and the field is nulled so a second release skips the
        // muxer.
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer = null;
        }
    }

    private MuxerStartCallback callback = new MuxerStartCallback() {

        /**
         * Starts the muxer once both the audio and the video track have been added.
         */
        @Override
        public boolean tryStartMuxer() {
            // The lock is the class object, so it is shared by every VideoMuxer instance, not only
            // this one.
            synchronized (VideoMuxer.class) {
                if (audioMixer != null && videoMixer != null) {
                    if (!audioMixer.isTrackAdded()) {
                        return false;
                    }

                    if (!videoMixer.isTrackAdded()) {
                        return false;
                    }

                    // The muxer starts once; later calls still return true, so each side gets
                    // success once both tracks exist.
                    if (muxer != null && !muxerStarted) {
                        muxer.start();
                        muxerStarted = true;
                    }
                    return true;
                }
                return false;
            }
        }

        @Override
        public boolean isMuxerStarted() {
            synchronized (VideoMuxer.class) {
                return muxerStarted;
            }
        }
    };

    public interface MuxerStartCallback {
        boolean tryStartMuxer();
        boolean isMuxerStarted();
    }
}
