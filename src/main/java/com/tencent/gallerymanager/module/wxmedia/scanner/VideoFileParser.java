/*
 * Accepts only paths ending in ".mp4", case-sensitive, and returns a tag named by the absolute
 * path.
 */
package com.tencent.gallerymanager.module.wxmedia.scanner;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.module.wxmedia.parser.MediaFileParser;

import java.io.File;

public class VideoFileParser implements MediaFileParser {
    @Override
    public WxMediaTag parse(File file) {
        String path = file.getAbsolutePath();
        if (!path.endsWith(".mp4")) {
            return null;
        }
        WxMediaTag tag = new WxMediaTag();
        tag.name = file.getAbsolutePath();
        long size = file.length();
        long modifyTime = file.lastModified();
        // The value 16 sets video tags apart from the 0 and 1 the image parser uses.
        tag.value = 16;
        return tag;
    }
}
