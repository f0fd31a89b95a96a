package com.tencent.gallerymanager.event;

import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.model.RecentItem;

import java.util.ArrayList;

/**
 * Posted on EventBus when the recycle bin changes. The recycle list removes recentItems for status
 * 1, reloads for 2 (images moved into the bin), adds recentItems back for 3 and deletes albumItems
 * rows for 4.
 */
public class RecentDeleteResult {
    public int status;
    public ArrayList<RecentDeleteInfo> recentItems;
    public ArrayList<RecentItem> albumItems;
}
