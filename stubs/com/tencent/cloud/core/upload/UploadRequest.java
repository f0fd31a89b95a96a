// Stand-in for the cloud SDK's upload request (com.tencent.cloud.core.upload.UploadRequest): the fields the app fills and reads, a plain value holder.
package com.tencent.cloud.core.upload;

public class UploadRequest {
    public int albumId;
    public String path;
    public String localPath;
    public int width;
    public int height;
    public boolean isPhoto;
    public LatLng location;
    public int orientation;
    public long size;
    public long takenTime;
    public long modifyTime;
    public String sha;
    public String originalSha;
    public int uploadProgress;
    public UploadState state;
}
