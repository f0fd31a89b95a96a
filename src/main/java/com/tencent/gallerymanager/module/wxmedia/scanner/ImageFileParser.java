/*
 * Accepts only paths ending in ".jpg" or ".png", case-sensitive, and names the tag by its absolute
 * path.
 */
package com.tencent.gallerymanager.module.wxmedia.scanner;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.module.wxmedia.parser.MediaFileParser;

import java.io.File;

public class ImageFileParser implements MediaFileParser {
    @Override
    public WxMediaTag parse(File file) {
        String path = file.getAbsolutePath();
        if (!path.endsWith(".jpg") && !path.endsWith(".png")) {
            return null;
        }
        WxMediaTag tag = new WxMediaTag();
        tag.name = file.getAbsolutePath();
        long size = file.length();
        long modifyTime = file.lastModified();
        // The value is 0 for .jpg and 1 for .png.
        tag.value = !path.endsWith(".jpg") ? 1 : 0;
        return tag;
    }
}
