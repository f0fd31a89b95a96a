/*
 * Supplies pages of the normal album's photos by passing the NORMAL status to the inherited
 * fetchPage, with 0 as the final argument.
 */
package com.tencent.gallerymanager.album.request;

import com.tencent.gallerymanager.model2.DownloadBatchResult;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.page.PhotoPageFetcher;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;

/**
 * 普通相册
 */
public class NormalAlbumRequest extends PhotoPageFetcher {

    @Override
    public DownloadBatchResult getPage(int count, long startTime, PMobileInfo mobileInfo) {
        return fetchPage(count, startTime, mobileInfo, PhotoStatus.NORMAL, 0);
    }

}
