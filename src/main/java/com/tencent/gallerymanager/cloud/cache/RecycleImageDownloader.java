/*
 * Specialises BaseCloudPhotoSync for the recycle bin: the base gets the RECYCLE status, and each
 * downloaded record becomes a CloudRecycleImageInfo through DownloadInfoConverter, with the last
 * download position not used.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.DownloadPhotoInfo;

import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.photostate.PhotoStatus;

public class RecycleImageDownloader extends BaseCloudPhotoSync<CloudRecycleImageInfo, CloudImageItem> {

    public RecycleImageDownloader(ProgressCallback<CloudRecycleImageInfo> callback) {
        super(callback, PhotoStatus.RECYCLE);
    }

    @Override
    protected CloudRecycleImageInfo toCloudImage(DownloadPhotoInfo photoInfo, long lastDownloadPosition) {
        return DownloadInfoConverter.toCloudRecycleImageInfo(photoInfo);
    }
}
