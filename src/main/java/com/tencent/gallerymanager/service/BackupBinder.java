package com.tencent.gallerymanager.service;

import android.os.Binder;

/**
 * BackupService 的本地绑定：绑定方由此取得服务。
 */
public class BackupBinder extends Binder {
    private final BackupService service;

    BackupBinder(BackupService service) {
        this.service = service;
    }

    public BackupService getService() {
        return service;
    }
}
