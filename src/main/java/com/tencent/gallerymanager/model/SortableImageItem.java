/*
 * Wraps an image with its list position and selection flag, and orders items by taken date with
 * the newest first. An item can be built from an image, from a story gif copied into a new image
 * record, or from a position alone with no image.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.util.FileUtils;

/**
 * 图片的排序类，排序的时候，使用.srot()方法，结果是由时间先后所决定的
 */
public class SortableImageItem implements Comparable<SortableImageItem> {
    public ImageInfo imageInfo;
    public int position;
    public boolean selected = false;

    public SortableImageItem(int position, ImageInfo imageInfo) {
        this.position = position;
        this.imageInfo = imageInfo;
    }

    /**
     * Copies path, time and size from the gif into a new ImageInfo. The file name is taken from the
     * path and also shown as the display name.
     */
    public SortableImageItem(int position, StoryGif gif) {
        this.position = position;
        this.imageInfo = new ImageInfo();
        this.imageInfo.path = gif.path;
        this.imageInfo.fileName = FileUtils.getFileName(this.imageInfo.path);
        this.imageInfo.modifyTime = gif.createTime;
        this.imageInfo.width = gif.width;
        this.imageInfo.height = gif.height;
        this.imageInfo.size = gif.size;
        this.imageInfo.displayName = this.imageInfo.fileName;
    }

    public SortableImageItem(int position) {
        this.position = position;
    }

    @Override
    public int compareTo(SortableImageItem another) {
        long t1 = ImageInfoUtils.getTakenDate(this.imageInfo);

        long t2 = ImageInfoUtils.getTakenDate(another.imageInfo);

        // Subtracting this date from the other's puts later dates first: this at 100 and another
        // at 200 gives 1, so this sorts after. Returning the sign avoids casting the long
        // difference to int.
        long gap = t2 - t1;
        return gap > 0 ? 1 : (gap < 0 ? -1 : 0);
    }
}
