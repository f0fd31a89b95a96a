/*
 * Holds a media file's path and type, with position and total both starting at 0.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

public class WxMediaFileInfo {
    public String path;
    public int type;
    public long position = 0;
    public long total = 0;
}
