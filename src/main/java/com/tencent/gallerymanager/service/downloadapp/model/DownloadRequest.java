package com.tencent.gallerymanager.service.downloadapp.model;

import com.tencent.gallerymanager.service.downloadapp.obj.MessageEnum;

/**
 * One binder call to DownloadAppService, queued for its worker: the command, the save directory
 * and the call's argument (name list, info list or callback).
 */
public class DownloadRequest {
    public MessageEnum type;
    public String saveDir;
    public Object payload;
}
