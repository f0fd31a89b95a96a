/*
 * Receives push callbacks: a non-empty token leads to building and uploading profiles tagged with
 * versionCode, notifications and handled clicks are counted through ReportFacade, and clicks
 * either forward channel data or open a URL. versionCode starts at -1 and is replaced by
 * onErrorCode.
 */
package com.tencent.push.notification

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.tencent.gallerymanager.analytics.profile.keyvalue.service.KeyValueProfileService
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter
import com.tencent.qqpimsecure.pushcore.api.data.IDataFetchService
import common.foundation.platform.app.base.context.AppContextHolder
import org.json.JSONObject

object PushReceiver : app.push.base.PushReceiver() {
    override fun onToken(token: String?) {
        if (!TextUtils.isEmpty(token)) {
            // versionCode is the last value passed to onErrorCode, or -1 if none has arrived yet.
            val push = KeyValueProfileService.getInstance().getProfiles(token, versionCode)
            KeyValueProfileService.getInstance().uploadProfiles(push)
        }
    }

    override fun onNotify(cmd: Int, businessId: Int, jsonExtra: String?) {
        super.onNotify(cmd, businessId, jsonExtra)
        ReportFacade.addItem(84920)
    }

    override fun onMessageClicked(cmd: Int, businessId: Int, jsonExtra: String?) {
        try {
            when (cmd) {
                // channel data: spaces in the payload stand for '+'
                13722 ->
                    if (!TextUtils.isEmpty(jsonExtra)) {
                        (PushServiceCenter.getInstance().getService(10002) as IDataFetchService).onChannelDataReceived(jsonExtra?.trim { it <= ' ' }?.replace(" ", "+"))
                    }
                // open the "url" of the payload in a browser
                17648 -> {
                    // A payload that is not JSON or lacks "url" throws here and is caught below,
                    // so no click is counted.
                    var url = JSONObject(jsonExtra?.trim()).getString("url")
                    val intent1 = Intent(Intent.ACTION_VIEW)
                    intent1.data = Uri.parse(url)
                    // Android requires this flag when starting an activity from a context that is
                    // not an Activity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppContextHolder.context.startActivity(intent1)
                }
                else -> {
                }
            }
            // Reached for every cmd, including unhandled ones, unless an earlier step threw.
            ReportFacade.addItem(84921)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onErrorCode(errorCode: Int) {
        versionCode = errorCode
    }

    private var versionCode = -1
}
