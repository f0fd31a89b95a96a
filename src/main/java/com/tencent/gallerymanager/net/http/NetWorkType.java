/*
 * Lists five network connection kinds, including unknown and unavailable states.
 */
package com.tencent.gallerymanager.net.http;

/**
 * 当前链接网络类型
 */

public enum NetWorkType {
    WIFI, WAP, NET, UNKNOW, UNAVAILABLE
}
