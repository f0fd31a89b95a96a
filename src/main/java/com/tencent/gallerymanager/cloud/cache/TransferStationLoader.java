/*
 * Syncs transfer-station photos through BaseCloudPhotoSync under the TRANSFER_STATION status,
 * turning each download record into a CloudTransferStationImageInfo.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.DownloadPhotoInfo;

import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;

/**
 * 转让站加载器
 */
public class TransferStationLoader extends BaseCloudPhotoSync<CloudTransferStationImageInfo, CloudImageItem> {

    public TransferStationLoader(ProgressCallback<CloudTransferStationImageInfo> callback) {
        super(callback, PhotoStatus.TRANSFER_STATION);
    }

    @Override
    protected CloudTransferStationImageInfo toCloudImage(DownloadPhotoInfo downloadInfo, long lastUpdateTime) {
        // The result is built from downloadInfo alone; unlike ShareSpaceLoader, no album id is set
        // on it.
        return DownloadInfoConverter.toCloudTransferStationImageInfo(downloadInfo);
    }

}
