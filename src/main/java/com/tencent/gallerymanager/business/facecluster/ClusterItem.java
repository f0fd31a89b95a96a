/*
 * Holds one face cluster's record: its face rectangle, cover image path, counts, name, flags and
 * timestamps. Items are compared and hashed by itemId alone, so a set or map key of ClusterItem
 * keeps at most one item per id.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.graphics.RectF;

/**
 * @description 聚类结果
 */
public class ClusterItem {

    public RectF faceRect;
    public String coverPath;
    public int faceCount;
    public long createTime;
    public int type;
    public int state;
    public long updateTime;
    public int flag;
    public int itemId;
    public String path;
    public String name;
    public int score;
    public int status;
    public int sortIndex;
    public int groupType;
    public long lastTime;
    public int version;
    public int notifyCount;
    public long sinceTime;

    /**
     * Returns null for null input. The copy is shallow, field by field, so both items share the
     * same faceRect object, and changing that rectangle in place changes both.
     */
    public static ClusterItem copy(ClusterItem other) {
        if (other == null) {
            return null;
        }

        ClusterItem copy = new ClusterItem();
        copy.faceRect = other.faceRect;
        copy.coverPath = other.coverPath;
        copy.faceCount = other.faceCount;
        copy.createTime = other.createTime;
        copy.type = other.type;
        copy.state = other.state;
        copy.updateTime = other.updateTime;
        copy.flag = other.flag;
        copy.itemId = other.itemId;
        copy.path = other.path;
        copy.name = other.name;
        copy.score = other.score;
        copy.status = other.status;
        copy.sortIndex = other.sortIndex;
        copy.groupType = other.groupType;
        copy.lastTime = other.lastTime;
        copy.version = other.version;
        copy.notifyCount = other.notifyCount;
        copy.sinceTime = other.sinceTime;

        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash depend on itemId (the cluster's label) alone. Items of one cluster
        // always match, whatever their other fields hold.
        if (other instanceof ClusterItem) {
            ClusterItem clusterItem = (ClusterItem) other;
            // hashCode returns itemId, so this comparison is the same as comparing itemIds.
            return hashCode() == clusterItem.hashCode();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal hashes here mean equal ids, which keeps equals and hashCode in step.
        return itemId;
    }
}
