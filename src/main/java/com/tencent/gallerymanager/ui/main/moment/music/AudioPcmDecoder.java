/*
 * Decodes the first audio track of sourcePath into a raw PCM temp file on a pool thread, covering
 * the span set by setRange, and leaves that file's path in outputPath. Callers construct it, call
 * setRange, then savePcm, and poll status, which moves from 1 to 2 and ends at 3 on success or 4
 * on failure. prepareDecoder, releaseDecoder and each step of the decode loop synchronize on the
 * instance, while the separate lock object keeps savePcm jobs from overlapping. Each decoded chunk
 * is converted toward 16-bit stereo, and the finished file is resampled to 44100 Hz when the track
 * rate differs.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.story.video.audio.AudioSegment;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 将音频转码成pcm格式
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class AudioPcmDecoder extends AudioSegment {
    private static final String TAG = AudioPcmDecoder.class.getSimpleName();
    //解码器
    protected MediaExtractor extractor;
    protected MediaCodec codec;
    /**
     * Set true only after an audio track was found and a decoder started; savePcm checks it before
     * decoding.
     */
    private boolean prepared;
    /**
     * Indexed by the buffer indices that dequeueInputBuffer and dequeueOutputBuffer return; the
     * output array is refetched when the codec reports a change.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    // 音频当前解码到的偏移时间(微秒)
    private long currentTimeUs;
    // 需要解压的起始时间
    private long startTimeUs2;
    // 需要解压的终点时间
    private long endTimeUs;
    /**
     * Held for a whole savePcm job, so jobs submitted back to back run one after another instead
     * of sharing the extractor and codec.
     */
    private final Object lock = new Object();
    // 1 idle, 2 decoding, 3 decoded, 4 error
    public volatile short status = 1;

    public AudioPcmDecoder(String path) {
        this.sourcePath = path;
    }

    /**
     * Selects the first track whose mime starts with audio/, copies its format details into the
     * inherited fields and starts a decoder for that mime; prepared stays false when there is no
     * audio track or no decoder can be created.
     */
    private void prepareDecoder() {
        synchronized (this) {
            // 初始化extractor和decoder
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(this.sourcePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaformat = extractor.getTrackFormat(i);
                String mimeBase = mediaformat.getString(MediaFormat.KEY_MIME);
                // mime is overwritten for every track examined, so it is not empty even when no
                // track is audio; the format null test below catches that case.
                this.mime = mimeBase;
                if (mimeBase.startsWith("audio/")) {
                    // 只处理音频，暂时忽略视频
                    extractor.selectTrack(i);
                    this.format = mediaformat;
                    break;
                }
            }

            if (TextUtils.isEmpty(mime) || format == null) {
                // 没有音轨
                this.prepared = false;
                return;
            }

            // bitDepth receives the channel count and bitRate the sample rate; the decode loop
            // passes bitDepth as the channel count to convertChannels and bitRate as the source
            // rate to resamplePcmFile.
            bitDepth = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            format.getLong(MediaFormat.KEY_DURATION);
            bitRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int deph = bitDepth;
            // channelCount receives the PCM encoding constant, 16-bit when the format names none,
            // and the switch turns it into bits per sample in sampleRate: 8-bit gives 8, float
            // gives 32, anything else 16.
            channelCount = format.containsKey(MediaFormat.KEY_PCM_ENCODING)
                    ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
            switch (channelCount) {
                default:
                    sampleRate = 16;
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    sampleRate = 8;
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    sampleRate = 32;
                    break;
            }

            try {
                codec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                this.prepared = false;
                return;
            }
            // No surface is given, so decoded audio comes back in byte buffers, and the buffer
            // arrays are fetched only after start.
            codec.configure(format, null, null, 0);
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            this.prepared = true;
        }
    }

    /**
     * Both values are in microseconds; endTimeUs must be above zero, because the decode loop runs
     * only while currentTimeUs, reset to 0, is below it.
     */
    public void setRange(long currentTimeUs, long endTimeUs) {
        this.startTimeUs2 = currentTimeUs;
        this.endTimeUs = endTimeUs;
    }

    /**
     * Clears prepared first; any Throwable from stop or release is swallowed and codec is still
     * set to null.
     */
    private void releaseDecoder() {
        synchronized (this) {
            this.prepared = false;
            if (codec != null) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Throwable e) {

                }
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Returns at once after submitting the job, so completion is visible only through status and
     * outputPath.
     */
    public void savePcm() {
        String str = "playAudio:" + this.sourcePath;
        currentTimeUs = 0L;
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        prepareDecoder();
                        // Returning here still runs the finally block, which releases whatever
                        // prepareDecoder opened.
                        if (!prepared) {
                            status = 4;
                            return;
                        }
                        try {
                            // 初始化流
                            status = 2;
                            File file = new File(StoragePaths.getMomentCacheDir());
                            // If creating the file fails, status becomes 4 but decoding continues
                            // with a null stream, so nothing is written and the resample and
                            // status 3 steps are skipped.
                            File tmp = File.createTempFile("pcm_", ".pcm", file);
                            outputPath = tmp.getAbsolutePath();
                            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmp));
                        } catch (Exception e) {
                            e.printStackTrace();
                            status = 4;
                        }

                        if (extractor != null) {
                            // Seeks to the sync sample closest to startTimeUs2 and flushes the
                            // codec, so output can begin slightly before or after the requested
                            // start.
                            extractor.seekTo(startTimeUs2, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                        if (codec != null) {
                            codec.flush();
                        }

                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        boolean finished = false;
                        int NO_MORE_INPUT = 0;
                        int index;
                        // Each pass feeds at most one input buffer and drains at most one output
                        // buffer, waiting up to 10 ms for each, until the end-of-stream buffer
                        // comes out or the last timestamp reaches endTimeUs.
                        while (!finished && currentTimeUs < endTimeUs) {
                            synchronized (AudioPcmDecoder.this) {
                                if (codec == null || extractor == null) {
                                    break;
                                }
                                if (NO_MORE_INPUT == 0) {
                                    int inputBufIndex = codec.dequeueInputBuffer(10000L);
                                    if (inputBufIndex >= 0) {
                                        ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                                        int sampleSize = extractor.readSampleData(inputBuf, 0);
                                        long time = 0;
                                        // At the end of the samples, an empty buffer is queued
                                        // with the end-of-stream flag and NO_MORE_INPUT stops
                                        // further input, while output keeps draining until that
                                        // flag comes back.
                                        if (sampleSize < 0) {                //读取完毕
                                            sampleSize = 0;
                                            NO_MORE_INPUT = 1;
                                        } else {
                                            time = extractor.getSampleTime();      // 返回当前需要读取的数据的时间戳
                                        }
                                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, time, NO_MORE_INPUT != 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                                        // 如果不是结束，读取完当前帧，直接移动到下一个位置
                                        if (NO_MORE_INPUT == 0) {
                                            // Advances only after the current sample has been
                                            // queued; after end of stream there is nothing left to
                                            // advance to.
                                            extractor.advance();
                                        }
                                    }
                                }

                                // decode to PCM and write it to the temp file
                                index = codec.dequeueOutputBuffer(info, 10000L);
                                // The latest output timestamp is what the loop compares against
                                // endTimeUs.
                                currentTimeUs = info.presentationTimeUs;
                                if (index >= 0) {
                                    ByteBuffer buf = outputBuffers[index];
                                    // Copies exactly info.size bytes out before the buffer is
                                    // handed back to the codec with releaseOutputBuffer.
                                    byte[] outData = new byte[info.size];
                                    try {
                                        buf.get(outData);
                                        ((Buffer) buf).clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //输出pcm数据
                                    outData = PcmUtils.convertSampleWidth(sampleRate / 8, 2, outData);
                                    outData = PcmUtils.convertChannels(bitDepth, 2, 2, outData);
                                    if (bufferedOutputStream != null) {
                                        try {
                                            bufferedOutputStream.write(outData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            status = 4;
                                        }

                                    }
                                    // Every dequeued output buffer is returned whether or not the
                                    // write worked, so the codec keeps free output buffers.
                                    codec.releaseOutputBuffer(index, false);
                                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        finished = true;
                                    }
                                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                    outputBuffers = codec.getOutputBuffers();
                                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    MediaFormat outFormat = codec.getOutputFormat();
                                }
                            }
                        }
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.close();
                            } catch (IOException e) {
                                status = 4;
                            }
                        }

                        // The stream is closed and the codec released before resampling so the
                        // whole PCM file is on disk when it is read; a 44100 Hz source needs no
                        // resampling.
                        releaseDecoder();
                        if (bitRate != 44100 && status != 4) {
                            PcmUtils.resamplePcmFile(bitRate, outputPath);
                        }
                        // 解压完成
                        if (status != 4) {
                            status = 3;
                        }
                        currentTimeUs = 0;
                    } finally {
                        // Runs on every exit, including the early return and exceptions from the
                        // loop, so the stream is closed and the decoder released.
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        releaseDecoder();
                    }
                }
            }
        }, "save_pcm");

    }


}
