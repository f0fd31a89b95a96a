package com.tencent.gallerymanager.ui.main.moment.music;

/**
 * The stream URL answered for one song: the preview or (isFull) the whole track, with its file
 * type and size, the audition range and the time it was fetched (seconds).
 */
public class MusicDownloadResult {
    public String songId;
    public boolean isFull;
    public String url;
    public String fileExtension;
    public int fileSize;
    public int auditionBegin;
    public int auditionEnd;
    public int fetchedAt;
}
