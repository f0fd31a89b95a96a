package com.tencent.gallerymanager.wechatsync;

/**
 * Folder names that mark WeChat media files in a path. MediaParserDispatcher sends a file whose
 * absolute path contains imageDir to the image parser and one containing videoDir to the video
 * parser; imageDir is checked first.
 */
public final class MediaPathConfig {
    /** WeChat keeps received pictures under MicroMsg/&lt;account&gt;/image2/. */
    public static String imageDir = "/image2/";
    /** WeChat keeps received videos under MicroMsg/&lt;account&gt;/video/. */
    public static String videoDir = "/video/";

    private MediaPathConfig() {
    }
}
