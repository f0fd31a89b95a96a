/*
 * Builds a PMobileInfo describing this device and the current account. Both builders fill the same
 * device fields (screen size, platform type 1, IMEI, guid, identity, product name, version code,
 * brand, model and channel). They differ only in where the account id, keys and open ids come
 * from.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.DisplayUtil;

import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

public class MobileInfoFactory {
    /**
     * Picks account fields by login kind. WeChat and QQ take them from AccountInfoManager, and any
     * other state falls back to the AccountCache union id and access token. openId comes from
     * AccountCache in every case.
     */
    public static PMobileInfo buildMobileInfo(String guid) {
        final Context ctx = AppContextHolder.context;
        PMobileInfo info = new PMobileInfo();

        info.screenWidth = DisplayUtil.getScreenWidth();
        info.screenHeight = DisplayUtil.getScreenHeight();
        info.platformType = 1;
        info.imei = DeviceInfo2.getImei(ctx);

        // TextUtils.isEmpty is true for null as well as for a zero-length string, so a null guid
        // is stored as an empty string, never as null.
        if (TextUtils.isEmpty(guid)) {
            info.guid = "";
        } else {
            info.guid = guid;
        }

        info.loginCode = IdentityHelper.getIdentity();
        info.productName = "gallerym";
        info.versionCode = AppVersionUtil.getVersionCode(ctx);

        AccountCache cache = AccountCache.getInstance();
        AccountInfoManager infoManager = AccountInfoManager.getInstance();
        // WeChat is tested before QQ, so if both report logged in, the WeChat account and key are
        // used.
        if (infoManager.isWxLoggedIn()) {
            info.accountClientId = infoManager.getLoginAccount();
            info.loginKey = infoManager.getTouchSetUp();
        } else if (infoManager.isQqLoggedIn()) {
            info.accountClientId = infoManager.getLoginAccount();
            info.loginKey = infoManager.getQqToken();
            info.extra = "";
            info.oqOpenId = infoManager.getOpenId();
            info.headUrl = infoManager.getHeadUrl();
        } else {
            info.accountClientId = cache.getUnionId();
            info.loginKey = cache.getAccessToken();
        }

        info.openId = cache.getOpenId();
        info.brand = DeviceInfo2.getBrand();
        info.model = DeviceInfo2.getModel();
        info.channel = ChannelManager.getInstance().getChannel();
        return info;
    }

    /**
     * Alias of buildMobileInfo that gives identical output.
     */
    public static PMobileInfo create(String guid) {
        return buildMobileInfo(guid);
    }

    /**
     * Unlike buildMobileInfo, this always takes the account id and login type from
     * AccountInfoManager and never reads AccountCache. Any state other than WeChat, including no
     * login at all, fills the QQ fields.
     */
    public static PMobileInfo buildAccountMobileInfo(String guid) {
        final Context ctx = AppContextHolder.context;
        PMobileInfo info = new PMobileInfo();

        info.screenWidth = DisplayUtil.getScreenWidth();
        info.screenHeight = DisplayUtil.getScreenHeight();
        info.platformType = 1;
        info.imei = DeviceInfo2.getImei(ctx);

        if (TextUtils.isEmpty(guid)) {
            info.guid = "";
        } else {
            info.guid = guid;
        }

        info.loginCode = IdentityHelper.getIdentity();
        info.productName = "gallerym";
        info.versionCode = AppVersionUtil.getVersionCode(ctx);

        AccountInfoManager manager = AccountInfoManager.getInstance();
        info.accountClientId = manager.getLoginAccount();
        info.loginType = manager.getTouchSetTp();

        if (manager.isWxLoggedIn()) {
            info.openId = manager.getWxOpenId();
            info.loginKey = manager.getTouchSetUp();
            info.extra = "";
        } else {
            // The QQ open id goes into oqOpenId, while openId is set to an empty string.
            info.openId = "";
            info.loginKey = manager.getQqToken();
            info.extra = "";
            info.oqOpenId = manager.getOpenId();
            info.headUrl = manager.getHeadUrl();
        }

        info.brand = DeviceInfo2.getBrand();
        info.model = DeviceInfo2.getModel();
        info.channel = ChannelManager.getInstance().getChannel();
        return info;
    }
}
