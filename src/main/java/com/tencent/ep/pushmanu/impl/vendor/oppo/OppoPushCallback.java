/*
 * Receives the HeytapPushManager result callbacks registered by OppoPushClient and passes
 * registration results to the shared push client. The status, unregister, push-time and error
 * callbacks only build log text from their arguments.
 */
package com.tencent.ep.pushmanu.impl.vendor.oppo;

import android.app.Activity;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

/**
 * oppo push
 */
public class OppoPushCallback implements ICallBackResultService {
    private static final String TAG = "PushManu_Oppo";

    private ManufacturePushClient mClient;

    /**
     * Set by OppoPushClient.onActivityChanged each time the host activity changes.
     */
    public Activity sFirstActivity;


    public OppoPushCallback() {
    }

    @Override
    public void onGetPushStatus(final int code, int status) {
        String logInfo;
        // Code and status both zero pick the normal wording; any other values pick the error
        // wording.
        if (code == 0 && status == 0) {
            logInfo = "Push状态正常, code=" + code + ",status=" + status;
        } else {
            logInfo = "Push状态错误, code=" + code + ",status=" + status;
        }
    }

    @Override
    public void onGetNotificationStatus(final int code, int status) {
        String logInfo;
        if (code == 0 && status == 0) {
            logInfo = "通知状态正常, code=" + code + ",status=" + status;
        } else {
            logInfo = "通知状态错误, code=" + code + ",status=" + status;
        }
    }

    @Override
    public void onRegister(final int code, final String msg) {

        // The client is looked up on first use; if ManufacturePushManager has none, the result is
        // dropped without a report.
        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
        }

        if (mClient == null) {

            return;
        }

        // Code 0 means msg carries the token, which is passed to onToken. Any other code goes to
        // onRegisterFailed and is reported through reportRegisterFailed with the same code and
        // msg.
        if (code == 0) {
            String logInfo = "注册成功, token:" + msg;
            mClient.onToken(msg);


        } else {
            String logInfo = "注册失败, code=" + code + ",msg=" + msg;

            mClient.onRegisterFailed(code, msg);
            EventReportHelper.getInstance().reportRegisterFailed(code, msg);
        }
    }

    @Override
    public void onUnRegister(final int code) {
        String logInfo;
        if (code == 0) {
            logInfo = "注销成功, code=" + code;
        } else {
            logInfo = "注销失败, code=" + code;
        }
    }

    @Override
    public void onSetPushTime(int code, String result) {
        String logInfo = "SetPushTime, code=" + code + ",result:" + result;
    }

    @Override
    public void onError(int code, String msg) {
        String logInfo = "onError, code=" + code + ",status=" + msg;
    }
}
