package com.tencent.gallerymanager.bean;

import com.tencent.gallerymanager.model.BaseSmartChoiceCardItem;

import java.util.ArrayList;

/**
 * A smart-choice album card: the photos of one outing that are not backed up yet, offered as a
 * cloud album of that name. Its id is the time of its first photo, so a later scan finds it again.
 */
public class AlbumCardInfo extends BaseSmartChoiceCardItem {
    public long id;
    public String albumName;
    public ArrayList<String> paths = new ArrayList<>();
    public long startTime;
    public long endTime;
}
