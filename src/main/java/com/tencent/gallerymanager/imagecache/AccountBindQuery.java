/*
 * Asks the server which QQ number is bound to the logged-in account and stores a non-empty answer
 * under KEY_BIND_QQ in PrefStore. requestBindQq picks the thread, queryAndSave sends the request
 * and writes the preference, and extractQq turns the response into the value to store.
 */
package com.tencent.gallerymanager.imagecache;

import BELNONOR.QueryAccountBindQQReq;
import BELNONOR.QueryAccountBindQQResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.condition.ProcessName;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

public class AccountBindQuery {
    /** Preference key of the QQ number bound to the logged-in account. */
    public static final String KEY_BIND_QQ = "account_bind_qq";


    /**
     * Returns null when there is no response, an empty string for a non-zero result, and the
     * response's qq otherwise; queryAndSave rejects both failure values.
     */
    private String extractQq(QueryAccountBindQQResp resp) {
        String ret = null;
        if (null != resp) {
            if (resp.result == 0) {
                // 当且仅当服务器返回没有错误时，才使用响应的值作为返回值
                ret = resp.qq;
            } else {
                // 服务器返回错误，返回结果无效
                ret = "";
            }
        }
        return ret;
    }

    private void queryAndSave() {
        QueryAccountBindQQReq req = new QueryAccountBindQQReq();
        req.comm = DeviceInfoUtil.getCommInfo();
        QueryAccountBindQQResp resp = (QueryAccountBindQQResp) SharkSender.sendData(7527, req, new QueryAccountBindQQResp());
        String qq = extractQq(resp);
        // On failure nothing is written, so any number stored earlier stays in place.
        if (!TextUtils.isEmpty(qq)) {
            // The QQ number bound to the logged-in account is kept in the preferences.
            PrefStore.getInstance().putString(KEY_BIND_QQ, qq);
        }
    }

    public void requestBindQq() {
        // In the main process the query runs on the cloud executor for PhotoStatus.PRIVACY; in any
        // other process it runs synchronously on the calling thread.
        if (ProcessName.isMainProcess(AppManager.getInstance().application)) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.PRIVACY).execute(new Runnable() {
                @Override
                public void run() {
                    queryAndSave();
                }
            });
        } else {
            queryAndSave();
        }
    }
}
