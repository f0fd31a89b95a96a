/*
 * Routes a file to the image or video parser by which configured media folder its path contains,
 * and returns null for null, directories and empty files.
 */
package com.tencent.gallerymanager.module.wxmedia.scanner;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.wechatsync.MediaPathConfig;
import com.tencent.gallerymanager.module.wxmedia.parser.MediaFileParser;

import java.io.File;

public class MediaParserDispatcher {
    private MediaFileParser imageParser = new ImageFileParser();

    private MediaFileParser videoParser = new VideoFileParser();

    public WxMediaTag parseFile(File file) {
        if (file == null || file.isDirectory()) {
            return null;
        }
        long length = file.length();
        if (length == 0) {
            return null;
        }

        String path = file.getAbsolutePath();
        // The image folder is checked first, so a path containing both goes to the image parser. A
        // path containing neither yields null.
        if (path.contains(MediaPathConfig.imageDir)) {
            return imageParser.parse(file);
        } else if (path.contains(MediaPathConfig.videoDir)) {
            return videoParser.parse(file);
        }

        return null;
    }
}
