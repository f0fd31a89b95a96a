/*
 * A list section holding a view type, items, a title and story entries; getItemViewType returns
 * the type given to the constructor so an adapter can choose a delegate by it.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

import java.util.List;

import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemViewType;
import com.tencent.gallerymanager.wechat.story.StoryListLoader;

public class WxMediaSection implements ItemViewType {
    private int type;
    private List<WxMediaItemWithThumb> items;
    private String title;

    /**
     * Public and set by callers; neither constructor assigns it.
     */
    public List<StoryListLoader.StoryEntry> entries;

    /**
     * Leaves type at 0 and items and title null.
     */
    public WxMediaSection() {
    }

    @Override
    public int getItemViewType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public WxMediaSection(int type, List<WxMediaItemWithThumb> items, String title, boolean hasToday) {
        this.type = type;
        this.items = items;
        this.title = title;
    }
}
