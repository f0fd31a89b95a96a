package com.tencent.gallerymanager.ui.main.moment.music;

import java.util.List;

/**
 * One track of the licensed music list, as parsed from the server and stored in the TME_music
 * table. url, fileExtension, fileSize and fetchedAt describe the preview stream; the full* fields
 * describe the whole track. fetchedAt values are in seconds.
 */
public class MusicItem {
    public String itemId;
    public String name;
    public String duration;
    public String imageUrl;
    public String albumName;
    public List<String> artists;
    public int auditionBegin;
    public int auditionEnd;

    public String categoryKey;
    public String categoryLabel;
    public String categoryName;
    public int categoryOrder;

    public String url;
    public String fileExtension;
    public int fileSize;
    public int fetchedAt;

    public String fullUrl;
    public String fullExtension;
    public int fullFileSize;
    public int fullFetchedAt;
}
