package com.tencent.gallerymanager.util;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * A service that keeps the CPU awake (a partial wake lock, at most ten minutes) from its creation
 * until it is destroyed, so background work it starts is not cut off. Without the WAKE_LOCK
 * permission it runs without the lock.
 */
public abstract class WakeLockService extends Service {
    private static final long MAX_HOLD_MS = 10 * 60 * 1000L;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        if (checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(MAX_HOLD_MS);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        super.onDestroy();
    }
}
