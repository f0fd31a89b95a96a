package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Process;
import android.view.Surface;

import androidx.annotation.FloatRange;
import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AudioDecoder {

    /**
     * Monitor for the backpressure wait in decodeLoop; renderAudio notifies it so a throttled loop
     * rechecks the player's backlog at once instead of after the full 100 ms.
     */
    private final Object waitLock = new Object();
    /**
     * Set under the write lock by every flush and cleared by the decode loop at its next check, so
     * an input or output index dequeued before the flush is abandoned rather than used.
     */
    private boolean seeking = false;
    private String path;
    private MediaFormat format;
    private long startTimeUs = 0L;
    private long endTimeUs = 0L;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec codec;
    private boolean inputEos = false;
    private MediaExtractor extractor;
    /**
     * Cleared when the track's sample rate or channel count is out of range or the codec cannot be
     * created; startCodec then stops before starting anything.
     */
    private boolean decodable = true;
    private String mimeType;
    private boolean prepared = false;
    private boolean outputEos = false;
    /**
     * Set by stop and cleared by resume; decodeLoop re-reads it under the read lock before each
     * codec call and exits once it is true.
     */
    private boolean released = false;
    /**
     * Only compared in renderAudio, where a value more than 0.6 s ahead of the render position
     * forces a restart from startTimeUs.
     */
    private long lastSeekUs = 0L;
    private boolean paused = false;
    private float volume = 0.5f;
    private boolean muted = false;
    private VideoDecoder.PlaybackState listener;
    /**
     * True from the moment play submits the decode thread until decodeLoop returns on that thread,
     * so repeated play calls wake the existing loop instead of starting a second one.
     */
    private AtomicBoolean decodeRunning = new AtomicBoolean(false);
    private AudioPlayer audioPlayer;
    /**
     * Presentation time of the last output buffer taken from the codec; -1 after each flush means
     * nothing has come out since.
     */
    public long lastPositionUs = -1L;
    /**
     * Write lock for any flush, seek or release of the codec; read lock around each codec call on
     * the decode thread. Its monitor is also used for the idle wait and its notify.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Read from the track format when the key is present; otherwise it keeps its default of 0.
     */
    public long durationUs;

    public AudioDecoder(String path) {
        this.path = path;
        this.inputEos = false;
        this.openExtractor();
    }

    /**
     * Does nothing unless openExtractor found an audio track. The player is built before the
     * codec, so an unsupported format returns with no codec created. Example: 44100 Hz stereo
     * passes the check, while 4000 Hz or 10 channels sets decodable to false.
     */
    private void startCodec() {
        if (this.prepared) {
            if (this.extractor == null) {
                this.openExtractor();
            }

            if (this.mimeType.startsWith("audio/")) {
                int sampleRate = 0;
                if (this.format != null) {
                    sampleRate = this.format.getInteger("sample-rate");
                }

                int channels = 0;
                if (this.format != null) {
                    channels = this.format.getInteger("channel-count");
                }

                String msg = "CodecState::onOutputFormatChanged Audio sampleRate:" + sampleRate + " channels:" + channels;

                if (channels >= 1 && channels <= 8 && sampleRate >= 8000 && sampleRate <= 128000) {
                    this.audioPlayer = new AudioPlayer(sampleRate, channels);
                    this.audioPlayer.setVolume(this.muted ? 0.0f : this.volume);
                    this.audioPlayer.setCallback(this.listener);
                } else {
                    this.decodable = false;
                    return;
                }
            }

            // The codec is reused if it already exists; stop sets it to null, so a later resume
            // creates a fresh one.
            if (this.codec == null) {
                try {
                    this.codec = MediaCodec.createDecoderByType(this.mimeType);
                    this.codec.configure(this.format, (Surface) null, (MediaCrypto) null, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.decodable = false;
                }
            }

            if (!this.decodable || this.codec == null) {
                return;
            }

            try {
                this.codec.start();
                // The buffer arrays are indexed by the input and output indices in decodeLoop; the
                // input array is the only source of input buffers used there.
                this.inputBuffers = this.codec.getInputBuffers();
                this.outputBuffers = this.codec.getOutputBuffers();
                if (this.extractor != null) {
                    // Flushing after the seek clears any input
                    // the codec may hold from before, and lastPositionUs of -1 means nothing has
                    // been output yet.
                    this.extractor.seekTo(this.startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                this.codec.flush();
                this.lastPositionUs = -1L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When setDataSource throws IOException, the error is printed and track selection still runs
     * on the empty extractor. With no tracks, format stays null and prepared stays false.
     */
    private void openExtractor() {
        try {
            this.extractor = new MediaExtractor();
            if (this.path.startsWith("asset://")) {
                String assets = this.path.substring("asset://".length());
                AssetFileDescriptor afd = AppContextHolder.context.getAssets().openFd(assets);
                this.extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                afd.close();
            } else {
                this.extractor.setDataSource(this.path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.mimeType = "";

        // The first track whose MIME type starts with "audio/" is selected and its format kept. If
        // none matches, mimeType ends up holding the last track's type and format is never set.
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            MediaFormat currentFormat = this.extractor.getTrackFormat(i);
            this.mimeType = currentFormat.getString("mime");
            if (this.mimeType.startsWith("audio/")) {
                this.extractor.selectTrack(i);
                this.format = currentFormat;
                break;
            }
        }

        if (this.format != null) {
            try {
                if (this.format.containsKey("durationUs")) {
                    this.durationUs = this.format.getLong("durationUs");
                }

                this.prepared = true;
            } catch (Exception e) {
                e.printStackTrace();
                this.prepared = false;
            }
        } else {
            this.prepared = false;
        }

    }

    /**
     * Restarts from startTimeUs under the write lock so the decode thread is not inside a codec
     * call during the flush. seeking tells the loop to drop the
     * index it dequeued before the flush, and the notify wakes an idle wait so decoding resumes at
     * once.
     */
    private void seekAndFlush() {
        try {
            this.lock.writeLock().lock();
            this.extractor.seekTo(this.startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            this.codec.flush();
            this.audioPlayer.stop();
            this.audioPlayer.flush();
            this.audioPlayer.play();
            this.lastPositionUs = -1L;
            this.inputEos = false;
            this.outputEos = false;
            this.seeking = true;
        } finally {
            this.lock.writeLock().unlock();
            synchronized (this.lock) {
                this.lock.notify();

            }

        }

    }

    /**
     * Runs on the decode thread until released is seen. Each pass feeds at most one input sample,
     * then waits up to 10 ms for one output buffer. After every step that took the lock, it checks
     * seeking and restarts the pass if a flush happened meanwhile.
     */
    private void decodeLoop() {
        while (true) {
            if (!this.released) {
                // Idle while output has ended or playback is paused
                if (this.outputEos || this.paused) {
                    synchronized (this.lock) {
                        try {
                            this.lock.wait(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }

                int inputIndex = -1;
                if (!this.inputEos) {
                    if (this.released || this.codec == null) {
                        break;
                    }

                    if (this.extractor == null) {
                        break;
                    }

                    try {
                        this.lock.readLock().lock();
                        if (this.released) {
                            break;
                        }

                        if (this.codec == null) {
                            break;
                        }

                        // Waits at most 10 µs for a free input buffer; a negative result skips
                        // feeding for this pass.
                        inputIndex = this.codec.dequeueInputBuffer(10L);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        this.lock.readLock().unlock();
                    }

                    if (this.seeking) {
                        this.seeking = false;
                        continue;
                    }

                    if (inputIndex >= 0) {
                        ByteBuffer buffer = this.inputBuffers[inputIndex];

                        try {
                            this.lock.readLock().lock();
                            if (this.seeking) {
                                this.seeking = false;
                                continue;
                            }

                            // The sample time is read before readSampleData and advance, so the
                            // queued buffer carries the timestamp of the data it holds.
                            long sampleTime = this.extractor.getSampleTime();
                            int sampleSize = this.extractor.readSampleData(buffer, 0);
                            if (sampleSize < 0) {
                                try {
                                    this.lock.readLock().lock();
                                    if (this.released) {
                                        break;
                                    }

                                    if (this.codec == null) {
                                        break;
                                    }

                                    // End of stream is sent once with an
                                    // empty buffer, and after that no more input is queued until a
                                    // seek clears inputEos.
                                    this.codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    this.inputEos = true;
                                } finally {
                                    this.lock.readLock().unlock();
                                }
                            } else {
                                try {
                                    this.lock.readLock().lock();
                                    if (this.released) {
                                        break;
                                    }

                                    if (this.codec == null) {
                                        break;
                                    }

                                    this.codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0);
                                    this.extractor.advance();
                                } finally {
                                    this.lock.readLock().unlock();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            this.lock.readLock().unlock();
                        }
                    }
                }

                try {
                    this.lock.readLock().lock();
                    if (this.seeking) {
                        this.seeking = false;
                        continue;
                    }
                } finally {
                    this.lock.readLock().unlock();
                }

                // The same local that held the input index now receives the output index, or a
                // negative status code, from dequeueOutputBuffer, which waits at most 10000 µs (10
                // ms).
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                try {
                    this.lock.readLock().lock();
                    if (this.released || this.codec == null) {
                        break;
                    }

                    inputIndex = this.codec.dequeueOutputBuffer(bufferInfo, 10000L);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    this.lock.readLock().unlock();
                }

                try {
                    this.lock.readLock().lock();
                    if (this.seeking) {
                        this.seeking = false;
                        continue;
                    }
                } finally {
                    this.lock.readLock().unlock();
                }

                // The negative cases are MediaCodec's status codes: -3 means the output buffers
                // changed and the array is refreshed, -2 means the format changed and is ignored,
                // and -1 means no buffer was ready in time.
                switch (inputIndex) {
                    case -3:
                        try {
                            this.lock.readLock().lock();
                            if (this.released) {
                                return;
                            }

                            if (this.codec == null) {
                                return;
                            }

                            this.outputBuffers = this.codec.getOutputBuffers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            this.lock.readLock().unlock();
                        }
                        break;
                    case -2:
                        break;
                    case -1:
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            this.lastPositionUs = bufferInfo.presentationTimeUs;
                            this.outputEos = true;
                        }
                        break;
                    default:
                        // A real output index. The PCM is copied into a new heap buffer and the
                        // codec buffer is released while still under the lock, so the codec is
                        // never held while waiting on the player.
                        ByteBuffer outBuffer = null;
                        boolean byteBufferSuccess;

                        try {
                            this.lock.readLock().lock();
                            if (this.released) {
                                return;
                            }

                            if (this.codec == null) {
                                return;
                            }

                            this.lastPositionUs = bufferInfo.presentationTimeUs;
                            ByteBuffer sourceBuffer = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                sourceBuffer = this.codec.getOutputBuffer(inputIndex);
                            } else {
                                sourceBuffer = this.outputBuffers[inputIndex];
                            }

                            // clear() resets position and limit to the whole buffer, so the copy
                            // takes its full capacity rather than only bufferInfo.size bytes;
                            // bufferInfo.size is passed to the player separately.
                            sourceBuffer.clear();
                            outBuffer = ByteBuffer.allocate(sourceBuffer.remaining());
                            outBuffer.put(sourceBuffer);
                            outBuffer.clear();
                            this.codec.releaseOutputBuffer(inputIndex, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            this.lock.readLock().unlock();
                        }

                        // Retries every 10 ms until the player accepts the chunk. The timestamp is
                        // multiplied by 1000, so 2,000,000 µs is passed as 2,000,000,000. The loop
                        // exits early if the codec is released or the copy failed.
                        do {
                            try {
                                this.lock.readLock().lock();
                                if (this.released || this.codec == null) {
                                    return;
                                }

                                byteBufferSuccess = false;
                                if (outBuffer == null) {
                                    break;
                                }
                                boolean result = this.audioPlayer.enqueue(outBuffer, bufferInfo.size, bufferInfo.presentationTimeUs * 1000L);
                                if (result) {
                                    byteBufferSuccess = true;
                                }
                            } finally {
                                try {
                                    this.lock.readLock().unlock();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            if (!byteBufferSuccess) {
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } while (!byteBufferSuccess);

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            this.outputEos = true;
                        } else if (this.lastPositionUs > this.endTimeUs) {
                            this.outputEos = true;
                            bufferInfo.flags |= 4;
                        }

                        // Throttle decoding while too much audio is still queued
                        while (this.audioPlayer.getPendingBytes() > 2097152) {
                            synchronized (this.waitLock) {
                                try {
                                    this.waitLock.wait(100L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                }

                continue;
            }

            return;
        }

    }

    /**
     * Returns false when there is no track or player, or after a forced restart. A restart happens
     * when lastSeekUs is more than 600000 µs ahead of positionUs, for example 2,000,000 against
     * 1,000,000. Otherwise it wakes the throttled decoder, hands the position to the player, and
     * restarts from startTimeUs on every call with playWhenReady set; when playback has just
     * turned off, it pauses the player.
     */
    public boolean renderAudio(long positionUs, boolean playWhenReady, boolean lastPlayWhenReady) {
        if (this.prepared && this.audioPlayer != null) {
            if (this.lastSeekUs > positionUs + 600000L) {
                this.seekAndFlush();
                this.lastSeekUs = -1L;
                return false;
            }

            synchronized (this.waitLock) {
                this.waitLock.notify();
            }

            this.audioPlayer.resumeWriter(positionUs, playWhenReady, lastPlayWhenReady);
            if (playWhenReady) {
                this.seekAndFlush();
            } else if (lastPlayWhenReady) {
                this.audioPlayer.pause();
            }
            return true;
        }

        return false;
    }

    /**
     * The codec and player are torn down first under the write lock, then the extractor, so the
     * decode thread is not reading from the extractor when it is released.
     */
    public void release() {
        this.stop();

        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }

    public long getPlayPositionMs() {
        // Returns 0 before startCodec has made a player; otherwise the player's position divided
        // by 1000.
        return this.audioPlayer != null ? this.audioPlayer.getPlayPosition() / 1000L : 0L;
    }

    public long getStartTimeUs() {
        return this.startTimeUs;
    }

    public void onTrackInfo(int duration, int duration1) {
    }

    public void onLoopingChanged(boolean isLooping) {
    }

    /**
     * Builds the codec and player first and only then clears released, under the write lock, so
     * the decode thread never sees released false while the codec is still null.
     */
    public void resume() {
        try {
            this.lock.writeLock().lock();
            this.startCodec();
            this.released = false;
        } finally {
            this.lock.writeLock().unlock();

        }

    }

    /**
     * Does nothing when no audio track was found. The codec is flushed before release with any
     * error ignored, and it is set to null. The player is released but kept, so a later resume
     * replaces it.
     */
    public void stop() {
        try {
            this.lock.writeLock().lock();
            if (this.prepared) {
                this.released = true;
                if (this.codec != null) {
                    try {
                        this.codec.flush();
                    } catch (Exception e) {
                    }

                    this.codec.release();
                    this.codec = null;
                }

                if (this.audioPlayer != null) {
                    this.audioPlayer.release();
                }
                return;
            }
        } finally {
            this.lock.writeLock().unlock();

        }

    }

    /**
     * Like seekAndFlush but to an arbitrary position. It needs the extractor, codec and player
     * from the constructor and startCodec; any exception is printed, which can leave the seek done
     * only partway.
     */
    public void seekTo(long positionUs) {
        try {
            this.lock.writeLock().lock();
            this.extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            this.codec.flush();
            this.lastPositionUs = -1L;
            this.audioPlayer.stop();
            this.audioPlayer.flush();
            this.audioPlayer.play();
            this.inputEos = false;
            this.outputEos = false;
            this.seeking = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.lock.writeLock().unlock();

            synchronized (this.lock) {
                this.lock.notify();
            }
        }

    }

    /**
     * The chosen volume is kept while muted, so unmuting restores it; startCodec applies the same
     * rule to any player it creates later.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (muted) {
            if (this.audioPlayer != null) {
                this.audioPlayer.setVolume(0.0f);
            }
        } else if (this.audioPlayer != null) {
            this.audioPlayer.setVolume(this.volume);
        }

    }

    public void setListener(VideoDecoder.PlaybackState listener) {
        this.listener = listener;
    }

    public void setRange(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    public void setVolume(@FloatRange(from = 0.0D,to = 1.0D) float volume) {
        this.volume = volume;
        if (!this.muted) {
            if (this.audioPlayer != null) {
                this.audioPlayer.setVolume(volume);
            }
        } else {
            if (this.audioPlayer != null) {
                this.audioPlayer.setVolume(0.0f);
            }
        }
    }

    /**
     * paused is cleared at once so a running loop leaves its idle wait. The new thread runs at
     * urgent-audio priority, seeks to timeUs before its first decode pass, and clears
     * decodeRunning only when decodeLoop returns.
     */
    public void play(final long timeUs) {
        this.paused = false;
        if (!this.decodeRunning.get()) {
            ThreadPoolManager.getInstance().submitDirect(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    AudioDecoder.this.paused = false;
                    AudioDecoder.this.seekTo(timeUs);
                    AudioDecoder.this.decodeLoop();
                    AudioDecoder.this.decodeRunning.set(false);
                }
            }, "AudioDecodeThread");
            // Set after submitting, on the calling thread, so it guards against a second thread
            // only for calls that follow this one.
            this.decodeRunning.set(true);
        } else {
            synchronized (this.lock) {
                this.lock.notify();
            }
        }

        // Starts the player under the read lock so that stop cannot release it partway through
        // this call.
        try {
            this.lock.readLock().lock();
            if (this.audioPlayer != null) {
                this.audioPlayer.play();
            }
        } finally {
            this.lock.readLock().unlock();
        }

    }
}
