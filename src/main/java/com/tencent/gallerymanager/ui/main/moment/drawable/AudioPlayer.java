/*
 * Plays 16-bit PCM audio through a streaming AudioTrack, pacing the writes against an external
 * playback clock. Producers call enqueue to put chunks on a bounded queue and to add to
 * pendingBytes. The first play() starts the track and submits a writer thread that runs writeLoop.
 * That loop waits on the shared lock until resumeWriter has set ready and the callback reports
 * state 4. It then compares the track's head position with the callback's position, and either
 * sleeps or writes the next chunk. stop() and release() set stopped and notify the lock so the
 * loop exits. setCallback must be called before play, because writeLoop reads the callback without
 * a null check.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频播放器。
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AudioPlayer {
    /**
     * Largest gain AudioTrack accepts, used to scale the [0, 1] value passed to setVolume.
     */
    static float maxVolume = AudioTrack.getMaxVolume();
    /**
     * Lead time in microseconds added to the audio/clock difference before deciding whether to
     * sleep or write.
     */
    public long latencyUs = 64 * 1000;
    /**
     * Static, so every AudioPlayer instance waits and notifies on the same monitor; it also guards
     * pendingBytes.
     */
    private static Object lock = new Object();
    private VideoDecoder.PlaybackState callback;
    private AudioTrack track;
    private long baseTime;
    private int sampleRate;
    private int pendingBytes = 0;
    /**
     * Holds at most 80 chunks; once it is full, enqueue returns false.
     */
    private LinkedBlockingQueue<AudioChunk> pendingQueue = new LinkedBlockingQueue<>(80);
    private float volume = maxVolume * 0.5f;
    /**
     * True while a writer thread has been submitted; the thread's runnable clears it when
     * writeLoop returns, so a later play() submits a new one.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Cleared by play() and set by resumeWriter; writeLoop writes nothing until it is true.
     */
    private boolean ready = false;
    private boolean stopped;

    /**
     * Only 1, 2 or 6 channels map to an output layout; any other count throws
     * IllegalArgumentException before a track is created.
     */
    public AudioPlayer(int sampleRateInHz, int numChannels) {
        int channelConfig;
        switch (numChannels) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 6:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            default:
                throw new IllegalArgumentException();
        }

        // Twice the platform minimum buffer for this rate, layout and 16-bit encoding.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 2;

        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        this.sampleRate = sampleRateInHz;

        try {
            AudioTrack.class.getMethod("getLatency");
        } catch (NoSuchMethodException ignored) {
        }
        // With baseTime at 0, getPlayPosition is simply the head position converted to
        // microseconds.
        baseTime = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            new AudioTimestamp();
        }

        // Applies the default gain of half of maxVolume to the new track.
        applyVolume();
    }

    private void writeLoop() {
        while (!stopped) {
            synchronized (lock) {
                // 未就绪或播放状态不符时等待
                if (!ready || callback.getState() != 4) {
                    try {
                        lock.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }

            // A positive difference means the audio is ahead of the clock. Example: head at 500000
            // µs, clock at 480000 µs, latency 64000 gives writeTime 84000, which exceeds 32000, so
            // the loop sleeps (84000+64000)/1000 = 148 ms.
            long playPosition = getPlayPosition() - callback.getPositionUs();
            long writeTime = playPosition + latencyUs;
            // More than one second ahead: the loop starts over without writing or sleeping.
            if (writeTime > 1000 * 1000) {
                continue;
            }

            if (writeTime > 32 * 1000) {
                try {
                    Thread.sleep((writeTime + latencyUs) / 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            AudioChunk chunk = null;
            try {
                // The 10 ms timeout lets the loop recheck stopped when no data arrives.
                chunk = pendingQueue.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (chunk == null) {
                continue;
            }

            int write;
            // AudioTrack.write(ByteBuffer, int, int) exists only from API 21, so older devices
            // copy chunk.length bytes into an array; if fewer bytes remain, get throws, the error
            // is caught and nothing is written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || stopped) {
                boolean readSuccess = false;
                byte[] byteBuffer = new byte[chunk.length];
                try {
                    chunk.data.get(byteBuffer);
                    chunk.data.clear();
                    readSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                write = readSuccess && !stopped ?
                    track.write(byteBuffer, 0, byteBuffer.length) : 0;
            } else {
                try {
                    // WRITE_BLOCKING keeps the writer thread inside this call until the track has
                    // taken the data.
                    write = track.write(chunk.data, chunk.length, AudioTrack.WRITE_BLOCKING);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    write = 0;
                }
            }
            synchronized (lock) {
                // pendingBytes drops only by what the track accepted, matching what enqueue added.
                pendingBytes -= write;
            }
            chunk.length -= write;
        }
    }

    private void applyVolume() {
        if (track == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                track.setVolume(volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                track.setStereoVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void flush() {
        // AudioTrack.flush acts only on a stopped or paused track, so this does nothing while
        // playing; otherwise it clears the queue and count and allows the loop to run again.
        if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) return;
        track.flush();
        pendingQueue.clear();
        pendingBytes = 0;
        stopped = false;
    }

    public long getPlayPosition() {
        try {
            // The head position counts frames, so frames times 1,000,000 divided by sampleRate
            // gives microseconds; e.g. 44100 frames at 44100 Hz is 1,000,000 µs. The long factor
            // avoids int overflow.
            return track.getPlaybackHeadPosition() * 1000000L / sampleRate - baseTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 返回音频缓存中未写入的字节数。
     */
    public int getPendingBytes() {
        return pendingBytes;
    }

    /**
     * 标记可以开始写入并唤醒写线程
     */
    public void resumeWriter(long timeUs, boolean isSeek, boolean needStartWithoutPlay) {
        // When needStartWithoutPlay is true, ready stays as it is and the writer is not woken.
        if (!needStartWithoutPlay) {
            ready = true;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public void pause() {
        try {
            track.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without effect unless the track initialized. It clears ready, so the writer waits
     * for resumeWriter after every play.
     */
    public synchronized void play() {
        if(track.getState() != AudioTrack.STATE_INITIALIZED) return;
        ready = false;
        stopped = false;
        track.play();
        if (!started.get()) {
            ThreadPoolManager.getInstance().submitDirect(new Runnable() {
                @Override
                public void run() {
                    writeLoop();
                    started.set(false);
                }
            }, "AudioPlayerThread");
            started.set(true);
        } else {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Wakes the writer so it sees stopped and exits, then releases the track.
     */
    public void release() {
        pendingQueue.clear();
        pendingBytes = 0;
        baseTime = 0;
        stopped = true;
        synchronized (lock) {
            lock.notify();
        }
        track.release();
    }

    public void setCallback(VideoDecoder.PlaybackState callback) {
        this.callback = callback;
    }

    /**
     * 设置音量，value范围是[0, 1]
     */
    public void setVolume(float value) {
        // Example: 0.5 gives half of maxVolume.
        this.volume = value * maxVolume;
        applyVolume();
    }

    /**
     * Ends the writer loop only; the track itself keeps its play state.
     */
    public void stop() {
        stopped = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * 将一个音频数据分片加入待写入队列。
     */
    public boolean enqueue(ByteBuffer data, int length, long timeUs) {
        // The caller's ByteBuffer is stored by reference, so its contents must not be reused until
        // the writer has consumed the chunk.
        AudioChunk chunk = new AudioChunk();
        chunk.data = data;
        chunk.length = length;
        boolean offer = false;
        try {
            // Waits at most 1 µs for space; a full queue returns false and leaves pendingBytes
            // unchanged.
            offer = pendingQueue.offer(chunk, 1, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (offer) {
            synchronized (lock) {
                pendingBytes += length;
            }
        }
        return offer;
    }

    /**
     * 音频片段。
     */
    class AudioChunk {
        ByteBuffer data;
        int length;
    }
}
