/*
 * Turns one file into a WxMediaTag; the implementations shown return null for files they reject.
 */
package com.tencent.gallerymanager.module.wxmedia.parser;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;

import java.io.File;

public interface MediaFileParser {
    WxMediaTag parse(File file);
}
