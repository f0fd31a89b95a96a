/*
 * Supplies pages of privacy-album photos by passing the PRIVACY status to the inherited fetchPage,
 * with 0 as the final argument.
 */
package com.tencent.gallerymanager.album.request;

import com.tencent.gallerymanager.model2.DownloadBatchResult;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.page.PhotoPageFetcher;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;

public class PrivacyAlbumRequest extends PhotoPageFetcher {

    @Override
    public DownloadBatchResult getPage(int count, long startTime, PMobileInfo mobileInfo) {
        return fetchPage(count, startTime, mobileInfo, PhotoStatus.PRIVACY, 0);
    }

}
