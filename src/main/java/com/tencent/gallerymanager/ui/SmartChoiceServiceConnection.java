package com.tencent.gallerymanager.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.gallerymanager.service.ServiceBinder;

/**
 * MainActivity's binding to SmartChoiceService: once bound it keeps the service and starts the
 * smart choice album and GIF scans, as later calls of bindSmartChoiceService do directly.
 */
class SmartChoiceServiceConnection implements ServiceConnection {
    private final MainActivity activity;

    SmartChoiceServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!(service instanceof ServiceBinder)) {
            return;
        }
        activity.smartChoiceService = ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.smartChoiceService.startSmartChoice("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM");
        activity.smartChoiceService.startGifScan();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.smartChoiceService = null;
    }
}
