package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

import common.feed.list.FeedListItem;

/**
 * A recommended story album row of the share main list, made from a StoryBean.
 */
public final class RecommendStoryItem implements FeedListItem {
    private final int storyId;
    private final String storyTitle;
    private final int photoCount;
    private final ArrayList<ImageInfo> coverPhotoList;
    private final String storyMonth;
    private final String tag;
    private final String date;

    public RecommendStoryItem(int storyId, String storyTitle, int photoCount, ArrayList<ImageInfo> coverPhotoList,
                      String storyMonth, String tag, String date) {
        this.storyId = storyId;
        this.storyTitle = storyTitle;
        this.photoCount = photoCount;
        this.coverPhotoList = coverPhotoList == null ? new ArrayList<>() : coverPhotoList;
        this.storyMonth = storyMonth;
        this.tag = tag;
        this.date = date;
    }

    public int getStoryId() {
        return storyId;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public ArrayList<ImageInfo> getCoverPhotoList() {
        return coverPhotoList;
    }

    public String getStoryMonth() {
        return storyMonth;
    }

    public String getTag() {
        return tag;
    }

    public String getDate() {
        return date;
    }
}
