/*
 * Handles the reply to the access-token request that VipPlusManager.requestWxAccessToken sends. A
 * successful reply stores the returned token as the account's session key. A reply whose result is
 * 2 shows a login prompt that cannot be cancelled, if the activity is not finishing.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import BELNONOR.GetWXAccessTokenResp

import android.app.Activity
import android.text.Html

import com.qq.taf.jce.JceStruct
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.net.http.ResponseCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager

class AccessTokenCallback(
        private val accountInfo: AccountInfoManager, private val activity: Activity) : ResponseCallback {


    override fun onFinish(cmd: Int, seq: Int, result: Int, subResult: Int, jceReq: JceStruct?) {
        // A failed call, a failed sub-step or a missing body ends the call quietly and leaves the
        // session key unchanged.
        if (result != 0 || subResult != 0 || jceReq == null) {
            return
        }
        val resp = jceReq as GetWXAccessTokenResp
        val ret = resp.result
        if (ret == 0)
            accountInfo.sessionKey = resp.accessToken
        else if (ret == 2) {
            if (activity != null && !activity.isFinishing) {

                // The prompt is built inside runOnUiThread, so its view work runs on the main
                // thread whichever thread delivers the reply.
                activity.runOnUiThread{

                    val prompt = LoginPrompt.fromActivity(activity)
                    prompt.setCancelable(false)
                    prompt.setTitle(Html.fromHtml(
                            activity.getString(R.string.dialog_login_msg_login_expire)))
                    prompt.showWithoutPrompt(null)
                }

            }
        }
    }
}
