/*
 * Converts each downloaded DownloadPhotoInfo into a CloudImageInfo through DownloadInfoConverter,
 * so that BaseCloudPhotoSync can run cloud photo sync in the NORMAL photo status.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.DownloadPhotoInfo;

import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;

public class CloudImageLoader extends BaseCloudPhotoSync<CloudImageInfo, CloudImageItem> {

    public CloudImageLoader(ProgressCallback<CloudImageInfo> callback) {
        // The status passed to the base class is fixed at PhotoStatus.NORMAL, so callers choose
        // only the progress callback.
        super(callback, PhotoStatus.NORMAL);
    }

    @Override
    protected CloudImageInfo toCloudImage(DownloadPhotoInfo sourceInfo, long reducedTotal) {
        return DownloadInfoConverter.toCloudImageInfo(sourceInfo);
    }
}
