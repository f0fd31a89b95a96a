package com.tencent.gallerymanager.helper;

import android.text.TextUtils;

/**
 * 地址转 URL：没有协议头的地址按 http 补全，去掉末尾的 "/"。
 */
public class UrlHelper {
    public static String toUrl(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        String url = address.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
