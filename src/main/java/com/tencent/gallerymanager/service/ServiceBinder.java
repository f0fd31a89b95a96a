package com.tencent.gallerymanager.service;

import android.os.Binder;

/**
 * SmartChoiceService's binder: hands the bound caller the service, so it can start the scans
 * directly.
 */
public class ServiceBinder extends Binder {
    private final SmartChoiceService service;

    public ServiceBinder(SmartChoiceService service) {
        this.service = service;
    }

    public SmartChoiceService getService() {
        return service;
    }
}
