/*
 * Runs on the main thread after the token is refreshed and launches ScannerActivity. It picks a
 * launch context, preferring the Activity if it is still alive and otherwise using the
 * non-Activity context, and gives up if neither is available. Account fields come from the
 * shortCodeTicket and the RemoteTransferImpl held by the action; device fields come from its local
 * device. The scan result returns through OpenScannerResultCallback.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.os.Build
import com.tencent.ep.scanner.ScannerActivity
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transferui.RemoteTransferImpl

internal class OpenScannerPostRunnable(
    val action: OpenScannerTokenAction
) : Runnable {

    override fun run() {
        // Clears the shared opening timestamp first, so it is reset even when no scanner is
        // launched below.
        DataBackupView.scannerOpeningSinceMs = 0L
        val activity = action.activityRef?.get()
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older versions, only
        // isFinishing rules the Activity out.
        val context2: Context? = if (activity == null || activity.isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed)) {
            null
        } else {
            activity
        }
        val context3 = context2 ?: action.nonActivityContext
        // With no live Activity and no fallback context, the launch is dropped after a warning.
        context3 ?: run {
            TransferLog.w("DataBackupView", "📷 [openScanner] token refreshed after Activity destroyed, ignore")
            return
        }
        TransferLog.w("DataBackupView", "📷 [openScanner] token refreshed, starting ScannerActivity: deviceName=${action.localDevice.deviceName}")
        val shortCodeTicket = action.rt.shortCodeTicket
        val accountId = shortCodeTicket.accountId
        val keyToken = action.rt.token
        val loginKey = shortCodeTicket.loginKey
        val openId = shortCodeTicket.openId
        val unionId = shortCodeTicket.unionId
        val uin = shortCodeTicket.uin
        val deviceName = action.localDevice.deviceName
        val deviceId = action.localDevice.deviceId
        val guid = shortCodeTicket.guid
        val accountType = shortCodeTicket.accountType
        val nickname = action.rt.nickname
        val pruCode = action.rt.pruCode
        val deviceName2 = action.localDevice.deviceName
        val connectionHandler = DataBackupView.createScanConnectionHandler()
        val scanDelegate = RemoteTransferImpl.scanContentDelegate
        val pairingReminderHost = RemoteTransferImpl.pairingReminderHost
        val startSource = action.funnelSource
        ScannerActivity.start(
            context3,
            accountId,
            accountType,
            nickname,
            pruCode,
            keyToken,
            deviceName,
            deviceId,
            guid,
            deviceName2,
            loginKey,
            openId,
            unionId,
            uin,
            connectionHandler,
            scanDelegate,
            pairingReminderHost,
            if (startSource.isBlank()) TransferFunnelSession.sourceOrEmpty() else startSource,
            OpenScannerResultCallback(this, context3)
        )
    }
}
