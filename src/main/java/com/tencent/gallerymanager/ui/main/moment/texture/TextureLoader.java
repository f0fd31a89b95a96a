/*
 * acquire hands out a holder per key from three sources in turn. An active holder has its count
 * raised, a holder in the three-entry LRU of released holders is revived, and otherwise a fresh
 * one is decoded. release lowers the count and at zero parks the holder in that LRU, where its
 * texture is deleted only on eviction. Every public method locks on the loader and may do GL work,
 * so each must run where the GL context is current.
 */
package com.tencent.gallerymanager.ui.main.moment.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.util.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理Texture的引用计数与缓存
 */

public class TextureLoader {
    private LruCache<TextureKey, TextureHolder> evictedCache = new LruCache<TextureKey, TextureHolder>(3) {
        @Override
        protected void entryRemoved(boolean evicted, TextureKey key, TextureHolder oldValue, TextureHolder newValue) {
            // remove() reports evicted as false, so a holder revived by acquire keeps its texture;
            // only eviction by size or evictAll deletes it.
            if (oldValue == null || !evicted) return;
            oldValue.deleteTexture();
        }
    };

    private HashMap<TextureKey, TextureHolder> activeTextures = new HashMap<>();
    private HashMap<TextureKey, Integer> refCounts = new HashMap<>();

    private TextureHolder createTexture(TextureKey key, Context context) {
        Bitmap bitmap = decodeBitmap(key, context);
        TextureHolder holder = null;
        if (bitmap != null) {
            //记录解码后的实际宽高
            key.bitmapWidth = bitmap.getWidth();
            key.bitmapHeight = bitmap.getHeight();
            holder = new TextureHolder(key, bitmap, true);
        }
        return holder;
    }


    public static Bitmap decodeBitmap(TextureKey key, Context context) {
        Bitmap bitmap;
        // Resource keys decode path from assets, image keys use the ImageInfo path and
        // orientation, and other keys decode path as a file. Image keys need a non-null imageInfo.
        if (key.isResource) {
            bitmap = ImageUtils.decodeAsset(context, key.path);
        } else if (key.isImage) {
            AbsImageInfo imageInfo = key.imageInfo;
            bitmap = ImageUtils.decodeFileAuto(imageInfo.path, true, 2000, 2000, imageInfo.orientation);
        } else {
            bitmap = ImageUtils.decodeFile(key.path, true, 2000, 2000);
        }
        return bitmap;
    }

    public synchronized void release(TextureHolder holder) {
        if (holder == null) return;

        Integer count = refCounts.get(holder.key);
        // A holder with no count, never acquired or already at zero, goes straight to the LRU.
        if (count == null) {
            evictedCache.put(holder.key, holder);
            return;
        }

        count = count - 1;

        // For example, acquiring twice gives count 2. The first release stores 1; the second
        // removes the holder from the active map and parks it in the LRU.
        if (count == 0) {
            refCounts.remove(holder.key);
            activeTextures.remove(holder.key);
            evictedCache.put(holder.key, holder);
        } else {
            refCounts.put(holder.key, count);
        }
    }

    public synchronized TextureHolder acquire(TextureKey key, Context context) {
        TextureHolder holder = activeTextures.get(key);

        if (holder != null) {
            Integer count = refCounts.get(key);
            if (count == null) count = 0;
            refCounts.put(key, count + 1);
        } else {
            // Create a new texture if we can't reuse one from the evicted cache.
            holder = evictedCache.remove(key);
            if (holder == null) {
                holder = createTexture(key, context);
                Integer count = refCounts.get(key);
                if (count == null) count = 0;
                refCounts.put(key, count + 1);
                activeTextures.put(key, holder);
                // Fresh holders skip the released check below; this path returns null when
                // decoding failed.
                return holder;
            }
            activeTextures.put(key, holder);

            Integer count = refCounts.get(key);
            if (count == null) count = 0;
            refCounts.put(key, count + 1);
        }
        // A holder whose texture was already deleted is decoded again and replaces the active
        // entry; the count raised above stands.
        if (holder.isReleased()) {
            holder = createTexture(key, context);
            activeTextures.put(key, holder);
        }
        return holder;
    }

    public synchronized void clear() {
        for (Map.Entry<TextureKey, TextureHolder> entry : activeTextures.entrySet()) {
            TextureHolder holder = entry.getValue();
            if (holder != null) {
                holder.deleteTexture();
            }
        }
        activeTextures.clear();
        // evictAll passes each parked holder to entryRemoved as evicted, deleting its texture too.
        evictedCache.evictAll();
    }
}
