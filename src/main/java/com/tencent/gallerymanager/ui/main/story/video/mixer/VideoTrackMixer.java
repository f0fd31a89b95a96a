/*
 * Encodes frames drawn into a surface and writes the encoded samples as one track of a shared
 * MediaMuxer. The constructor configures and starts an encoder with surface input, choosing an AVC
 * profile and level from those the encoder lists. The caller renders into getInputSurface and
 * calls drainEncoder repeatedly, then once with endOfStream set to finish. When the encoder
 * reports its output format, the track is added and the mixer waits, through the callback, for the
 * muxer to start. A static flag, stored in preferences after a failed write, makes later instances
 * force increasing timestamps.
 */
package com.tencent.gallerymanager.ui.main.story.video.mixer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.moment.AudioConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTrackMixer {

    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Stays -1 until the encoder reports its output format; isTrackAdded depends on that.
     */
    private int trackIndex = -1;
    VideoMuxer.MuxerStartCallback callback;

    /**
     * Last timestamp written while timestampFix is on; zero means no sample has been seen yet.
     */
    private long lastPresentationTimeUs = 0;
    /**
     * Static, so it is shared by all instances; it is reloaded from preferences in each
     * constructor and switched on after a failed sample write.
     */
    public static boolean timestampFix = false;

    public VideoTrackMixer(MediaMuxer muxer, String mimeType, int width, int height, int bitrate, int frameRate, int iFrameInterval, VideoMuxer.MuxerStartCallback callback) {
        this.muxer = muxer;
        bufferInfo = new MediaCodec.BufferInfo();
        this.callback = callback;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface makes the encoder take frames from the input surface created below
        // rather than from byte buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        try {
            encoder = MediaCodec.createEncoderByType(mimeType);

            String avcEncoderLog;
            // When no profile and level is chosen, the format keeps the encoder defaults; the
            // outcome is only logged as a match or no match.
            MediaCodecInfo.CodecProfileLevel codecProfileLevel = selectProfileLevel(encoder, mimeType);
            avcEncoderLog = "encodeType:" + mimeType;
            if (codecProfileLevel != null) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
                mediaFormat.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
                avcEncoderLog = avcEncoderLog + " | has match!";
            } else {
                avcEncoderLog = avcEncoderLog + " | no match!";
            }
            encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // Profile and level are read back from the format given to configure. If a read fails,
            // for instance when no match was set, the error goes into the log text and the value
            // stays 0, which maps to "other".
            int profile = 0, level = 0;
            String profileLog = "", levelLog = "";
            try {
                profile = mediaFormat.getInteger(MediaFormat.KEY_PROFILE);
            } catch (Exception e) {
                profileLog = profileLog + " | profile Excep:" + e.toString();
            }
            try {
                level = mediaFormat.getInteger(MediaFormat.KEY_LEVEL);
            } catch (Exception e) {
                levelLog = levelLog + " & level Excep:" + e.toString();
            }
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 8, avcEncoderLog + " | profile:" + profile + "-" + avcProfileName(profile) + " | level:" + level + "-" + avcLevelName(level) + " | " + profileLog + levelLog));
        } catch (Exception e) {
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 2, "E:" + AudioConstants.encoderErrorDetail + " " + Log.getStackTraceString(e)));
            return;
        }

        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = encoder.createInputSurface();
        encoder.start();
        timestampFix = PrefStore.getInstance().getBoolean("M_W_O_T", false);
    }

    /**
     * Moves all ready output from the encoder into the muxer. With endOfStream false it returns
     * once nothing is ready within 10 ms; with true it signals end of input and keeps waiting for
     * the end-of-stream buffer. A set shouldStop ends the loop at the next check; null never stops
     * it early.
     */
    public void drainEncoder(boolean endOfStream, AtomicBoolean shouldStop) {
        if (encoder == null) {
            return;
        }

        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }

        // Only read below API 21, where output buffers are looked up by index in this array.
        ByteBuffer encoderOutputBuffers[] = encoder.getOutputBuffers();
        while (shouldStop == null || !shouldStop.get()) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = encoder.getOutputFormat();
                // The new format carries the codec config, so the track is added here, before any
                // sample is written.
                trackIndex = muxer.addTrack(newFormat);

                if (callback != null) {
                    boolean isAudioAfterFormatChange = PrefStore.getInstance().getBoolean("M_A_A_A_F_C", false);
                    // Polls with 200 ms sleeps while tryTime counts down from 40, or 50 with the
                    // stored preference: about 8 s or 10 s before giving up. Success or a set
                    // shouldStop ends it early, and an interrupted sleep just continues the
                    // polling.
                    int maxTryTime = isAudioAfterFormatChange ? 50 : 40;
                    int tryTime = maxTryTime;
                    while (!callback.tryStartMuxer() && tryTime-- > 0 && (shouldStop == null || !shouldStop.get())) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                        }
                    }
                    // Elapsed time is (maxTryTime - tryTime) * 200. Starting on the first try
                    // gives 0; after three sleeps tryTime is 37 and 600 ms is reported; giving up
                    // with 40 tries leaves tryTime at -1 and reports 8200 ms.
                    ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 2, "MUXER_STARTED:" + callback.isMuxerStarted() + ";" + (maxTryTime - tryTime) * 200L + ";" + "VideoTrackIndex:" + trackIndex + ";" + "isAudioAfterFormatChange:" + isAudioAfterFormatChange + ";" + "isStop:" + (shouldStop == null ? "null" : shouldStop.get())));
                }
            } else if (encoderStatus < 0) {
                // unexpected status from the encoder, ignore it
            } else {
                ByteBuffer encoderOutputBuffer = null;
                // getOutputBuffer by index exists from API 21; earlier versions use the array
                // fetched above, which is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    encoderOutputBuffer = encoder.getOutputBuffer(encoderStatus);
                } else {
                    encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                }
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                // If the muxer never started, for instance because polling gave up or was stopped,
                // the first sample throws here instead of being written.
                if (callback != null) {
                    if (!callback.isMuxerStarted()) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                }

                if (bufferInfo.size != 0) {
                    // Position and limit narrow the buffer to exactly this sample's bytes, which
                    // is the range the muxer writes.
                    encoderOutputBuffer.position(bufferInfo.offset);
                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    boolean throwException = false;
                    int errorTimes = 0;
                    // A failed write switches timestampFix on, stores it, reports the buffer
                    // details and retries once; a second failure for the same sample is rethrown.
                    do {
                        try {
                            // Example: after a sample at 5000 µs, one stamped 4000 µs is rewritten
                            // to 5001 µs, so written times never go backward while the fix is on.
                            if (timestampFix) {
                                if (lastPresentationTimeUs == 0) {
                                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                                } else if (lastPresentationTimeUs > bufferInfo.presentationTimeUs) {
                                    // 强制保持递增
                                    bufferInfo.presentationTimeUs = lastPresentationTimeUs + 1;
                                }
                                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                            }
                            muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
                            break;
                        } catch (Exception e) {
                            errorTimes++;
                            throwException = errorTimes > 1;
                            String msg = "WRITE_DATA_ERROR " + e.getMessage();
                            e.printStackTrace();
                            timestampFix = true;
                            PrefStore.getInstance().putBoolean("M_W_O_T", true);
                            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 10, " flags:" + bufferInfo.flags + " pst:" + bufferInfo.presentationTimeUs + " offset:" + bufferInfo.offset + " size:" + bufferInfo.size + " isReadOnly:" + encoderOutputBuffer.isReadOnly()));
                            if (throwException) {
                                throw e;
                            }
                        }
                    } while (true);
                }

                // Every dequeued buffer is handed back without rendering so the encoder can reuse
                // it; the end-of-stream check below still reads the flags kept in bufferInfo.
                encoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break; // out of while
                }
            }
        }

    }

    /**
     * Returns null when the encoder, its info or its capabilities for the type are missing, or
     * when it lists none of the four AVC profiles checked below.
     */
    private MediaCodecInfo.CodecProfileLevel selectProfileLevel(MediaCodec encoder, String encType) {
        if (encoder == null || TextUtils.isEmpty(encType)) {
            return null;
        }

        MediaCodecInfo info = encoder.getCodecInfo();
        MediaCodecInfo.CodecCapabilities cap = info != null ? info.getCapabilitiesForType(encType) : null;
        if (cap == null) {
            return null;
        }

        List<MediaCodecInfo.CodecProfileLevel> lstApplicable = new ArrayList<>();
        // 从高到低, 依次检查Profile, Level
        for (MediaCodecInfo.CodecProfileLevel item : cap.profileLevels) {
            if (item.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh // 8
                    || item.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain // 2
                    || item.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileExtended // 4
                    || item.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline // 1
                    ) {
                lstApplicable.add(item);
            }
        }

        if (lstApplicable.isEmpty()) {
            return null;
        }

        // Puts higher profile values first and returns -1 for equal profiles when the left entry
        // has the higher level; the head of the list is returned. For example, with Baseline (1)
        // and High (8) entries listed, a High entry is chosen.
        Collections.sort(lstApplicable, new Comparator<MediaCodecInfo.CodecProfileLevel>() {
            @Override
            public int compare(MediaCodecInfo.CodecProfileLevel o1, MediaCodecInfo.CodecProfileLevel o2) {
                if (o1.profile > o2.profile) {
                    return -1;
                }

                if (o1.profile == o2.profile && o1.level > o2.level) {
                    return -1;
                }

                if (o1.profile < o2.profile) {
                    return 1;
                }

                return 0;
            }
        });
        return lstApplicable.get(0);
    }

    public Surface getInputSurface() {
        if (inputSurface == null) {
            throw new RuntimeException("VideoMixer getInputSurface failed because of no call prepareMuxer");
        }
        return inputSurface;
    }

    /**
     * True once the output format has arrived and the track has been added to the muxer.
     */
    public boolean isTrackAdded() {
        return trackIndex >= 0;
    }

    /**
     * Stop and release are in separate try blocks, so a failing stop does not skip release. The
     * encoder is set to null either way.
     */
    public void release() {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder = null;
        }
        // The surface is released after the encoder that reads from it and then nulled, so a later
        // getInputSurface throws.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * Maps a profile constant to its name for the report text only; any value outside the listed
     * cases, including 0 from a failed read, gives "other".
     */
    private String avcProfileName(int profile) {
        String name;
        switch (profile) {
            case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                name = "AVCProfileBaseline";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                name = "AVCProfileMain";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                name = "AVCProfileExtended";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                name = "AVCProfileHigh";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                name = "AVCProfileHigh10";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                name = "AVCProfileHigh422";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                name = "AVCProfileHigh444";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline:
                name = "AVCProfileConstrainedBaseline";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh:
                name = "AVCProfileConstrainedHigh";
                break;
            default:
                name = "other";
                break;
        }
        return name;
    }

    /**
     * Same mapping for level constants, used only in the configuration report.
     */
    private String avcLevelName(int level) {
        String name;
        switch (level) {
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                name = "AVCLevel1";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                name = "AVCLevel1b";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                name = "AVCLevel11";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                name = "AVCLevel12";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                name = "AVCLevel13";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                name = "AVCLevel2";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                name = "AVCLevel21";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                name = "AVCLevel22";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                name = "AVCLevel3";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                name = "AVCLevel31";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                name = "AVCLevel32";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                name = "AVCLevel4";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                name = "AVCLevel41";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                name = "AVCLevel42";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                name = "AVCLevel5";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                name = "AVCLevel51";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                name = "AVCLevel52";
                break;
            default:
                name = "other";
                break;
        }
        return name;
    }
}
