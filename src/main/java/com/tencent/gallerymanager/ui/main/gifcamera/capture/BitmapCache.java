/*
 * Holds an ordered list of GIF frames in one shared instance that decoders append to and readers
 * index into. The list is created by the first add, so reads before that return null or 0. release
 * recycles every frame's bitmap and drops the instance, so the next getInstance call starts with
 * an empty cache.
 */
package com.tencent.gallerymanager.ui.main.gifcamera.capture;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.ui.view.gifview.GifFrame;

import java.util.ArrayList;

public class BitmapCache {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BitmapCache instance = null;
    private ArrayList<GifFrame> frames;

    /**
     * Bitmaps are recycled before the list is cleared, so any bitmap handed out earlier by
     * getFrameBitmap or getFrames becomes unusable.
     */
    private void recycleFrames() {
        if (null != frames) {
            for (GifFrame gifFrame : frames) {
                if (gifFrame != null && gifFrame.bitmap != null) {
                    gifFrame.bitmap.recycle();
                }
            }
            frames.clear();
        }
        frames = null;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.recycleFrames();
            instance = null;
        }
    }

    public void addFrame(GifFrame gifFrame) {
        if (frames == null) {
            frames = new ArrayList<>();
            frames.add(gifFrame);
        } else {
            frames.add(gifFrame);
        }
    }

    public void addFrames(ArrayList<GifFrame> gifFrames) {
        if (frames == null) {
            frames = new ArrayList<>();
            frames.addAll(gifFrames);
        } else {
            frames.addAll(gifFrames);
        }
    }

    /**
     * Returns null when there is no list, when the index is outside 0..size-1 or when the entry is
     * null, e.g. pos 5 on a 5-frame cache.
     */
    public Bitmap getFrameBitmap(int pos) {
        if (frames != null && pos >= 0 && pos < frames.size() && frames.get(pos) != null) {
            return frames.get(pos).bitmap;
        } else {
            return null;
        }
    }

    public int getFrameCount() {
        if (frames != null) {
            return frames.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the live list itself, or null before the first add.
     */
    public ArrayList<GifFrame> getFrames() {
        return frames;
    }
}
