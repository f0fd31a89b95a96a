package com.tencent.gallerymanager.event;

/**
 * Asks CloudConfigService to download the image at url into savePath; imageId names the image
 * the cloud command sent.
 */
public class ImageDownloadEvent {
    public int imageId;
    public String url;
    public String savePath;

    public ImageDownloadEvent(int imageId, String url, String savePath) {
        this.imageId = imageId;
        this.url = url;
        this.savePath = savePath;
    }
}
