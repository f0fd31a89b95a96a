/*
 * Holds a shared base URL constant used elsewhere in the app.
 */
package com.tencent.gallerymanager.constants;

public final class AppUrls {

    public static final String LUBAN_URL = "https://luban.m.qq.com";
}
