package com.tencent.gallerymanager.net.device;

import android.content.Context;

import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;

/**
 * This device's identifiers for requests: the guid the server gave it (which the mobile info
 * builders take under several names), the user id and the device id, and the folders where the
 * network layer keeps its guid file.
 */
public final class AccountProvider {
    /** Folder of the network layer's files. */
    public static File storageDir;
    /** Where older versions kept them. */
    public static File legacyStorageDir;

    static {
        Context ctx = AppContextHolder.context;
        if (ctx != null) {
            storageDir = new File(ctx.getFilesDir(), "shark");
            storageDir.mkdirs();
            legacyStorageDir = ctx.getFilesDir();
        }
    }

    private AccountProvider() {
    }

    public static String getGuid() {
        String guid = SharkNetworkManager.getInstance().getGuid();
        return guid == null ? "" : guid;
    }

    public static String getAccount() {
        return getGuid();
    }

    public static String getCurrentAccount() {
        return getGuid();
    }

    public static String getCurrent() {
        return getGuid();
    }

    public static String getAccountId() {
        return getGuid();
    }

    public static String getAccountInfo() {
        return getGuid();
    }

    public static String getUserId() {
        return AccountInfoManager.getInstance().getUserId();
    }

    public static String getDeviceId() {
        return DeviceInfoUtil.getDeviceId(AppContextHolder.context);
    }
}
