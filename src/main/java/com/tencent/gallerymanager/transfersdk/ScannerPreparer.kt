package com.tencent.gallerymanager.transfersdk

import android.Manifest
import android.app.Activity
import com.tencent.ep.transfer.log.TransferLog
import java.lang.ref.WeakReference

/**
 * 打开扫码页前的准备：扫码与配对过程中 SDK 申请的权限（相机、存储、媒体位置）交给宿主，
 * 在发起扫码的页面上申请。页面只以弱引用持有。
 */
internal object ScannerPreparer {

    private const val TAG = "ScannerPreparer"

    fun prepare(bridge: TransferHostBridge, activity: Activity) {
        val pageRef = WeakReference(activity)
        TransferEntry.setPermissionRequester { permissions, onResult ->
            val page = pageRef.get()
            if (page == null || page.isFinishing || page.isDestroyed) {
                TransferLog.w(TAG, "permission request without a live page: ${permissions.joinToString()}")
                onResult(false)
            } else if (Manifest.permission.CAMERA in permissions) {
                bridge.requestCameraPermission(page, onResult)
            } else if (Manifest.permission.ACCESS_MEDIA_LOCATION in permissions) {
                bridge.requestMediaLocationPermission(page, onResult)
            } else {
                // Storage (WRITE_EXTERNAL_STORAGE and the like): the host asks for access to all files.
                bridge.requestAllFilesAccessPermission(page, onResult)
            }
        }
    }
}
