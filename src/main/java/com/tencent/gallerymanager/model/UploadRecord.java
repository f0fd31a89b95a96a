/*
 * Mutable record for one upload task. It holds local and remote paths, file size and modification
 * time, retry counters, an error code, progress and state flags.
 */
package com.tencent.gallerymanager.model;

/**
 * 上传记录
 */
public class UploadRecord {
    /**
     * sourceId, priority and position start at -1, and the string fields start as "" rather than
     * null.
     */
    public int sourceId = -1;
    public String remotePath = "";
    public int priority = -1;
    public String localPath = "";
    public boolean visible = true;
    public String tag = "";
    public String extra = "";
    public long lastModified;
    public long fileSize;
    public boolean uploaded;
    /**
     * Holds the retry limit, while retryCount counts the attempts used so far.
     */
    public int maxRetry;
    public int retryCount;
    public int errorCode;
    public long updateTime;
    public int uploadState;
    public int position = -1;
    public boolean paused = false;
    public boolean cancelled;
    public boolean hidden= false;
    public int flags=0;
    public int progress;
}
