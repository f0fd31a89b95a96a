package com.tencent.gallerymanager.album.sort;

import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;

import java.io.Serializable;
import java.util.Comparator;

/**
 * <p>按 getFeedModifyDate() 降序排序</p>
 */
public final class ShareAlbumComparator implements Comparator<ShareAlbum>, Serializable {
    @Override
    public int compare(ShareAlbum left, ShareAlbum right) {
        // Positive when right's key is larger, so albums with newer feeds come first.
        long i = right.getFeedModifyDate() - left.getFeedModifyDate();
        if (i > 0) {
            return 1;
        }
        if (i < 0) {
            return -1;
        }
        return 0;
    }
}
