package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.decode.DecodedFrame;
import com.tencent.gallerymanager.ui.main.moment.decode.FrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.decode.OutputSurface;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoDecoder {

    private String logTag = VideoDecoder.class.getSimpleName() + hashCode();

    /**
     * Every codec, extractor and surface call is made on this thread through handler, except the
     * field reads done by getFrame and resume.
     */
    private volatile HandlerThread decodeThread;
    private MediaExtractor extractor;
    private PlaybackState playbackState;
    private Handler handler;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec codec;
    /**
     * The codec renders onto this surface, and processOutput copies each image from it into a
     * frame texture.
     */
    private volatile OutputSurface outputSurface;
    private ByteBuffer[] inputBuffers;

    /**
     * Parallel queues: entry n of each describes the same codec output buffer. They are offered
     * together in dequeueOutput and polled together in processOutput, only once a free frame has
     * been taken, so a buffer stays queued while the frame pool is full.
     */
    private LinkedBlockingQueue<MediaCodec.BufferInfo> pendingOutputs = new LinkedBlockingQueue<MediaCodec.BufferInfo>();
    private LinkedBlockingQueue<Integer> pendingIndices = new LinkedBlockingQueue<Integer>();

    /**
     * Pool of six frames created in startDecoder, filled by the decode thread and searched by
     * getFrame on the caller's thread.
     */
    private volatile FrameBuffer frameBuffer;
    /**
     * Returned again by getFrame when no newer frame matches the requested time.
     */
    private DecodedFrame lastFrame;
    /**
     * resume notifies this monitor when a decode message is running or queued.
     */
    private final Object lock = new Object();
    /**
     * Serialises seekTo so one caller's remove, seek and decode-post steps cannot interleave with
     * another's.
     */
    private final Object seekLock = new Object();
    // Locks of callers waiting in sendAndWait; releaseDecoder wakes them once the looper quits.
    private final Set<Object> waitLocks = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
    private String sourcePath;
    private MediaFormat format;

    /**
     * Cleared by any failure in openSource or startDecoder and set again at the start of
     * startDecoder; while false, getFrame returns null and resume does nothing.
     */
    private boolean prepared = true;

    private String mimeType;

    private boolean loopPlayback = false;

    public int videoWidth;
    public int videoHeight;
    public int rotation;
    public long durationUs;
    /**
     * Both are in microseconds. With the default end of 0, the first decoded frame (pts 0) already
     * satisfies pts >= endTimeUs in processOutput and ends the stream, so setRange must come
     * before decoding.
     */
    private long startTimeUs = 0;
    private long endTimeUs = 0;
    /**
     * Set when the extractor runs dry; feeding stops until seekInner clears it.
     */
    private boolean inputEos = false;

    /**
     * Set when output reaches the stream end or endTimeUs; with loopPlayback the decode loop
     * clears it and seeks back to startTimeUs.
     */
    public boolean outputEos = false;

    private boolean seeking = false;
    /**
     * Set by pause and release, cleared at the end of startDecoder; while set, resume and seekTo
     * return early and the decode loop stops.
     */
    private AtomicBoolean released = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(true);

    /**
     * Timestamp of the frame getFrame last returned; -1 after startDecoder or a seek, 0 after a
     * reset or release.
     */
    private long lastPositionUs = 0;
    /**
     * Message code the handler is running, or 0 when idle; resume reads it from another thread.
     */
    private int currentMessage = 0;

    /**
     * Opens the extractor at once, so videoWidth, videoHeight, rotation and durationUs are set
     * before prepare runs.
     */
    public VideoDecoder(String videoPath) {
        sourcePath = videoPath;
        openSource();
    }

    @Override
    protected void finalize() {
        // Frees the extractor only if releaseDecoder has not already done so.
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * 将要求中断当前正在进行的解码,只要SEEK, release 发生就停止当前正在进行的解码
     *
     * @return if interrupted, return true
     */
    private boolean shouldInterrupt() {
        // A pending seek (3) or reset (5), or the released flag, makes the decode loops return so
        // the looper can run that next message.
        boolean hasSeekMessage = handler.hasMessages(3);
        boolean hasResetMessage = handler.hasMessages(5);
        boolean ret = released.get() || hasSeekMessage || hasResetMessage;
        if (ret) {
            StringBuilder sb = new StringBuilder();
            sb.append("shouldInterruptPlay: ").append(paused.get()).append(", ").append(seeking)
                    .append(", ").append(released).append(",").append(hasSeekMessage)
                    .append(", ").append(hasResetMessage);
        }
        return ret;
    }

    /**
     * True means keep draining: a format or buffers change, a dropped late frame, or a
     * codec-config buffer. False means nothing was ready or one displayable frame was queued, so
     * each drain pass queues at most one frame.
     */
    private boolean dequeueOutput(long timeoutUs) {
        int pos = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        switch (pos) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return false;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                StringBuilder sb = new StringBuilder();
                sb.append("INFO_OUTPUT_FORMAT_CHANGED format : ").append(codec.getOutputFormat());
                return true;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return true;
            default:
                // drop frames that lag far behind the playing position
                if (playbackState.getState() == 6 &&
                        bufferInfo.presentationTimeUs + 39600.0 < playbackState.getPositionUs()) {
                    codec.releaseOutputBuffer(pos, false);
                } else {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                        //buffer need not rendering;
                        codec.releaseOutputBuffer(pos, false);
                    else {
                        // The copy is needed because bufferInfo is overwritten by the next
                        // dequeueOutputBuffer call.
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(bufferInfo.offset, bufferInfo.size,
                                bufferInfo.presentationTimeUs, bufferInfo.flags);
                        // Past the range end, the frame is still queued but flagged as end of
                        // stream. Example: endTimeUs 5,000,000 and pts 5,033,000 gives a frame
                        // that is flagged.
                        if (bufferInfo.presentationTimeUs > this.endTimeUs) {
                            info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        }
                        pendingOutputs.offer(info);
                        pendingIndices.offer(pos);
                        return false;
                    }
                }
                return true;
        }
    }

    /**
     * Returns false on every path, so the feed loop in handleDecode2 queues at most one sample per
     * outer pass. Exceptions from the codec or extractor propagate to the caller.
     */
    private boolean feedInput(long timeoutUs) {
        int pos = codec.dequeueInputBuffer(timeoutUs);
        if (pos >= 0) {
            ByteBuffer buffer = inputBuffers[pos];
            int count = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // readSampleData returns a negative count once no samples remain; that case queues an
            // empty buffer with the end-of-stream flag instead.
            if (count > 0) {
                codec.queueInputBuffer(pos, 0, count, time, 0);
                extractor.advance();
                return false;
            } else {
                inputEos = true;
                codec.queueInputBuffer(pos, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        return false;
    }

    /**
     * Runs as message 2 and loops until released, interrupted by a pending seek or reset, or the
     * end is reached without looping. Each pass feeds one sample, drains outputs, then renders the
     * queued ones.
     */
    private void handleDecode2() {
        StringBuilder sb = new StringBuilder();
        sb.append("handleDecode() isEOS:").append(outputEos);
        // A run that already ended rewinds to startTimeUs before decoding again.
        if (outputEos) {
            seekInner(this.startTimeUs, false);
        }
        while (!released.get() && !shouldInterrupt()) {
            while (!inputEos && !shouldInterrupt()) {
                boolean ret;
                try {
                    ret = feedInput(10);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A feed failure ends the whole decode message; decoding resumes only when
                    // another message 2 is posted.
                    return;
                }
                if (!ret) {
                    break;
                }
            }
            if (shouldInterrupt()) {
                break;
            }
            boolean interrupt = false;
            do {
                try {
                    if (!dequeueOutput(0)) {
                        break;
                    }
                    interrupt = shouldInterrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            } while (!interrupt);
            if (shouldInterrupt()) {
                break;
            }

            // The head entry is retried until processOutput finds a free frame, an interrupt
            // arrives, or the end is reached.
            while (!pendingOutputs.isEmpty() && !shouldInterrupt()) {
                MediaCodec.BufferInfo info = pendingOutputs.peek();
                int pos = pendingIndices.peek();
                if (frameBuffer != null) {
                    processOutput(pos, info);
                }
                if (!outputEos) {
                    continue;
                }
                // A loop seek keeps the frames already in frameBuffer, so display can continue
                // while decoding restarts at startTimeUs.
                if (!loopPlayback) {
                    break;
                } else {
                    outputEos = false;
                    seekInner(this.startTimeUs, true);
                }
            }
            // Handles an end reached inside the inner loop, either restarting for looping or
            // leaving the decode message.
            if (outputEos) {
                if (loopPlayback) {
                    outputEos = false;
                    seekInner(this.startTimeUs, true);
                } else {
                    break;
                }
            }
        }
        sb.setLength(0);
        sb.append("handleDecode end() isEOS:").append(outputEos);
    }

    /**
     * Runs as message 1. It builds the codec from mimeType, creates an output surface on the
     * state's GL context and a six-frame pool, configures, starts, rewinds and flushes. Any
     * failure clears prepared, marks the stream ended and releases the codec.
     */
    private void startDecoder(MomentRenderState state) {
        prepared = true;
        if (extractor == null) {
            openSource();
        }
        if (codec == null) {
            try {
                codec = MediaCodec.createDecoderByType(mimeType);
            } catch (Exception e) {
                e.printStackTrace();
                prepared = false;
                ReportFacade.addParamValues(80154,
                        ReportKeys.buildVersionedKey(29, 9, "3;" + Log.getStackTraceString(e)));
            }
        }
        try {
            // The surface must exist before configure, since the codec is bound to render into it.
            outputSurface = new OutputSurface(state.stage.currentContext, videoWidth, videoHeight);
            frameBuffer = new FrameBuffer(videoWidth, videoHeight, 6);
            bufferInfo = new MediaCodec.BufferInfo();
            if (codec != null && prepared) {
                codec.configure(format, outputSurface.getSurface(), null, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            prepared = false;
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionedKey(29, 9, "3;" + Log.getStackTraceString(e)));
        }
        try {
            if (prepared) {
                codec.start();
                // feedInput indexes this array with the positions returned by dequeueInputBuffer.
                inputBuffers = codec.getInputBuffers();
                codec.getOutputBuffers();
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                codec.flush();
                // -1 can never exceed the rewind threshold in getFrame, so a fresh start cannot
                // trigger an immediate rewind.
                lastPositionUs = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionedKey(29, 9, "3;" + Log.getStackTraceString(e)));
            prepared = false;
        }
        if (!prepared) {
            outputEos = true;
            try {
                if (codec != null) {
                    codec.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even after a failure, so resume and seekTo work again after a pause followed by
        // a new prepare.
        released.set(false);
    }

    private void openSource() {
        try {
            extractor = new MediaExtractor();
            if (sourcePath.startsWith("asset://")) {
                String assetPath = sourcePath.substring("asset://".length());
                AssetManager amg = AppContextHolder.appContext.getAssets();
                AssetFileDescriptor afd = amg.openFd(assetPath);
                try {
                    extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                } finally {
                    // The descriptor is closed whether or not setDataSource threw.
                    afd.close();
                }
            } else {
                extractor.setDataSource(sourcePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionedKey(29, 9,
                            "1;path : " + sourcePath + ";" + Log.getStackTraceString(e)));
        }

        mimeType = "";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mimeType.startsWith("video/")) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        // get some more meta data
        try {
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append("videoDuration").append(durationUs);
            }
            // Rotation defaults to 0 when the track does not declare one.
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = format.getInteger(MediaFormat.KEY_ROTATION);
            } else {
                rotation = 0;
            }

            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            prepared = false;
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionedKey(29, 9,
                            "1;path : " + sourcePath + ";" + Log.getStackTraceString(e)));
        }
    }

    /**
     * Renders one queued output buffer. A buffer with data is released to the surface, drawn into
     * a free frame's texture and pushed with its pts. An empty buffer is released unrendered and
     * marks the end.
     */
    private void processOutput(int pos, MediaCodec.BufferInfo info) {
        if (info.size > 0) {
            try {
                // The end is marked either by the flag, which dequeueOutput may have added, or by
                // reaching endTimeUs.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        || info.presentationTimeUs >= this.endTimeUs) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("processBuffer: reach end, ").append((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            .append(", ").append(info.presentationTimeUs >= this.endTimeUs);
                    outputEos = true;
                }
                DecodedFrame frame = null;
                do {
                    frame = frameBuffer.pollFreeFrame(5);
                } while (frame == null && !(paused.get() || shouldInterrupt() || seeking));
                if (frame != null) {
                    pendingOutputs.poll();
                    pendingIndices.poll();
                    // Order matters: the buffer is released with render=true so its image reaches
                    // the surface, awaitNewImage blocks until it arrives, and then drawImage
                    // copies it into the frame's texture.
                    codec.releaseOutputBuffer(pos, true);
                    // Flag 1 marks the last frame of the range or stream.
                    frame.flags = outputEos ? 1 : 0;
                    outputSurface.awaitNewImage();
                    outputSurface.drawImage(frame.textureId);
                    frame.presentationTimeUs = info.presentationTimeUs;
                    frameBuffer.pushFrame(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                codec.releaseOutputBuffer(pos, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            info.flags = 0;
            outputEos = true;
        }

        // Once the end is reached, durationUs is replaced by the last pts in the pool when that
        // pts is positive.
        if (outputEos) {
            long d = frameBuffer.getLastPtsUs();
            if (d > 0) {
                durationUs = d;
                StringBuffer buffer = new StringBuffer();
                buffer.append("isEOS videoDuration").append(durationUs);
            }
        }
    }

    /**
     * Requires prepare to have run, since it reads handler. If a decode message is running or
     * queued, it only wakes lock; otherwise it starts decoding from startTimeUs through seekTo,
     * which blocks this caller.
     */
    public void resume(long positionUs) {
        if (!prepared || released.get()) {
            return;
        }
        paused.set(false);
        if (currentMessage == 2 || handler.hasMessages(2)) {
            synchronized (lock) {
                lock.notify();
            }
        } else { //start decoding
            this.seekTo(startTimeUs);
        }
    }

    public void setLoopPlayback(boolean loop) {
        this.loopPlayback = loop;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public void setRange(long start, long end) {
        this.startTimeUs = start;
        this.endTimeUs = end;
    }


    /**
     * Returns the pool frame that findFrame picks for timeUs, falling back to the previous frame.
     * It returns null only before preparation or on a non-looping rewind.
     */
    public DecodedFrame getFrame(long timeUs, boolean copyPtr, boolean preview) {
        if (!prepared) {
            return null;
        }
        // Rewinds when the last shown frame is more than 600,000 µs past the request and playback
        // is finished or in state 4. Example: last 5,000,000 against a request of 4,000,000 gives
        // 5,000,000 > 4,600,000, so it seeks to startTimeUs.
        if (lastPositionUs > (600 * 1000 + timeUs) && (playbackState.isFinished() || playbackState.getState() == 4)) {
            this.seekTo(startTimeUs);
            if (loopPlayback) {
                return lastFrame;
            } else {
                return null;
            }
        }

        if (frameBuffer != null) {
            DecodedFrame frame = frameBuffer.findFrame(timeUs, lastFrame);
            if (frame != null) {
                lastFrame = frame;
                lastPositionUs = lastFrame.presentationTimeUs;
            }
        }
        return lastFrame;
    }

    /**
     * Runs as message 5 from pause. It frees the queues, frame pool, codec and surface but keeps
     * the extractor and thread, so a later prepare can restart through startDecoder.
     */
    private void resetDecoder() {
        lastPositionUs = 0;
        if (pendingIndices != null) {
            pendingIndices.clear();
        }
        if (pendingOutputs != null) {
            pendingOutputs.clear();
        }
        if (frameBuffer != null) {
            frameBuffer.release();
        }

        if (codec != null) {
            try {
                // A flush failure is ignored so the codec is still released.
                codec.flush();
            } catch (Exception e) {

            }
            codec.release();
            codec = null;
        }

        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
    }

    /**
     * Runs as message 6. It does everything resetDecoder does, also frees the extractor, drops all
     * queued messages and quits the looper.
     */
    private void releaseDecoder() {
        lastPositionUs = 0;
        if (pendingIndices != null) {
            pendingIndices.clear();
        }
        if (pendingOutputs != null) {
            pendingOutputs.clear();
        }
        if (frameBuffer != null) {
            frameBuffer.release();
        }
        if (codec != null) {
            try {
                codec.flush();
            } catch (Exception e) {

            }
            codec.release();
            codec = null;
        }

        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        handler.removeCallbacksAndMessages(null);
        decodeThread.quit();
        // Waiters whose messages were just removed would never be notified by the handler, so all
        // of them are woken here.
        for (Object waitLock : waitLocks) {
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
    }

    /**
     * The flag is set before posting, so a running decode loop sees shouldInterrupt on its next
     * check; the caller does not wait.
     */
    public void release() {
        released.set(true);
        sendMessage(6, 0);
    }

    /**
     * Posts msg with arg1 = 1 and a fresh monitor as obj; the handler calls notifyAll on obj after
     * handling it. The monitor is held before sending, so that notify cannot happen before wait
     * begins. It must not be called on the decode thread, whose looper would then block.
     */
    private void sendAndWait(int msg, int extra) {
        Object lock = new Object();
        if (handler != null) {
            Message message = handler.obtainMessage(msg, 1, extra, lock);
            synchronized (lock) {
                waitLocks.add(lock);
                // sendMessage fails once the looper has quit; returning here avoids waiting
                // forever.
                if (!handler.sendMessage(message)) {
                    waitLocks.remove(lock);
                    return;
                }
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitLocks.remove(lock);
            }
        }
    }

    private void sendMessage(int msg, int extra) {
        if (handler != null) {
            handler.obtainMessage(msg, 0, extra, null).sendToTarget();
        }
    }

    /**
     * Returns -1 before startDecoder has created the pool; otherwise the last pts in it.
     */
    public long getDurationUs() {
        if (frameBuffer == null) {
            return -1;
        }
        return frameBuffer.getLastPtsUs();
    }

    public long getLastPositionUs() {
        return lastPositionUs;
    }

    public boolean isUnavailable() {
        return released.get() || codec == null;
    }

    public void onProgress(int percent, int offset) {
    }

    /**
     * Creates the decode thread and handler when none is alive, then blocks until startDecoder has
     * run. The handler records currentMessage for resume and releases any sendAndWait caller after
     * each message.
     */
    public void prepare(final MomentRenderState state) {
        synchronized (this) {
            if (decodeThread == null || !decodeThread.isAlive()) {
                decodeThread = ThreadPoolManager.getInstance().newHandlerThread("VideoDecodeThread-" + hashCode());
                decodeThread.start();
                while (!decodeThread.isAlive()) {
                }
                handler = new Handler(decodeThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        currentMessage = msg.what;
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("handleMessage start:").append(currentMessage);
                        switch (msg.what) {
                            case 1:
                                startDecoder(state);
                                break;
                            case 2:
                                // Raises the thread priority for the decode loop; it stays raised
                                // for later messages on this thread.
                                android.os.Process.setThreadPriority(-10);
                                handleDecode2();
                                break;
                            case 3:
                                // arg2 carries the seek position, already truncated to int by
                                // seekTo.
                                seekInner(msg.arg2, false);
                                break;
                            case 5:
                                resetDecoder();
                                break;
                            case 6:
                                releaseDecoder();
                                break;
                        }
                        currentMessage = 0;

                        if (msg.arg1 == 1) {
                            synchronized (msg.obj) {
                                msg.obj.notifyAll();
                            }
                        }
                    }
                };
            }
        }
        sendAndWait(1, 0);
    }

    /**
     * Sets released so a running decode loop stops, then blocks until the reset has run. resume
     * and seekTo then do nothing until prepare runs startDecoder again.
     */
    public void pause() {
        released.set(true);
        sendAndWait(5, 0);
    }

    /**
     * Drops any queued seek and decode messages so only the latest seek runs. The position is cast
     * to int, so values above 2,147,483,647 µs (about 2147 seconds) overflow.
     */
    public void seekTo(long positionUs) {
        synchronized (seekLock) {
            if (released.get()) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("seekTo").append(positionUs);
            if (handler != null) {
                handler.removeMessages(3);
                handler.removeMessages(2);
            }

            sendAndWait(3, (int) positionUs);
            sendMessage(2, (int) positionUs);
        }
    }

    /**
     * Shares the monitor of this with prepare. It clears both end flags, rewinds the extractor to
     * the sync sample at or before the position and flushes the codec. The pending queues are
     * cleared because flushed buffer indices are no longer valid, and the frame pool is reset
     * except on loop seeks.
     */
    private void seekInner(long positionUs, boolean isLoopSeek) {
        synchronized (this) {
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("seekToInner() ").append(positionUs).append(" isRelease:").append(released).append(" isLoopSeek ").append(isLoopSeek);
                if (released.get() || codec == null) {
                    return;
                }
                inputEos = false;
                outputEos = false;
                seeking = true;
                lastPositionUs = -1;
                if (!this.loopPlayback) {
                    lastFrame = null;
                }
                extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                codec.flush();
                pendingIndices.clear();
                pendingOutputs.clear();
                if (!isLoopSeek) {
                    frameBuffer.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplied by the caller. getState is compared with 4 in getFrame and 6 in dequeueOutput, and
     * getPositionUs is the playing time used to drop late frames.
     */
    public interface PlaybackState {
        int getState();

        long getPositionUs();

        boolean isFinished();
    }

}
