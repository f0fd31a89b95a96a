package com.tencent.gallerymanager.ui.main.story.video.mixer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.moment.MomentVideoEncoder;
import com.tencent.gallerymanager.ui.main.moment.music.AudioMixer;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.story.video.audio.AudioSegment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Audio track of a VideoMuxer. The source file's own audio (at srcAudioVolume) and the inserted
 * music decoders (at mixAudioVolume) are decoded to 44.1 kHz 16-bit stereo PCM, mixed by
 * AudioMixer, encoded to AAC and written into the shared MediaMuxer.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioMuxer {

    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_COUNT = 2;
    // 16 bit, 2 channels: 4 bytes per sample frame.
    private static final int BYTES_PER_FRAME = 4;
    private static final int BIT_RATE = 128000;

    private MediaMuxer muxer;
    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private int trackIndex = -1;
    private VideoMuxer.MuxerStartCallback callback;

    /** Decoder of the source file's own audio; null when there is no source path. */
    private AudioPcmDecoder srcDecoder;
    private ArrayList<AudioPcmDecoder> audioSrcList;
    private float srcAudioVolume;
    private float mixAudioVolume;

    /** PCM bytes queued so far; gives the presentation time of the next input buffer. */
    private long queuedBytes = 0;
    private long startTimeUs = 0;

    /**
     * startTimeMs is where decoding of srcPath starts. The source decoder starts saving its PCM
     * at once; the music decoders in audioSrcList are started by the caller.
     */
    public AudioMuxer(MediaMuxer muxer, String srcPath, ArrayList<AudioPcmDecoder> audioSrcList, float srcAudioVolume,
                      float mixAudioVolume, long startTimeMs, VideoMuxer.MuxerStartCallback callback) throws IOException {
        this.muxer = muxer;
        this.audioSrcList = audioSrcList;
        this.srcAudioVolume = srcAudioVolume;
        this.mixAudioVolume = mixAudioVolume;
        this.callback = callback;
        bufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        if (!TextUtils.isEmpty(srcPath)) {
            srcDecoder = new AudioPcmDecoder(srcPath);
            srcDecoder.startTimeUs = 0;
            srcDecoder.setRange(startTimeMs * 1000L, Long.MAX_VALUE);
            srcDecoder.savePcm();
        }
    }

    public boolean isTrackAdded() {
        return trackIndex >= 0;
    }

    /**
     * Blocks until every decoder has written its PCM, then mixes, encodes and writes the audio
     * track. Samples are stamped from startTimeMs on. Failures end in callBack.onError; a set
     * shouldStop ends the work early without an error.
     */
    public void writeMixedAudio(long startTimeMs, final MomentVideoEncoder.EncodeCallback callBack, final AtomicBoolean shouldStop) {
        startTimeUs = startTimeMs * 1000L;
        queuedBytes = 0;
        try {
            ArrayList<AudioSegment> segments = new ArrayList<>();
            ArrayList<Float> weights = new ArrayList<>();
            if (srcDecoder != null && waitForPcm(srcDecoder, shouldStop)) {
                segments.add(srcDecoder);
                weights.add(srcAudioVolume);
            }
            if (audioSrcList != null) {
                for (AudioPcmDecoder decoder : audioSrcList) {
                    if (decoder != null && waitForPcm(decoder, shouldStop)) {
                        segments.add(decoder);
                        weights.add(mixAudioVolume);
                    }
                }
            }
            if (isStopped(shouldStop)) {
                return;
            }

            if (segments.isEmpty()) {
                // No audio at all: only the end of stream goes to the encoder.
                queueInput(null, 0, true, shouldStop);
                drain(true, shouldStop);
                return;
            }

            float[] w = new float[weights.size()];
            for (int i = 0; i < w.length; i++) {
                w[i] = weights.get(i);
            }
            AudioMixer mixer = AudioMixer.create(w);
            mixer.setListener(new AudioMixer.MixListener() {
                @Override
                public void onData(byte[] data, int totalSize) throws IOException {
                    queueInput(data, data.length, false, shouldStop);
                    drain(false, shouldStop);
                }

                @Override
                public void onError(int code) {
                    if (callBack != null) {
                        callBack.onError(code, "audio mix failed", null);
                    }
                }

                @Override
                public void onComplete() {
                    queueInput(null, 0, true, shouldStop);
                    drain(true, shouldStop);
                }
            });
            mixer.mix(segments, shouldStop);
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onError(-1, "audio mux failed", e);
            }
        }
    }

    /** Status 3 is a finished PCM file, 4 a failed decode; 1 and 2 are still pending. */
    private boolean waitForPcm(AudioPcmDecoder decoder, AtomicBoolean shouldStop) {
        while ((decoder.status == 1 || decoder.status == 2) && !isStopped(shouldStop)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return decoder.status == 3 && !TextUtils.isEmpty(decoder.outputPath);
    }

    private static boolean isStopped(AtomicBoolean shouldStop) {
        return shouldStop != null && shouldStop.get();
    }

    /**
     * Feeds data to the encoder in pieces that fit its input buffers. With endOfStream an empty
     * buffer flagged end of stream follows the data.
     */
    private void queueInput(byte[] data, int length, boolean endOfStream, AtomicBoolean shouldStop) {
        int offset = 0;
        while (offset < length && !isStopped(shouldStop)) {
            int index = encoder.dequeueInputBuffer(10000);
            if (index < 0) {
                drain(false, shouldStop);
                continue;
            }
            ByteBuffer input = getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), length - offset);
            // Keep whole sample frames in one buffer.
            size -= size % BYTES_PER_FRAME;
            if (size <= 0) {
                size = Math.min(input.remaining(), length - offset);
            }
            input.put(data, offset, size);
            encoder.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
            queuedBytes += size;
            offset += size;
        }
        while (endOfStream && !isStopped(shouldStop)) {
            int index = encoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            drain(false, shouldStop);
        }
    }

    private long presentationTimeUs() {
        return startTimeUs + queuedBytes / BYTES_PER_FRAME * 1000000L / SAMPLE_RATE;
    }

    private ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return encoder.getInputBuffer(index);
        }
        return encoder.getInputBuffers()[index];
    }

    private ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return encoder.getOutputBuffer(index);
        }
        return encoder.getOutputBuffers()[index];
    }

    /**
     * Writes ready output to the muxer. The track is added on the format change, after which the
     * muxer is started once the video track is there too. With endOfStream it polls until the
     * end-of-stream buffer arrives.
     */
    private void drain(boolean endOfStream, AtomicBoolean shouldStop) {
        while (!isStopped(shouldStop)) {
            int status = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                if (callback != null) {
                    // Same wait as the video track: up to 40 tries, 200 ms apart.
                    int tryTime = 40;
                    while (!callback.tryStartMuxer() && tryTime-- > 0 && !isStopped(shouldStop)) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            } else if (status >= 0) {
                ByteBuffer output = getOutputBuffer(status);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Config data went to the muxer with the output format.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && output != null) {
                    if (callback != null && !callback.isMuxerStarted()) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                }
                encoder.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Releases the encoder and deletes the PCM file decoded from the source; the music decoders'
     * files belong to their owners.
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
        if (srcDecoder != null && !TextUtils.isEmpty(srcDecoder.outputPath)) {
            new File(srcDecoder.outputPath).delete();
        }
    }
}
