package com.tencent.gallerymanager.net.server.config;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 服务器地址：取 "gallery.server" 设置，否则取 cloud_server_url。
 */
public class ServerConfig {
    public static String getServerAddress() {
        String address = System.getProperty("gallery.server");
        if (TextUtils.isEmpty(address) && AppContextHolder.context != null) {
            address = AppContextHolder.context.getString(R.string.cloud_server_url);
        }
        return address;
    }
}
