/*
 * Syncs shared-space photos through BaseCloudPhotoSync under the SHARE status. Each download
 * record is turned into a CloudShareImageInfo tagged with the album id it was fetched for.
 * Clearing sync state also removes one update-time preference per shared-space member.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.DownloadPhotoInfo;

import BELNONOR.MemberSSInfo;

import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;

import java.util.List;

/**
 * 共享空间图片列表
 */
public class ShareSpaceLoader extends BaseCloudPhotoSync<CloudShareImageInfo, CloudImageItem> {
    public ShareSpaceLoader(ProgressCallback<CloudShareImageInfo> callback) {
        super(callback, PhotoStatus.SHARE);
    }

    @Override
    public void clearSyncState(String baseDir) {
        super.clearSyncState(baseDir);
        List<MemberSSInfo> friends = ShareSpaceManager.getMembers();
        if (friends.isEmpty()) {
            return;
        }
        for (MemberSSInfo friend : friends) {
            // The base class clears its own state first. Then one key per member, built from
            // baseDir and the member's UIN, is removed from PrefStore.
            PrefStore.getInstance().remove(getUpdateTimeKey(baseDir, friend.UIN));
        }
    }

    @Override
    protected CloudShareImageInfo toCloudImage(DownloadPhotoInfo downloadInfo, long albumId) {
        CloudShareImageInfo image = DownloadInfoConverter.toCloudShareImageInfo(downloadInfo);
        // The album id comes from the caller rather than from the download record.
        image.albumId = albumId;
        return image;
    }

}
