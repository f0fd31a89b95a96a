/*
 * Creates a shared feeds album on the server for a CloudAlbum that has no server id yet, then
 * reports result codes and timing and resyncs the new album's feed list. The callback receives (0,
 * album) if the album already has an id, (1010, album) when offline, (1031, album) on a transport
 * error, and (retCode, newAlbum) when retCode is 0 or -3.
 */
package com.tencent.gallerymanager.feeds.send

import BELVELIA.ManageSharedAlbumResp
import BELVELIA.SharedInfoCommon
import android.content.Context
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.cloud.convert.CloudDataConverter
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.v.statlog.StatReporter

class FeedsAlbumCreator(
    private val context: Context,
    private val account: String,
    private val callback: ((Int, CloudAlbum?) -> Unit)?
) {

    // createFeedsAlbum
    suspend fun createFeedsAlbum(album: CloudAlbum, shareInfo: SharedInfoCommon? = null): ManageSharedAlbumResp? {
        val albumInfo = CloudDataConverter.toAlbumInfo(album)
        // An album whose albumId is positive counts as already created: no request is sent, the
        // callback reports success, and null is returned.
        if(album.albumId > 0) {
            callback?.invoke(0, album)
            return null
        }
        if(!NetworkUtils.isNetworkAvailable(context)) {
            callback?.invoke(1010, album)
            return null
        }
        val accountInfo = AccountInfoManager.getInstance()
        // Reported durations run from this point, so they cover the request and, on success, the
        // conversion of the response.
        val startTime = System.currentTimeMillis()
        val response = FeedsAlbumApi
            .managerShareAlbumWithSharkRetCode(0, albumInfo = albumInfo, sharedCommonInfo = shareInfo,
                nickName = accountInfo.nickname)
        // errorCode is the transport-level result, so this failure is reported with a business
        // retCode of 0.
        if(response == null || response.errorCode != 0) {
            val errorCode = response?.errorCode ?: -1
            val sequence = response?.sequence ?: -1
            StatReporter.reportSharePhotoAlbum("create", errorCode, sequence, 0, "", System.currentTimeMillis() - startTime)
            callback?.invoke(1031, album)
            return null
        }
        val respData = response.mRespData as? ManageSharedAlbumResp
        // A null body, or any retCode other than 0 or -3, returns without a stat report or a sync;
        // of these cases, only -12 invokes the callback, and it passes a null album.
        if(respData == null || (respData.retCode != 0 && respData.retCode != -3)) {
            if(respData != null && respData.retCode == -12) {
                callback?.invoke(respData.retCode, null)
            }
            return respData
        }
        val newAlbum = DownloadInfoConverter.toCloudAlbum(respData.albumInfo)
        StatReporter.reportSharePhotoAlbum("create", response.errorCode, response.sequence,
            respData.retCode, "", System.currentTimeMillis() - startTime)
        // The sync uses the album built from the server response because the input album has no
        // positive id at this point.
        FeedsAlbumSyncTool(context, account).syncFeedsAlbumList(newAlbum.toAlbumIdentity())
        callback?.invoke(respData.retCode, newAlbum)
        return respData
    }
}
