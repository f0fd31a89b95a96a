package com.tencent.gallerymanager.ui.main.moment.decode;

import android.opengl.GLES20;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A fixed pool of frame textures between the decoder thread and the renderer: the decoder takes a
 * free frame (pollFreeFrame), fills it and queues it (pushFrame); the renderer picks the frame for
 * a time (findFrame), which returns the frames before it to the free pool. The textures are made
 * in the GL context current when the buffer is created (the decoder's, shared with the renderer).
 */
public class FrameBuffer {
    private final ArrayList<DecodedFrame> all = new ArrayList<>();
    private final ArrayDeque<DecodedFrame> free = new ArrayDeque<>();
    private final ArrayDeque<DecodedFrame> decoded = new ArrayDeque<>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition freed = lock.newCondition();
    private long lastPtsUs = -1;
    private DecodedFrame shown;

    public FrameBuffer(int width, int height, int count) {
        int[] ids = new int[count];
        GLES20.glGenTextures(count, ids, 0);
        for (int id : ids) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            DecodedFrame frame = new DecodedFrame(id);
            all.add(frame);
            free.add(frame);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** A free frame, waiting up to timeoutMs for one; null when none came free. */
    public DecodedFrame pollFreeFrame(long timeoutMs) {
        lock.lock();
        try {
            if (free.isEmpty()) {
                freed.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
            return free.poll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            lock.unlock();
        }
    }

    public void pushFrame(DecodedFrame frame) {
        lock.lock();
        try {
            decoded.add(frame);
            lastPtsUs = frame.presentationTimeUs;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The last decoded frame at or before timeUs; the decoded frames before it go back to the
     * pool (current, the frame on screen, stays out of it until replaced). Null when no decoded
     * frame has reached timeUs yet.
     */
    public DecodedFrame findFrame(long timeUs, DecodedFrame current) {
        lock.lock();
        try {
            DecodedFrame found = null;
            while (!decoded.isEmpty() && decoded.peek().presentationTimeUs <= timeUs) {
                DecodedFrame next = decoded.poll();
                if (found != null) {
                    free.add(found);
                }
                found = next;
            }
            if (found != null) {
                // After a seek that dropped current, the frame kept out by reset goes back here.
                DecodedFrame previous = current != null ? current : shown;
                if (previous != null && previous != found && !free.contains(previous)) {
                    free.add(previous);
                }
                shown = found;
                freed.signalAll();
            }
            return found;
        } finally {
            lock.unlock();
        }
    }

    /** Presentation time of the last frame pushed, -1 before any. */
    public long getLastPtsUs() {
        return lastPtsUs;
    }

    /** Drops the decoded frames (after a seek): all frames but the one on screen become free. */
    public void reset() {
        lock.lock();
        try {
            decoded.clear();
            free.clear();
            free.addAll(all);
            free.remove(shown);
            lastPtsUs = -1;
            freed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** Deletes the textures; call on a thread with the context current. */
    public void release() {
        lock.lock();
        try {
            int[] ids = new int[all.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = all.get(i).textureId;
            }
            if (ids.length > 0) {
                GLES20.glDeleteTextures(ids.length, ids, 0);
            }
            all.clear();
            free.clear();
            decoded.clear();
            freed.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
