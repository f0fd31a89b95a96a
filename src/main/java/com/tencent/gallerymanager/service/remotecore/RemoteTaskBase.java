package com.tencent.gallerymanager.service.remotecore;

import android.content.Context;
import android.os.IBinder;

/**
 * One job hosted by RemoteCoreService (face clustering, classification): it hands the host the
 * binder its clients talk to and tells the host through the IdleCallback when it has no work left,
 * so the host can stop once every job is idle.
 */
public abstract class RemoteTaskBase {

    protected final Context context;
    protected final IdleCallback callback;

    public RemoteTaskBase(Context context, IdleCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The binder clients of this job receive. */
    public abstract IBinder onBind();

    /** True while the job has nothing queued or running. */
    public abstract boolean isIdle();

    public interface IdleCallback {
        void onIdle();
    }
}
