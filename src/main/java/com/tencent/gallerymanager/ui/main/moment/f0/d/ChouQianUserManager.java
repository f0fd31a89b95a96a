/*
 * Sends add and delete requests for the current user, each on the common thread pool, so the
 * caller returns at once. Both methods fill a PushComm the same way, from the network guid, login
 * account, current token, IMEI, app version code and identity. They differ only in the command
 * number and in the request and response types, so a change to the PushComm fields has to be made
 * in both. The response object is passed in, but its contents are not read here.
 */
package com.tencent.gallerymanager.ui.main.moment.f0.d;

import BELNONOR.ChouQianUserAddReq;
import BELNONOR.ChouQianUserAddResp;
import BELNONOR.ChouQianUserDelReq;
import BELNONOR.ChouQianUserDelResp;
import BELNONOR.PushComm;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import common.foundation.platform.app.base.context.AppContextHolder;

public class ChouQianUserManager {

    public static void addUser() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // The fields are read inside the task, so they reflect the login state when the
                // task runs, not when addUser was called.
                PushComm pushComm = new PushComm();
                pushComm.guid = SharkNetworkManager.getInstance().getGuid();
                pushComm.account = AccountInfoManager.getInstance().getLoginAccount();
                pushComm.loginkey = AccountInfoManager.getInstance().getCurrentToken();
                pushComm.imei = DeviceInfo2.getImei(AppContextHolder.appContext);
                pushComm.versionCode = AppVersionUtil.getVersionCode(AppContextHolder.appContext);
                pushComm.lc = IdentityHelper.getIdentity();
                SharkSender.sendData(7612, new ChouQianUserAddReq(pushComm), new ChouQianUserAddResp());
            }
        }, "riqian_add");
    }

    public static void deleteUser() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // Built exactly as in addUser; only the request type and command number differ
                // below.
                PushComm pushComm = new PushComm();
                pushComm.guid = SharkNetworkManager.getInstance().getGuid();
                pushComm.account = AccountInfoManager.getInstance().getLoginAccount();
                pushComm.loginkey = AccountInfoManager.getInstance().getCurrentToken();
                pushComm.imei = DeviceInfo2.getImei(AppContextHolder.appContext);
                pushComm.versionCode = AppVersionUtil.getVersionCode(AppContextHolder.appContext);
                pushComm.lc = IdentityHelper.getIdentity();
                SharkSender.sendData(7613, new ChouQianUserDelReq(pushComm), new ChouQianUserDelResp());
            }
        }, "riqian_delete");
    }
}
