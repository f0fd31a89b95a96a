/*
 * Keeps the locally stored shared album list in line with the server's list. syncFeedsAlbumList
 * reads local albums from ShareManager, hands them to the callback, then fetches the remote list;
 * handleAlbumListResp converts and sorts it, and applyAlbumDiff writes removals, additions and
 * updates back through ShareManager. Results go out through the optional callback and
 * ShareAlbumEvent posts. reportFeedAlbumVisit asks the server to count a visit and raises the
 * local visitCount on success.
 */
package com.tencent.gallerymanager.feeds.send

import BELVELIA.GetSharedAlbumListResp
import BELVELIA.ManageSharedAlbumResp
import android.content.Context
import com.tencent.gallerymanager.album.sort.ShareAlbumComparator
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.util.NetworkUtils

/**
 * 共享相册列表同步逻辑
 */
class FeedsAlbumSyncTool(
    private val context: Context,
    account: String,
    private val callback:((Int, List<ShareAlbum>?) -> Unit)? = null
) {
    /**
     * 本地共享相册差异化修改
     */
    private fun applyAlbumDiff(local: List<ShareAlbum>, remote: List<ShareAlbum>): Boolean {
        // Albums are matched by albumKey: local keys A,B against remote B,C put A in albumsRemove
        // and C in albumsAdd, and B goes in albumsUpdate only if isAlbumChanged finds a differing
        // field.
        val albumsAdd = mutableListOf<ShareAlbum>()
        val albumsRemove = mutableListOf<ShareAlbum>()
        val albumsUpdate = mutableListOf<ShareAlbum>()
        for (localAlbum in local) {
            var remoteContains = false
            for (remoteAlbum in remote) {
                if (localAlbum.albumKey == remoteAlbum.albumKey) {
                    remoteContains = true
                    if (isAlbumChanged(localAlbum, remoteAlbum)) {
                        // The local object is overwritten in place, so the caller's list also ends
                        // up holding the remote values.
                        localAlbum.copyFrom(remoteAlbum)
                        albumsUpdate.add(localAlbum)
                    }
                    break
                }
            }
            if (!remoteContains) {
                albumsRemove.add(localAlbum)
            }
        }
        for (remoteAlbum in remote) {
            val localContained = local.any { it.albumKey == remoteAlbum.albumKey }
            if (!localContained) {
                albumsAdd.add(remoteAlbum)
            }
        }
        val shareManager = ShareManager.obtainInstance()
        var changed = false
        // Each store call runs only for a non-empty group, and the result is true if any call
        // reports success.
        if (albumsRemove.size > 0 && shareManager.removeAlbums(albumsRemove)) {
            changed = true
        }
        if (albumsAdd.size > 0 && shareManager.saveAlbums(albumsAdd)) {
            changed = true
        }
        if (albumsUpdate.size > 0 && shareManager.mergeAlbums(albumsUpdate)) {
            changed = true
        }
        return changed
    }

    /**
     * One differing field among those listed counts as a change; fields not listed never trigger a
     * merge.
     */
    private fun isAlbumChanged(local: ShareAlbum, remote: ShareAlbum): Boolean {
        return local.photoCount != remote.photoCount
                || local.albumName != remote.albumName
                || local.coverPath != remote.coverPath
                || local.coverId != remote.coverId
                || local.syncTime != remote.syncTime
                || local.coverImageId != remote.coverImageId
                || local.albumType != remote.albumType
                || local.coverType != remote.coverType
                || local.isSecret != remote.isSecret
                || local.sourceType != remote.sourceType
                || local.note != remote.note
                || local.members != remote.members
                || local.feedModifyDate != remote.feedModifyDate
                || local.vipType != remote.vipType
                || local.visibleSpace != remote.visibleSpace
                || local.visitCount != remote.visitCount
                || local.addToShared != remote.addToShared
    }

    /**
     * 处理共享相册列表请求结果
     */
    private fun handleAlbumListResp(localAlbums: List<ShareAlbum>, response: GetSharedAlbumListResp?) {
        // A null response or any retCode other than 0 and -5 posts -1 and leaves local data
        // untouched; -5 continues through the diff like 0.
        if (response == null || (response.retCode != 0 && response.retCode != -5)) {
            ShareAlbumEvent.postShareAlbum(22, -1)
            return
        }
        // A missing list returns early after posting 0, so no local album is removed.
        response.sharedAlbumInfoList ?: let {
            ShareAlbumEvent.postShareAlbum(22, 0)
            return
        }
        // Entries with a nonzero retCode are dropped, so such an album counts as absent remotely
        // and is removed locally.
        val remoteAlbums = response.sharedAlbumInfoList.filter { it.retCode == 0 }.map {
            ShareAlbum(it)
        }.sortedWith(ShareAlbumComparator())

        val changed = applyAlbumDiff(localAlbums, remoteAlbums)
        if (changed) {
            // The flag is only ever set to true, once any local change was stored.
            if (!PrefStore.getInstance().getBoolean("share_album_has_create", false)) {
                PrefStore.getInstance().putBooleanValue("share_album_has_create", true)
            }
        }
        ShareAlbumEvent.postShareAlbum(22, response.retCode)
    }

    /**
     * 该共享相册访问人次加 1
     */
    suspend fun reportFeedAlbumVisit(keyVar: ShareAlbumKey) {
        if (!NetworkUtils.isNetConnected(context)) {
            // 1010 表示无网络
            callback?.invoke(1010, null)
            return
        }
        val response: ManageSharedAlbumResp? = FeedsAlbumApi.managerShareAlbum(11, 100, sharedAlbumID = keyVar.toSharedAlbumID())
        // Only retCode 0 updates the count and calls back; any other outcome reports nothing.
        if (response != null && response.retCode == 0) {
            val album = ShareManager.obtainInstance().getAlbum(keyVar)
            if (album != null) {
                // The count is raised locally by one rather than reread from the server, and only
                // for an album stored locally.
                album.visitCount += 1
                ShareManager.obtainInstance().updateAlbum(album)
            }
            callback?.invoke(0, null)
        }
    }

    /**
     * 将数据端的共享相册列表与加载到的相册数据进行同步
     * @param shareAlbumKey 共享相册键，为 0 自动从头同步
     * @param keyPage 拉取的相册数量
     */
    suspend fun syncFeedsAlbumList(
        shareAlbumKey: ShareAlbumKey = ShareAlbumKey(0, 0),
        keyPage: Int = 100
    ) {
        // The default key loads a list via getAlbums(keyPage); any other key narrows local data to
        // that one album, or an empty list if it is not stored.
        val localAlbums = if (shareAlbumKey ==ShareAlbumKey(0, 0)) {
            ShareManager.obtainInstance().getAlbums(keyPage)
        } else {
            ShareManager.obtainInstance().getAlbum(shareAlbumKey)?.let { listOf(it) } ?: emptyList()
        }
        if (!NetworkUtils.isNetConnected(context)) {
            // 1010 表示无网络
            callback?.invoke(1010, localAlbums)
            ShareAlbumEvent.postShareAlbumWithData(22, 1010, localAlbums)
            return
        }
        // Stored albums are delivered before the network request, so a listener can show them
        // while the remote list is fetched.
        callback?.invoke(0, localAlbums)
        handleAlbumListResp(localAlbums, FeedsAlbumApi.getSharedAlbumList(shareAlbumKey.toSharedAlbumID()))
    }
}
