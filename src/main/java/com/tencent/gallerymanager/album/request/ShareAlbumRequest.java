/*
 * Supplies pages of one shared album's photos by calling the inherited requestPage with the SHARE
 * status and the album id stored at construction.
 */
package com.tencent.gallerymanager.album.request;

import com.tencent.gallerymanager.model2.DownloadBatchResult;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.page.PhotoPageFetcher;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;

public class ShareAlbumRequest extends PhotoPageFetcher {

    /**
     * Set once in the constructor, so every page request from this instance targets the same
     * album.
     */
    private long shareAlbumId;

    public ShareAlbumRequest(long albumId) {
        shareAlbumId = albumId;
    }

    @Override
    public DownloadBatchResult getPage(int count, long startTime, PMobileInfo mobileInfo) {
        return requestPage(count, startTime, mobileInfo, PhotoStatus.SHARE,
                shareAlbumId, 0);
    }

}
