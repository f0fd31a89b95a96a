package com.tencent.gallerymanager.ui.main.moment.music;

import java.util.List;

/**
 * One music category (a tab of the music list): its key, label and display name, its sort order,
 * and its tracks.
 */
public class MusicCategory {
    public String key;
    public String label;
    public String name;
    public int order;
    public List<MusicItem> items;
}
