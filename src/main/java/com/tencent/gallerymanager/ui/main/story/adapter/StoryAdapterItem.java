/*
 * Holds one row of the story list: a title header, month header, memory entry or ad, told apart by
 * viewType as StoryMemoryAdapter reads it. The no-argument form starts as a memory entry (3); the
 * ad form uses type 4 with span 2.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;

public class StoryAdapterItem{
    public int viewType = 3;
    public String monthKey;
    public String title;
    public String dateText;
    public String placeText;
    public int imageCount;
    public ArrayList<ImageInfo> images;
    public int spanSize;
    public boolean checked = true;
    public boolean pinned = false;
    public String extraText;
    public com.tencent.qqpim.discovery.AdSlot adProvider;
    public AdDisplayModel adModel;
    public StoryAdapterItem() {
    }

    public StoryAdapterItem(com.tencent.qqpim.discovery.AdSlot adProvider, AdDisplayModel adItem) {
        this.adModel = adItem;
        this.adProvider = adProvider;
        this.viewType = 4;
        this.spanSize = 2;
    }
}
