/*
 * Brings the local album table in line with the server's album list plus albums built from the
 * local image table. startSync runs syncAlbums on the cloud executor from the main thread, or
 * inline elsewhere. syncAlbums fetches the album list, installs its sign key config, converts the
 * server albums while skipping types 3 and 6, and adds one type 3 album per device found in the
 * image table. mergeAlbums then deletes, inserts and updates rows against the stored albums other
 * than type 6. The callback reports the server code, whether any database write succeeded and the
 * server album count.
 */
package com.tencent.gallerymanager.cloud.album;

import BELVELIA.AlbumInfo;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.album.request.AlbumListFetcher;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model2.AlbumListResult;
import com.tencent.gallerymanager.photostate.ImageScope;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.MobileInfoFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class AlbumSyncer {
    /**
     * May be null; both result paths in syncAlbums check it.
     */
    private final AlbumSyncCallback callback;

    /**
     * 同步相册结果回调。
     */
    public interface AlbumSyncCallback {
        /**
         * 结果回调接口。
         *
         * @param resultCode 结果码。
         */
        void onSyncResult(int resultCode, boolean isUpdated, int totalAlbums);
    }

    public AlbumSyncer(AlbumSyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Appends one type 3 album per device name that has a latest image and at least one photo,
     * using that image for the cover and sync fields. Ids count only the albums actually added:
     * for devices [A, B, C] where B has no photos, A gets 80000 and C gets 80001, so an id can
     * shift when a device gains or loses photos; mergeAlbums matches type 3 albums by name, not by
     * these ids.
     */
    private void buildLocalAlbums(CloudImageDao cloudImageDao, ArrayList<CloudAlbum> localAlbums) {
        if (cloudImageDao != null) {
            ArrayList<String> deviceNames = cloudImageDao.getDeviceNames();
            if (deviceNames != null && deviceNames.size() > 0) {
                CloudAlbum album = null;
                int i = 0;
                for (String deviceName : deviceNames) {
                    CloudImageInfo imageInfo = cloudImageDao.getLatestByDevice(deviceName);
                    int photoCount = cloudImageDao.countByDevice(deviceName);
                    if (imageInfo != null && photoCount > 0) {
                        album = new CloudAlbum();
                        // State 2 marks these rows, and mergeAlbums deletes unmatched stored rows
                        // only in this state, so a device that disappears loses its album on a
                        // later sync.
                        album.setUploadState(2);
                        album.setAlbumType(3);
                        album.setPhotoCount(photoCount);
                        album.setAlbumId(80000 + i);
                        album.setAlbumName(deviceName);
                        album.setSourceType(imageInfo.cloudFileType);
                        album.setSecret(imageInfo.encrypted);
                        album.setCoverId(imageInfo.displayName);
                        album.setCoverType(imageInfo.signFlag);
                        album.setCoverPath(imageInfo.originalUrl);
                        album.setCoverImageId(ImageInfoUtils.getTakenDate(imageInfo));
                        album.setSyncTime(imageInfo.modifyTime);
                        album.setShareCount(0);
                        localAlbums.add(album);
                        ++i;
                    }
                }
            }
        }
    }

    /**
     * Compares the stored albums with the wanted list in two nested passes. The first pass updates
     * matched stored albums whose fields differ and queues unmatched ones for deletion; the second
     * queues wanted albums with no stored match for insertion. Deletes run before inserts and
     * inserts before updates; the result is true when any one of these database calls returns
     * true, even if another returns false.
     */
    private boolean mergeAlbums(CloudAlbumDatabase cloudAlbumDatabase, List<? extends CloudAlbum> localAlbums, List<? extends CloudAlbum> remoteAlbums) {
        boolean hasChange = false;
        ArrayList<CloudAlbum> insertList = new ArrayList<>();
        ArrayList<CloudAlbum> deleteList = new ArrayList<>();
        ArrayList<CloudAlbum> updateList = new ArrayList<>();
        boolean existThisAlbum = false;
        // 设备相册（类型3）按名称匹配，其他相册按相册id匹配
        for (CloudAlbum localAlbum : localAlbums) {
            existThisAlbum = false;
            for (CloudAlbum remoteAlbum : remoteAlbums) {
                if (localAlbum.getAlbumType() == 3 && remoteAlbum.getAlbumType() == 3 && Intrinsics.areEqual(localAlbum.getAlbumName(), remoteAlbum.getAlbumName())) {
                    existThisAlbum = true;
                    if (isAlbumChanged(localAlbum, remoteAlbum)) {
                        // copyFromAlbum changes the stored album object itself before it is queued
                        // for updateAlbums.
                        localAlbum.copyFromAlbum(remoteAlbum);
                        updateList.add(localAlbum);
                    }
                    break;
                } else {
                    // Reached for every pair not matched by type 3 name, including two type 3
                    // albums with different names, which still match when their ids are equal.
                    if (localAlbum.getAlbumId() == remoteAlbum.getAlbumId()) {
                        existThisAlbum = true;
                        if (isAlbumChanged(localAlbum, remoteAlbum)) {
                            localAlbum.copyFromAlbum(remoteAlbum);
                            updateList.add(localAlbum);
                        }
                        break;
                    }
                }
            }
            // Unmatched stored albums are deleted only when their upload state is 2, the state
            // buildLocalAlbums assigns; rows in any other state stay.
            if (!existThisAlbum && localAlbum.getUploadState() == 2) {
                deleteList.add(localAlbum);
            }
        }
        for (CloudAlbum remoteAlbum : remoteAlbums) {
            existThisAlbum = false;
            for (CloudAlbum localAlbum : localAlbums) {
                // Same match rule as the first pass, written as one condition: a type 3 name match
                // or equal ids.
                if ((localAlbum.getAlbumType() == 3 && remoteAlbum.getAlbumType() == 3 && Intrinsics.areEqual(localAlbum.getAlbumName(), remoteAlbum.getAlbumName())) || localAlbum.getAlbumId() == remoteAlbum.getAlbumId()) {
                    existThisAlbum = true;
                    break;
                }
            }
            if (!existThisAlbum) {
                insertList.add(remoteAlbum);
            }
        }
        if (deleteList.size() > 0) {
            if (cloudAlbumDatabase.deleteAlbums(deleteList)) {
                hasChange = true;
            }
        }
        if (insertList.size() > 0) {
            if (cloudAlbumDatabase.insertAlbums(insertList)) {
                hasChange = true;
            }
        }
        if (updateList.size() > 0) {
            if (cloudAlbumDatabase.updateAlbums(updateList)) {
                hasChange = true;
            }
        }
        return hasChange;
    }

    /**
     * Any one of ten fields differing counts as a change; the string fields go through
     * Base64Codec.isEqual and the rest through plain != comparison.
     */
    private boolean isAlbumChanged(CloudAlbum localAlbum, CloudAlbum remoteAlbum) {
        return localAlbum.getPhotoCount() != remoteAlbum.getPhotoCount()
                || !Base64Codec.isEqual(localAlbum.getAlbumName(), remoteAlbum.getAlbumName())
                || !Base64Codec.isEqual(localAlbum.getCoverPath(), remoteAlbum.getCoverPath())
                || !Base64Codec.isEqual(localAlbum.getCoverId(), remoteAlbum.getCoverId())
                || localAlbum.getSyncTime() != remoteAlbum.getSyncTime()
                || localAlbum.getCoverImageId() != remoteAlbum.getCoverImageId()
                || localAlbum.getAlbumType() != remoteAlbum.getAlbumType()
                || localAlbum.getCoverType() != remoteAlbum.getCoverType()
                || localAlbum.isSecret() != remoteAlbum.isSecret()
                || localAlbum.getSourceType() != remoteAlbum.getSourceType();
    }

    private void syncAlbums(Context context, String accountKey, String gUid) {
        AlbumListResult result = new AlbumListFetcher().fetchAlbumList(ImageScope.NORMAL, MobileInfoFactory.buildAccountMobileInfo(gUid));
        // All four values must be present; otherwise nothing is written and the callback gets the
        // server code with false and 0, even when that code is 0.
        if (result.getRetCode() == 0
                && result.getAlbumInfos() != null
                && result.getEncryptKey() != null
                && result.getCosSignKeyConfig() != null) {
            CloudImageDao cloudImageDao = CloudImageDao.getInstance(context, accountKey);
            // The sign config is installed before supplyAlbumListUrls, which is handed the
            // manager's current config.
            CosSignManager.getInstance().setCurrentConfig(result.getCosSignKeyConfig(), result.getEncryptKey());
            CosSignManager.getInstance().supplyAlbumListUrls(result, CosSignManager.getInstance().getCurrentCosDMConfig());
            CloudAlbumDatabase cloudAlbumDatabase = CloudAlbumDatabase.getInstance(context, accountKey);
            List<CloudAlbum> dbLocalAlbums = null;
            // Type 6 rows are kept out of the stored side of the merge, and type 6 server albums
            // are skipped below, so a sync never deletes, updates or inserts type 6 albums.
            ArrayList<CloudAlbum> allAlbums = cloudAlbumDatabase.getAllAlbums();
            if (allAlbums != null) {
                dbLocalAlbums = new ArrayList<>();
                for (CloudAlbum cloudAlbum : allAlbums) {
                    if (!(cloudAlbum.getAlbumType() == 6)) {
                        dbLocalAlbums.add(cloudAlbum);
                    }
                }
            } else {
                // With no stored albums the list is empty, so every wanted album is inserted.
                dbLocalAlbums = CollectionsKt.emptyList();
            }
            // The count reported to the callback is the raw server list size, taken before null
            // conversions and type 3 and 6 albums are skipped.
            int totalAlbums = result.getAlbumInfos().size();
            ArrayList<CloudAlbum> remoteAlbums = new ArrayList<>(totalAlbums);
            for (AlbumInfo albumInfo : result.getAlbumInfos()) {
                CloudAlbum cloudAlbum = DownloadInfoConverter.toCloudAlbum(albumInfo);
                if (cloudAlbum == null) {
                    continue;
                }
                // Server albums of type 3 are dropped here and replaced by the ones
                // buildLocalAlbums makes from the image table.
                if (cloudAlbum.getAlbumType() != 3 && cloudAlbum.getAlbumType() != 6) {
                    int albumId = cloudAlbum.getAlbumId();
                    // copyFromImageInfo is given the newest image stored locally for that album
                    // id.
                    CloudImageInfo imageInfo = cloudImageDao.getLatestByAlbum(albumId);
                    cloudAlbum.copyFromImageInfo(imageInfo);
                    remoteAlbums.add(cloudAlbum);
                }
            }
            // The device albums join the same list, so they take part in the merge as wanted
            // albums alongside the server's.
            buildLocalAlbums(cloudImageDao, remoteAlbums);
            boolean isUpdated = mergeAlbums(cloudAlbumDatabase, dbLocalAlbums, remoteAlbums);
            if (callback != null) {
                callback.onSyncResult(result.getRetCode(), isUpdated, totalAlbums);
            }
        } else {
            if (callback != null) {
                callback.onSyncResult(result.getRetCode(), false, 0);
            }
        }
    }

    /**
     * 同步相册数据。
     */
    public void startSync(Context context, String accountKey, String gUid) {
        // From the main thread the sync, including the network fetch and database writes, runs on
        // a cloud executor thread; from any other thread it runs inline and the callback fires
        // before startSync returns.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance()
                    .getCloudExecutor(PhotoStatus.NORMAL)
                    .execute(() -> syncAlbums(context, accountKey, gUid));
        } else {
            syncAlbums(context, accountKey, gUid);
        }
    }
}
