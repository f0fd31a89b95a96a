// Stand-in for the cloud SDK's uploaded item (com.tencent.cloud.core.upload.UploadItem): the fields the app reads, a plain value holder.
package com.tencent.cloud.core.upload;

public class UploadItem {
    public int albumId;
    public String path;
    public int width;
    public int height;
    public String cloudId;
    public String url;
    public String thumbUrl;
    public int orientation;
    public long size;
    public long takenTime;
    public long modifyTime;
    public String sha;
    public String originalSha;
    public UploadState state;
    public int uploadProgress;
}
