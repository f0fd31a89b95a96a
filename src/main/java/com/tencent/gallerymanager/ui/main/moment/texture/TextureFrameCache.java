/*
 * Pools framebuffer textures by spec, holding up to 6 across all specs. obtain reuses a pooled
 * buffer with an equal spec or allocates a new one, whose texture is not yet attached. addToCache
 * takes a buffer back, or releases it when the pool is full.
 */
package com.tencent.gallerymanager.ui.main.moment.texture;

import com.tencent.gallerymanager.util.SetMultiMap;

import java.util.Collection;

public class TextureFrameCache {

    private SetMultiMap<TextureSpec, TextureFrameBuffer> frames = new SetMultiMap<>();

    public synchronized boolean addToCache(TextureFrameBuffer frame) {
        //最多缓存6个
        if (frames.size() < 6) {
            frames.put(frame.spec, frame);
            return true;
        }

        // Once false is returned the buffer's GL objects are gone, so the caller must drop it.
        frame.release();
        return false;
    }

    public synchronized TextureFrameBuffer obtain(TextureSpec spec) {
        TextureFrameBuffer frame = frames.pop(spec);

        if (frame != null) return frame;

        TextureFrameBuffer texture = new TextureFrameBuffer(spec);
        texture.allocate();

        return texture;
    }

    public synchronized void releaseAll() {
        Collection<TextureFrameBuffer> values = frames.removeAll();
        for (TextureFrameBuffer frame : values) {
            frame.release();
        }
    }
}
