/*
 * Connection kinds; WAP makes FileDownloader pass on the default proxy.
 */
package com.tencent.gallerymanager.net.listener;

public enum NetworkType {
	WIFI, WAP, NET, UNKNOW, UNAVAILABLE
}
