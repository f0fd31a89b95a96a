package com.tencent.gallerymanager.community.model;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One community post being edited: the topic it goes under (id and shown text), its text and its
 * pictures, in order.
 */
public class PublishData {
    public String topic;
    public String topicText;
    public String content;
    public ArrayList<AbsImageInfo> images;

    /**
     * Turns the given file paths into the post's pictures, in order, skipping empty ones. A null
     * list leaves the pictures as they were. Each picture's size and date are read from its file;
     * a missing file keeps only its path, so the editor's save check drops it.
     */
    public void setPaths(List<String> paths) {
        if (paths == null) {
            return;
        }
        ArrayList<AbsImageInfo> list = new ArrayList<>();
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            ImageInfo info = new ImageInfo();
            info.path = path;
            ImageInfoUtils.loadMetadata(info, true);
            list.add(info);
        }
        this.images = list;
    }
}
