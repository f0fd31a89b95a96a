/*
 * Tile bitmaps for one level, keyed by grid position and sample size in a concurrent map that
 * TileState.recycleTiles walks and prunes. TileKey and TilePosition are value keys whose equals
 * and hashCode compare every field, so a newly built key finds an existing entry.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TileCache {

    /**
     * A ConcurrentHashMap lets entries be put and removed while it is iterated, without
     * ConcurrentModificationException.
     */
    volatile Map<TileKey, Bitmap> tiles;

    public TileCache(int imageSize) {
        this.tiles = new ConcurrentHashMap<>();


    }

    public static class TileKey {
        /**
         * These fields are public and mutable; changing one after the key is stored changes its
         * hash, and an equal key can no longer find the entry.
         */
        public TilePosition position;
        public int sampleSize;

        public TileKey(TilePosition position, int sampleSize) {
            this.position = position;
            this.sampleSize = sampleSize;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TileKey tileKey = (TileKey) o;

            if (sampleSize != tileKey.sampleSize) return false;
            return position.equals(tileKey.position);
        }

        @Override
        public int hashCode() {
            int result = position.hashCode();
            // Example: row 1 and col 2 hash to 33, and with sample size 4 the key hashes to 33 *
            // 31 + 4 = 1027. Collisions such as row 0, col 31 versus row 1, col 0 are still told
            // apart by equals.
            result = 31 * result + sampleSize;
            return result;
        }
    }

    public static class TilePosition {
        public int row;
        public int col;

        public TilePosition(int row, int col) {
            this.row = row;
            this.col = col;
        }

        /**
         * Leaves row and col at 0.
         */
        public TilePosition() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TilePosition position = (TilePosition) o;

            if (row != position.row) return false;
            return col == position.col;
        }

        @Override
        public int hashCode() {
            return row * 31 + col;
        }

        @Override
        public String toString() {
            return "Position{" +
                    "row=" + row +
                    ", col=" + col +
                    '}';
        }
    }

}
