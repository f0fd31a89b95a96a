package com.tencent.gallerymanager.service;

import android.os.Binder;

/**
 * DownloadService 的本地绑定：绑定方由此取得服务。
 */
public class DownloadBinder extends Binder {
    private final DownloadService service;

    DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public DownloadService getService() {
        return service;
    }
}
