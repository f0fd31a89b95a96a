/*
 * Decodes a file's first audio track with MediaExtractor and MediaCodec and reduces it to five
 * amplitude points per second of track length. The constructor opens the file and sizes everything
 * in prepareDecoder, then runs decodeAudio on a ThreadPoolManager task, so listener calls arrive
 * on that worker thread. decodeAudio collects decoded PCM in pcmBuffer. After each ten seconds of
 * input timestamps, computeSamples turns the buffered window into points in the shared
 * WaveformData, smoothSamples averages them, and the buffer is cleared. A last window covers the
 * rest of the track, then the completed result is reported and release frees the codec and
 * extractor.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Pair;

import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WaveformExtractor {
    private MediaExtractor extractor;

    private MediaCodec codec;
    private MediaFormat format;

    private int pcmEncoding;
    private int channelCount;

    private int sampleRate;
    private int totalFrames;

    private int sampleCount;
    /**
     * Points per second of audio; for a 60000 ms track, sampleCount becomes 300.
     */
    private int pointsPerSecond = 5;

    private long durationMs;

    /**
     * Decoded PCM of the current window; its position is the number of bytes collected so far.
     */
    private ByteBuffer pcmBuffer;

    private WaveformData waveformData;

    private OnWaveformListener listener = null;

    private ShortBuffer shortBuffer;
    private FloatBuffer floatBuffer;

    public interface OnWaveformListener {
        void onWaveformReady(boolean isCompleted, WaveformData waveformData);
    }

    public WaveformExtractor(String audioPath, OnWaveformListener listener) {
        // On failure no task is started and no listener is kept, so getWaveformData returns null.
        boolean ok = prepareDecoder(audioPath);
        if (ok) {
            this.listener = listener;
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    decodeAudio();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void decodeAudio() {

        try {
        codec.start();
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        byte[] chunk = null;
        int chunkSize = 0;

        long startSeekingUs = 0;
        long endSeekingUs = 0;
        int totalBytesRead = 0;

        boolean sawEos = false;
        Boolean firstSampleData = true;

        do {
            // Waits at most 100 µs for an input slot, so the loop alternates between feeding and
            // draining without blocking long on either.
            int inputBufferIndex = codec.dequeueInputBuffer(100);
            if (!sawEos && inputBufferIndex >= 0) {
                int sampleSize =
                        extractor.readSampleData(codecInputBuffers[inputBufferIndex], 0);

                if (firstSampleData
                        && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)
                        && sampleSize == 2) {
                    // A first AAC sample of only two bytes is skipped.
                    extractor.advance();
                } else {
                    // A negative size means the extractor has no more samples; an empty buffer
                    // flagged as end of stream tells the decoder to flush.
                    if (sampleSize < 0) {
                        // Set the size to 0 and the flag as end of stream.
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, -1,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawEos = true;
                    } else {
                        // Tracks the timestamp of the last queued sample, which serves as the
                        // current window's end time.
                        endSeekingUs = extractor.getSampleTime();
                        codec.queueInputBuffer(
                                inputBufferIndex, 0, sampleSize, endSeekingUs, 0 /* flags */);
                        extractor.advance();
                    }
                }
                firstSampleData = false;
            }

            int outputBufferIndex = codec.dequeueOutputBuffer(info, 100 /* timeoutUs */);

            if (outputBufferIndex >= 0 && info.size > 0) {
                // The copy array is reused and grows only when a larger output arrives.
                if (chunkSize < info.size) {
                    chunk = new byte[info.size];
                    chunkSize = info.size;
                }

                codecOutputBuffers[outputBufferIndex].get(chunk, 0, info.size);
                codecOutputBuffers[outputBufferIndex].clear();

                int originalPcmBufPosition = pcmBuffer.position();
                if (pcmBuffer.remaining() < info.size) {
                    // The new size is the bytes already held plus this chunk plus 2 MiB.
                    // Allocation is retried up to ten times on OutOfMemoryError; if every try
                    // fails, decoding stops and the final pass below works with what was
                    // collected.
                    int newSize = originalPcmBufPosition + info.size + (1 << 21);
                    ByteBuffer newPcmBuf = null;
                    int numTries = 10;
                    while (numTries > 0) {
                        try {
                            newPcmBuf = ByteBuffer.allocate(newSize);
                            break;
                        } catch (OutOfMemoryError e) {
                            numTries--;
                        }
                    }

                    if (numTries == 0) {
                        break;
                    }

                    // The old buffer's whole capacity fits, since it is smaller than position plus
                    // chunk size. The write position is then restored so later puts append.
                    pcmBuffer.rewind();
                    newPcmBuf.put(pcmBuffer);
                    pcmBuffer = newPcmBuf;
                    pcmBuffer.position(originalPcmBufPosition);
                }
                pcmBuffer.put(chunk, 0, info.size);
                codec.releaseOutputBuffer(outputBufferIndex, false /* render */);

                //每10秒做一次分析
                long duration = endSeekingUs - startSeekingUs;
                if (duration >= 10_000_000) {
                    //分析pcm数据
                    totalBytesRead = computeSamples(startSeekingUs, endSeekingUs, 0, totalBytesRead);
                    startSeekingUs = endSeekingUs;
                    if (listener != null) {
                        listener.onWaveformReady(false, waveformData);
                    }
                    //重置pcm数据大小,从头开始
                    pcmBuffer.clear();
                }
            } else if (outputBufferIndex >= 0) {
                // Empty outputs, such as a bare end-of-stream buffer, are handed back without
                // copying.
                codec.releaseOutputBuffer(outputBufferIndex, false /* render */);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }

            // An end-of-stream output ends decoding. The loop condition also stops once the
            // collected bytes, counted at two per sample per channel, reach totalFrames.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        } while (pcmBuffer.position() / (2 * channelCount) < totalFrames);

        // The final window runs from the last window's start to the track's end, in microseconds.
        long duration = durationMs * 1000;
        computeSamples(startSeekingUs, duration, 0, totalBytesRead);
        if (listener != null) {
            listener.onWaveformReady(true, waveformData);
        }
        } finally {
            // Runs even when decoding throws, so the codec and extractor are always stopped and
            // freed.
            release();
        }
    }

    /**
     * Reads the buffered window from the buffer's start up to its write position and splits it
     * into equal groups of frames. Each group's peak channel-averaged magnitude is stored as one
     * point, starting at index totalBytesReadSoFar. Example: 300 points over a 60000 ms track and
     * a 10 s window give round(300*10e6/60e6)+1 = 51 points; with 441000 16-bit stereo frames
     * buffered, each point covers 441000/51 = 8647 frames. If a window holds fewer frames than
     * points, the group loop never runs and those points stay -1.
     */
    private int computeSamples(long startUs, long endUs, int countSoFar, int totalBytesReadSoFar) {
        int startOffset = pcmBuffer.position();

        ByteOrder byteOrder = pcmBuffer.order();
        // ByteBuffer.allocate produces big-endian buffers, so the samples are read as
        // little-endian here and the original order is restored at the end.
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        int totalSamplesNeeded = (int) Math.round((double) sampleCount * (endUs - startUs)
                / (durationMs * 1000)) + 1;

        int remainingLength = startOffset - countSoFar;
        //样本下标
        int compCount = totalBytesReadSoFar;

        if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
            int numSamplesBuffer = remainingLength / (4 * channelCount);
            pcmBuffer.rewind();
            floatBuffer = pcmBuffer.asFloatBuffer();

            // Points at or past sampleCount are never written, which bounds the final window.
            for (int i = totalBytesReadSoFar; i < totalBytesReadSoFar + totalSamplesNeeded && i < sampleCount; i++) {
                int maxAmp = -1;
                for (int j = 0; j < numSamplesBuffer / totalSamplesNeeded; j++) {
                    float total = 0;
                    for (int channel = 0; channel < channelCount; channel++) {
                        if (floatBuffer.remaining() > 0) {
                            total += Math.abs(floatBuffer.get());
                        }
                    }
                    // Magnitudes in the range 0..1 are scaled to the int range; Java's
                    // float-to-int cast saturates at Integer.MAX_VALUE.
                    int average = (int) (total / channelCount * Integer.MAX_VALUE);
                    if (average > Integer.MAX_VALUE) {
                        average = Integer.MAX_VALUE;
                    }
                    if (average < 0) {
                        average = 0;
                    }
                    if (maxAmp < average) {
                        maxAmp = average;
                    }
                }
                waveformData.samples[i] = maxAmp;
                compCount = i;
            }
            // Smoothing covers the points before the last one written, which the next window
            // rewrites.
            smoothSamples(waveformData.samples, totalBytesReadSoFar, compCount - 1);
            waveformData.valueRange = new Pair<Integer, Integer>(0, Integer.MAX_VALUE);
            floatBuffer.rewind();
        } else if (pcmEncoding != AudioFormat.ENCODING_PCM_8BIT) {
            int numSamplesBuffer = remainingLength / (2 * channelCount);
            pcmBuffer.rewind();
            shortBuffer = pcmBuffer.asShortBuffer();

            for (int i = totalBytesReadSoFar; i < totalBytesReadSoFar + totalSamplesNeeded && i < sampleCount; i++) {
                int maxAmp = -1;
                for (int j = 0; j < numSamplesBuffer / totalSamplesNeeded; j++) {
                    int total = 0;
                    for (int channel = 0; channel < channelCount; channel++) {
                        if (shortBuffer.remaining() > 0) {
                            total += Math.abs(shortBuffer.get());
                        }
                    }
                    int average = total / channelCount;
                    // The clip matters because the absolute value of -32768, promoted to int, is
                    // 32768.
                    if (average > Short.MAX_VALUE) {
                        average = Short.MAX_VALUE;
                    }
                    if (average < 0) {
                        average = 0;
                    }
                    if (maxAmp < average) {
                        maxAmp = average;
                    }
                }
                waveformData.samples[i] = maxAmp;
                compCount = i;
            }
            smoothSamples(waveformData.samples, totalBytesReadSoFar, compCount - 1);

            waveformData.valueRange = new Pair<Integer, Integer>(0, (int) Short.MAX_VALUE);
            shortBuffer.rewind();
        } else {
            int numSamplesBuffer = remainingLength / channelCount;
            pcmBuffer.rewind();

            for (int i = totalBytesReadSoFar; i < totalBytesReadSoFar + totalSamplesNeeded && i < sampleCount; i++) {
                int maxAmp = -1;
                for (int j = 0; j < numSamplesBuffer / totalSamplesNeeded; j++) {
                    int total = 0;
                    for (int channel = 0; channel < channelCount; channel++) {
                        if (pcmBuffer.remaining() > 0) {
                            // 8-bit PCM is unsigned with silence at 128, so the magnitude is the
                            // distance from 128, which is at most 128 and is clipped to 127.
                            total += Math.abs((pcmBuffer.get() & 0xFF) - 128);
                        }
                    }
                    int average = total / channelCount;
                    if (average > Byte.MAX_VALUE) {
                        average = Byte.MAX_VALUE;
                    }
                    if (average < 0) {
                        average = 0;
                    }
                    if (maxAmp < average) {
                        maxAmp = average;
                    }
                }
                waveformData.samples[i] = maxAmp;
                compCount = i;
            }
            smoothSamples(waveformData.samples, totalBytesReadSoFar, compCount - 1);
            waveformData.valueRange = new Pair<Integer, Integer>(0, (int) Byte.MAX_VALUE);
            pcmBuffer.rewind();
        }

        pcmBuffer.order(byteOrder);
        // The write position is restored so decodeAudio can keep appending or clear the buffer.
        pcmBuffer.position(startOffset);

        return compCount;
    }

    /**
     * Opens the file, selects the first track whose MIME type starts with audio/, then creates and
     * configures a decoder for it and derives sizes from its format. Each failure releases what
     * was opened and returns false.
     */
    private boolean prepareDecoder(String audioPath) {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            release();
            return false;
        }

        int trackCount = extractor.getTrackCount();
        format = null;
        int trackIndex;
        for (trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            format = extractor.getTrackFormat(trackIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(trackIndex);
                break;
            }
        }
        // Reaching trackCount means that no audio track was found.
        if (trackIndex == trackCount) {
            release();
            return false;
        }
        codec = null;
        try {
            if (format != null) {
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            }
        } catch (IOException e) {
            e.printStackTrace();
            release();
            return false;
        }
        if (codec != null) {
            codec.configure(format, null /* surface */, null /* crypto */, 0 /* flags */);
        }
        if (format != null) {
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds.
            durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        }

        try {
            // Formats without KEY_PCM_ENCODING make getInteger throw, and 16-bit PCM is assumed.
            pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } catch (Exception ignore) {
            pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }

        // Example: a 183000 ms track gives round(5*183000/1000) = 915 points, and at 44100 Hz
        // totalFrames is 44100*183 = 8070300.
        sampleCount = Math.round(pointsPerSecond * durationMs / 1e3f);
        totalFrames = (int) (sampleRate * (durationMs / 1e3f) + 0.5f);

        // Sized for ten seconds of sampleRate times channelCount, scaled by the pcmEncoding value
        // and by 1.1 for headroom; decodeAudio grows the buffer when a chunk would not fit.
        pcmBuffer = ByteBuffer.allocate((int) (10 * sampleRate * channelCount * pcmEncoding * 1.1));

        waveformData = new WaveformData();
        waveformData.path = audioPath;
        waveformData.durationMs = durationMs;
        // Allocated once and filled in place by computeSamples, so the object handed out early
        // shows progress.
        waveformData.samples = new int[sampleCount];

        return true;
    }

    private void release() {
        // Each resource is checked for null, so release works after a partial prepareDecoder as
        // well as after decoding.
        if (pcmBuffer != null) {
            pcmBuffer.clear();
            pcmBuffer = null;
        }
        if (shortBuffer != null) {
            shortBuffer.clear();
            shortBuffer = null;
        }
        if (floatBuffer != null) {
            floatBuffer.clear();
            floatBuffer = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        format = null;
    }

    /**
     * 对样本进行三点平滑处理
     */
    private void smoothSamples(int[] samples, int start, int end) {
        if (samples == null || samples.length <= 0) {
            return;
        }
        // start and end are clamped to the array; a count of 0 leaves samples unchanged.
        if (start < 0) {
            start = 0;
        }
        if (end >= samples.length) {
            end = samples.length - 1;
        }

        int count = end - start + 1;
        int[] temp = new int[count];
        if (count == 1) {
            temp[0] = samples[start];
        } else if (count == 2) {
            temp[0] = samples[start];
            temp[1] = samples[end];
        } else if (count > 2) {
            // Each term is divided before adding, so values near Integer.MAX_VALUE cannot
            // overflow. The two end points average with their single neighbour. Example: 3, 6, 9
            // becomes 4, 6, 7.
            temp[0] = samples[start] / 2 + samples[start + 1] / 2;
            for (int i = 1; i < count - 1; i++) {
                int index = start + i;
                temp[i] = samples[index - 1] / 3 + samples[index] / 3 + samples[index + 1] / 3;
            }
            temp[count - 1] = samples[end - 1] / 2 + samples[end] / 2;
        }

        // Results are kept in a temporary array first so that each average uses the original
        // neighbours.
        for (int i = 0; i < count; i++) {
            samples[i + start] = temp[i];
        }
    }

    public WaveformData getWaveformData() {
        return waveformData;
    }
}
