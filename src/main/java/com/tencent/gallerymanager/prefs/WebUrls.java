/*
 * Supplies web addresses for the app's pages and services. Each page URL is returned encrypted:
 * its bytes go through TeaCrypto.encryptBytes, and the result is Base64-encoded, so callers
 * receive encoded text that must be decoded and decrypted before use. The three host and upload
 * getters at the end return plain strings. getVipUrl and getPayImageUrl pick their page from the
 * account's head version.
 */
package com.tencent.gallerymanager.prefs;

import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import com.tencent.gallerymanager.util.Base64Util;
import app.storage.TeaCrypto;

public class WebUrls {

    public static String getFeelistUrl() {
        // getBytes() uses the platform default charset; these URLs are plain ASCII, so the bytes
        // match under the common charsets.
        return Base64Util.encode(TeaCrypto.encryptBytes("https://webcdn.vendor.example/webcdn/activity/webapp_gallery_vip/feelist_v5.html".getBytes()));
    }

    public static String getVipUrl() {
        int mHeadVersion = AccountInfoManager.getInstance().getHeadVersion();
        String vipUrl;
        // Head version 1 selects the first page; any other value, such as 0 or 2, selects the
        // second.
        if (mHeadVersion == 1) {
            vipUrl = "https://webcdn.vendor.example/webcdn/activity/webapp_gallery_vip/vip_v5.html";
        } else {
            vipUrl = "https://img.vendor.example/webapp_scan/activity/pay_image_gj/index_v5.html";
        }
        return Base64Util.encode(TeaCrypto.encryptBytes(vipUrl.getBytes()));
    }

    public static String getBodySegmentationUrl() {
        return Base64Util.encode(TeaCrypto.encryptBytes("https://imaging.vendor.example/cgi-bin/photo_open_body_segmentation.fcg".getBytes()));
    }

    public static String getPayImageUrl() {
        int mHeadVersion = AccountInfoManager.getInstance().getHeadVersion();
        String payImageUrl;
        // Same choice and same two pages as getVipUrl, so for a given head version both methods
        // return the same encoded string.
        if (mHeadVersion == 1) {
            payImageUrl = "https://webcdn.vendor.example/webcdn/activity/webapp_gallery_vip/vip_v5.html";
        } else {
            payImageUrl = "https://img.vendor.example/webapp_scan/activity/pay_image_gj/index_v5.html";
        }

        return Base64Util.encode(TeaCrypto.encryptBytes(payImageUrl.getBytes()));
    }

    public static String getTxVideoVipUrl() {
        // Same page as the version-1 VIP URL with a query string added, and encoded the same way.
        String payImageUrl = "https://webcdn.vendor.example/webcdn/activity/webapp_gallery_vip/vip_v5.html?page=txvideo";
        return Base64Util.encode(TeaCrypto.encryptBytes(payImageUrl.getBytes()));
    }

    public static String getAggrementUrl() {
        String agressUrl = "https://api.vendor.example/f/aggrement?id=32";
        return Base64Util.encode(TeaCrypto.encryptBytes(agressUrl.getBytes()));
    }

    public static String getPmirHost() {
        // Plain and unencrypted, with no trailing slash.
        return "https://pmir.vendor.example";
    }

    public static String getUploadUrl() {
        return "https://upload.vendor.example/api.do?method=upload";
    }

    public static String getJsyncHost() {
        return "https://jsync.vendor.example";
    }

}
