package com.tencent.ep.dorvera.impl.shell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.framework.core.common.util.PushLogger;

/**
 * 壳Service，原Service类找不到时用该service的名字替换。
 */

public class ShellService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        PushLogger.log("TMF_PUSH_PushManuShellService", "onBind" );
        // Returning null means clients that bind receive no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLogger.log("TMF_PUSH_PushManuShellService", "onCreate" );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLogger.log("TMF_PUSH_PushManuShellService", "onDestroy" );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLogger.log("TMF_PUSH_PushManuShellService", "onStartCommand" );
        // The start mode is left to the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PushLogger.log( "TMF_PUSH_PushManuShellService", "onUnbind");
        return super.onUnbind(intent);
    }
}
