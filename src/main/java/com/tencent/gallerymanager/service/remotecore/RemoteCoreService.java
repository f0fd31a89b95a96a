package com.tencent.gallerymanager.service.remotecore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.gallerymanager.business.facecluster.RemoteFaceClusterService;
import com.tencent.gallerymanager.service.category.RemoteClassifyService;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the long-running jobs RemoteServiceManager binds: face clustering (RemoteFaceClusterService)
 * and classification (RemoteClassifyService), one per intent action, each created on its first
 * bind. When every created job reports idle, the service stops itself.
 */
public class RemoteCoreService extends Service implements RemoteTaskBase.IdleCallback {

    private final Map<String, RemoteTaskBase> tasks = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        RemoteTaskBase task;
        synchronized (tasks) {
            task = tasks.get(action);
            if (task == null) {
                if (RemoteServiceManager.ACTION_FACE_CLUSTER.equals(action)) {
                    task = new RemoteFaceClusterService(this, this);
                } else if (RemoteServiceManager.ACTION_CLASSIFY.equals(action)) {
                    task = new RemoteClassifyService(this, this);
                } else {
                    return null;
                }
                tasks.put(action, task);
            }
        }
        return task.onBind();
    }

    @Override
    public void onIdle() {
        synchronized (tasks) {
            for (RemoteTaskBase task : tasks.values()) {
                if (!task.isIdle()) {
                    return;
                }
            }
        }
        stopSelf();
    }
}
