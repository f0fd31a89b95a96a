package com.tencent.gallerymanager.service.remotecore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.gallerymanager.business.facecluster.FaceClusterService;
import com.tencent.gallerymanager.service.category.IRemoteClassifyService;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Client side of RemoteCoreService, the service that runs face clustering and classification
 * apart from the screens. Each job is bound on first use (one binding per job, told apart by the
 * intent action); until its binder arrives the getters return null and callers try again later.
 * A lost binding is dropped and bound again on the next request. The host is named by class name,
 * so this client does not load the host's engine classes.
 */
public class RemoteServiceManager {

    public static final String ACTION_FACE_CLUSTER = "com.tencent.gallerymanager.remote.FACE_CLUSTER";
    public static final String ACTION_CLASSIFY = "com.tencent.gallerymanager.remote.CLASSIFY";
    static final String HOST_CLASS = "com.tencent.gallerymanager.service.remotecore.RemoteCoreService";

    private static volatile RemoteServiceManager instance;

    private volatile FaceClusterService faceService;
    private volatile IRemoteClassifyService classifyService;
    private boolean faceBinding;
    private boolean classifyBinding;

    private final ServiceConnection faceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            faceService = FaceClusterService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            faceService = null;
            synchronized (RemoteServiceManager.this) {
                faceBinding = false;
            }
        }
    };

    private final ServiceConnection classifyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            classifyService = IRemoteClassifyService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            classifyService = null;
            synchronized (RemoteServiceManager.this) {
                classifyBinding = false;
            }
        }
    };

    private RemoteServiceManager() {
    }

    public static RemoteServiceManager getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceManager.class) {
                if (instance == null) {
                    instance = new RemoteServiceManager();
                }
            }
        }
        return instance;
    }

    /** True while at least one job's binder is held. */
    public boolean isConnected() {
        return faceService != null || classifyService != null;
    }

    /** The face clustering job, or null while it is (being) bound. */
    public FaceClusterService getService() {
        FaceClusterService service = faceService;
        if (service == null) {
            synchronized (this) {
                if (!faceBinding) {
                    faceBinding = bind(ACTION_FACE_CLUSTER, faceConnection);
                }
            }
        }
        return service;
    }

    /** The classification job, or null while it is (being) bound. */
    public IRemoteClassifyService getClassifyEngine() {
        IRemoteClassifyService service = classifyService;
        if (service == null) {
            synchronized (this) {
                if (!classifyBinding) {
                    classifyBinding = bind(ACTION_CLASSIFY, classifyConnection);
                }
            }
        }
        return service;
    }

    private static boolean bind(String action, ServiceConnection connection) {
        Context context = AppContextHolder.appContext != null ? AppContextHolder.appContext : AppContextHolder.context;
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(action);
            intent.setClassName(context.getPackageName(), HOST_CLASS);
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
