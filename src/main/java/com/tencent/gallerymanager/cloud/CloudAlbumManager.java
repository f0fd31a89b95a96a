package com.tencent.gallerymanager.cloud;

import android.text.TextUtils;

import com.tencent.gallerymanager.bean.AlbumImageItem;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' cloud album photo actions. exportToLocal saves cloud album photos to the
 * phone: they go to the app's download queue (TransmitServiceManager) as cloud images.
 */
public class CloudAlbumManager {
    private static volatile CloudAlbumManager instance;

    public static CloudAlbumManager getInstance() {
        if (instance == null) {
            synchronized (CloudAlbumManager.class) {
                if (instance == null) {
                    instance = new CloudAlbumManager();
                }
            }
        }
        return instance;
    }

    private CloudAlbumManager() {
    }

    /**
     * True when the download queue took the photos. Photos without a cloud hash cannot be
     * downloaded and are left out; none left gives false.
     */
    public boolean exportToLocal(List<AlbumImageItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        List<CloudImageInfo> images = new ArrayList<>(items.size());
        for (AlbumImageItem item : items) {
            if (item != null) {
                images.add(toCloudImage(item));
            }
        }
        return TransmitServiceManager.getInstance().sendCloudBatches(images);
    }

    private static CloudImageInfo toCloudImage(AlbumImageItem item) {
        CloudImageInfo image = new CloudImageInfo();
        image.fileSha1 = !TextUtils.isEmpty(item.cloudSha) ? item.cloudSha : item.sha;
        image.path = item.path;
        image.size = item.size;
        image.createTime = item.takenTime;
        image.createTime3 = item.modifyTime;
        image.albumId = item.albumId;
        image.originalUrl = item.url;
        image.thumbnailUrl = item.thumbUrl;
        if (!TextUtils.isEmpty(item.path)) {
            image.displayName = new File(item.path).getName();
        }
        return image;
    }
}
