package com.tencent.gallerymanager.photobackup.config.utils.net;

/**
 * 网络连接方式
 */
public enum NetWorkType {

    WIFI, // wifi
    /**
     * Kept apart from UNAVAILABLE. Renaming any constant changes its name() string.
     */
    WAP, // wap上网
    NET, // 直接上网
    UNKNOW,
    UNAVAILABLE // 无网络
}
