/*
 * Decoding state for one image in the tiled viewer: the region decoder, the image size, a
 * thumbnail and a preview bitmap, and TileCache levels in a map. recycleTiles hands tile bitmaps
 * outside the visible set back to Glide's bitmap pool. release recycles the decoder, empties every
 * level and nulls the map, after which setPreviewBitmap does nothing.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import common.foundation.platform.app.base.context.AppContextHolder;

public class TileState {

    public volatile BitmapRegionDecoder regionDecoder;

    public volatile int imageWidth;
    public volatile int imageHeight;

    public Map<Integer, TileCache> levelTiles;
    public volatile Bitmap thumbnail;

    private volatile Bitmap previewBitmap;
    private volatile int sampleSize;

    public TileState() {
        this.levelTiles = new ConcurrentHashMap<>();
    }

    /**
     * Entries whose key is in currentVisibleKeys are kept; every other entry is removed through
     * the iterator. Passing null removes every tile in the level.
     */
    public static void recycleTiles(TileCache level, Set<TileCache.TileKey> currentVisibleKeys) {
        Iterator<Map.Entry<TileCache.TileKey, Bitmap>> iter = level.tiles.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<TileCache.TileKey, Bitmap> entry = iter.next();
            if (currentVisibleKeys != null && currentVisibleKeys.contains(entry.getKey())) {
                continue;
            }
            Bitmap bitmap = entry.getValue();
            // A bitmap that is already recycled is only dropped from the map, not put into the
            // pool.
            if (!bitmap.isRecycled()) {
                Glide.get(AppContextHolder.appContext).getBitmapPool().put(bitmap);
            }
            iter.remove();
        }
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Order: the decoder is recycled if still live, the preview is dropped, each level's tiles are
     * pooled and the level removed, and then the map is nulled. Anything that reads levelTiles
     * afterwards must allow for null.
     */
    public void release() {
        if(regionDecoder != null && !regionDecoder.isRecycled()) {
            regionDecoder.recycle();
        }

        previewBitmap = null;

        Iterator<Map.Entry<Integer, TileCache>> iter = levelTiles.entrySet().iterator();
        while (iter.hasNext()) {
            TileCache level = iter.next().getValue();
            recycleTiles(level, null);
            iter.remove();
        }
        levelTiles = null;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        // A null levelTiles, as after release, makes this call do nothing.
        if(levelTiles != null) {
            this.previewBitmap = previewBitmap;
            // The bitmap must be non-null here, since its width is read. sampleSize is integer
            // division, so 4000 / 1000 gives 4 and 4000 / 1500 gives 2; a preview wider than the
            // image gives 0.
            sampleSize = imageWidth / this.previewBitmap.getWidth();
        }
    }
}
