/*
 * Describes one media file and converts between it and the gallery's image models. The
 * AbsImageInfo constructor copies the path and joins tagIds into a comma-separated idList, while
 * toImageInfo builds an ImageInfo from filePath with fixed type and extra values and then loads
 * its metadata. The other fields are set directly or through the setters.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;

/**
 * 定义一个媒体文件的属性　
 */

public class WxMediaItem {
    /**
     * Starts at 1 unless setType or a direct assignment changes it.
     */
    public int type = 1;

    public String title;
    public String filePath;
    public long timestamp;
    public int status = 0;
    public long fileSize;

    public int count;
    public String remark;

    public String idList;//这个文件的id列表
    public int sortOrder;
    public int sourceType;
    public int mediaType;
    public int status2;

    public WxMediaItem(AbsImageInfo imageInfo) {
        // A null source leaves every field at its default, including a null idList.
        if (imageInfo == null) {
            return;
        }
        filePath = imageInfo.path;
        //如果有tag　
        if (imageInfo.tagIds == null || imageInfo.tagIds.size() <= 0) {
            // No tags gives an empty idList rather than null.
            setIdList("");
        } else {
            StringBuilder buffer = new StringBuilder();
            // Commas go only between entries: tagIds [3, 7, 12] becomes "3,7,12".
            for (int i = 0; i < imageInfo.tagIds.size(); i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(imageInfo.tagIds.get(i));
            }
            setIdList(buffer.toString());
        }
    }

    public ImageInfo toImageInfo() {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = filePath;
        imageInfo.type = 0;
        imageInfo.extra = 1;
        // Metadata loading is delegated to ImageInfoUtils with the flag true before the object is
        // returned.
        ImageInfoUtils.loadMetadata(imageInfo, true);

        return imageInfo;
    }

    public String getIdList() {
        return idList;
    }

    public int getCount() {
        return count;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setIdList(String idList) {
        this.idList = idList;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The empty constructor leaves idList null, unlike the AbsImageInfo constructor, which sets it
     * to "" when there are no tags.
     */
    public WxMediaItem() {

    }
}
