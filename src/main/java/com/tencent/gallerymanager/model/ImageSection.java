/*
 * Describes one titled section of images with a sort order, a limit, an enabled flag and an
 * optional ad model. UploadStatus lists the five upload states a section image can be in.
 */
package com.tencent.gallerymanager.model;

import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSection {
    public enum UploadStatus {
        NORMAL,
        UPLOAD_WAITING,
        UPLOADING,
        UPLOADED,
        UPLOAD_ERROR
    }

    public long lastUpdate;
    public String name;
    public String title;
    public List<ImageInfo> images;
    /**
     * Sections start enabled.
     */
    public boolean enabled = true;
    public int sortOrder;
    public int limit;
    public AdDisplayModel adModel;

    public ImageSection(String title, List<ImageInfo> images, int limit, int sortOrder) {
        UploadStatus status = UploadStatus.NORMAL;
        this.title = title;
        // The constructor copies the images into a new list and drops null entries. If the list
        // passed in is null, images stays null.
        if (null != images) {
            this.images = new ArrayList<>();
            for (ImageInfo image : images)
                if (null != image) this.images.add(image);
        }
        this.sortOrder = sortOrder;
        this.limit = limit;
    }

}
