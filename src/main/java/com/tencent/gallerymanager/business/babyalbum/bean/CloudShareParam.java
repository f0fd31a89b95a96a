/*
 * Feed list entry that pairs a cloud shared image with its sha, a selected flag and a description;
 * the constructor only stores the four values as given.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;

import common.feed.list.FeedListItem;

public class CloudShareParam implements FeedListItem {
    public CloudShareImageInfo image;
    public String sha;
    public boolean selected;
    public String desc;

    public CloudShareParam(CloudShareImageInfo image, String sha, boolean selected, String desc) {
        this.image = image;
        this.sha = sha;
        this.selected = selected;
        this.desc = desc;
    }
}
