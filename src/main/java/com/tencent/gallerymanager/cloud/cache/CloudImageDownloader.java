/*
 * Specialises BaseCloudPhotoSync for privacy photos: the base gets the PRIVACY status, and each
 * downloaded record becomes a CloudImageInfo through DownloadInfoConverter, with the last download
 * position ignored.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.DownloadPhotoInfo;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.photostate.PhotoStatus;

public class CloudImageDownloader extends BaseCloudPhotoSync<CloudImageInfo, CloudImageItem> {


    public CloudImageDownloader(ProgressCallback<CloudImageInfo> listener) {
        super(listener, PhotoStatus.PRIVACY);
    }

    @Override
    protected CloudImageInfo toCloudImage(DownloadPhotoInfo photoInfo, long lastDownloadPosition) {
        return DownloadInfoConverter.toCloudImageInfo(photoInfo);
    }
}
