/*
 * Holds one story entry for a feed list: type, month, title, image count, total, tag, cover photos
 * and a date. Every value is set by the constructor and read through getters, and there are no
 * setters. Unlike the other beans here it does not override equals or hashCode, so two StoryBeans
 * are equal only when they are the same object.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import common.feed.list.FeedListItem;

import com.tencent.gallerymanager.model.ImageInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class StoryBean implements FeedListItem {
    /**
     * Not final, but nothing in this class reassigns any field after construction.
     */
    private int type;
    private String storyMonth;
    private String storyTitle;
    private int imageCount;
    private int total;
    private String tag;
    private ArrayList<ImageInfo> coverPhotoList;
    private String date;

    public final int getImageCount() {
        return this.imageCount;
    }

    public final ArrayList<ImageInfo> getCoverPhotoList() {
        return this.coverPhotoList;
    }

    public final String getDate() {
        return this.date;
    }

    public final int getTotal() {
        return this.total;
    }

    public final int getType() {
        return this.type;
    }

    public final String getStoryMonth() {
        return this.storyMonth;
    }

    public final String getStoryTitle() {
        return this.storyTitle;
    }

    public final String getTag() {
        return this.tag;
    }

    // The subtitle is only null-checked, not stored
    public StoryBean(int type, String storyMonth, String storyTitle, String storySubTitle, int imageCount, int total, String tag, ArrayList<ImageInfo> coverPhotoList, String date) {
        Intrinsics.checkNotNullParameter(storyMonth, "storyMonth");
        Intrinsics.checkNotNullParameter(storyTitle, "storyTitle");
        Intrinsics.checkNotNullParameter(storySubTitle, "storySubTitle");
        Intrinsics.checkNotNullParameter(tag, "tag");
        // A null string or list fails here. The cover list is then stored as passed, so changes to
        // it show through getCoverPhotoList.
        Intrinsics.checkNotNullParameter(coverPhotoList, "coverPhotoList");
        Intrinsics.checkNotNullParameter(date, "date");
        this.type = type;
        this.storyMonth = storyMonth;
        this.storyTitle = storyTitle;
        this.imageCount = imageCount;
        this.total = total;
        this.tag = tag;
        this.coverPhotoList = coverPhotoList;
        this.date = date;
    }

}
