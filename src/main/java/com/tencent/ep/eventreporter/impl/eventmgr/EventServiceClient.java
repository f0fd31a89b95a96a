/*
 * Process-wide singleton that binds to EventManagerService and forwards session, sequence, flush
 * and foreground calls across the binder. A fair ReentrantLock acts as a connection gate: connect
 * takes it before binding and onServiceConnected releases it, so callers on other threads wait
 * until the binder reference is set. getSessionId, requestUpload and getPendingCount lock, check
 * the service reference and unlock in a finally block, returning a fallback value instead of
 * throwing. reportActivitySwitch does its IPC on the client's own HandlerThread, and registered
 * ActivityFilters can suppress a report.
 */
package com.tencent.ep.eventreporter.impl.eventmgr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import app.config.ComponentManager;

import app.filter.ActivityFilter;

import app.service.contract.ThreadManager;

import dralerex.EventManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * service代理客户端
 */
public class EventServiceClient {

    /**
     * Set only in onServiceConnected and null until then; the null check after locking tells
     * callers that no connection was made.
     */
    private EventManager service;
    /**
     * Fair, so waiting callers get the lock in arrival order once the connection releases it.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    private Handler handler;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is stored before unlocking so any caller that gets the lock next sees it.
            // The unlock is wrapped because ReentrantLock throws IllegalMonitorStateException when
            // this thread does not hold it, as when connect has already released it.
            EventServiceClient.this.service = EventManager.Stub.asInterface(service);
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Filters consulted by reportActivitySwitch; the copy-on-write list allows iteration while
     * filters are added or removed.
     */
    private CopyOnWriteArrayList<ActivityFilter> listeners = new CopyOnWriteArrayList<>();

    public static EventServiceClient getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 获取sessionId，跨进程调用
     *
     * @return sessionId，服务不可用时返回"service_error"
     */
    public String getSessionId() {
        // 同步，确保服务连接完成
        try {
            // Waits for the connection; if the bind failed, connect has already released the lock
            // and service is null.
            lock.lock();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (service == null) {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "service_error";
        }
        String ss;
        try {
            ss = service.getSessionId();
        } catch (Throwable th) {
            th.printStackTrace();
            // A RemoteException or any other failure gives the same sentinel as a missing service.
            ss = "service_error";
        } finally {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        String message = "got SessionId " + ss;
        return ss;
    }


    /**
     * 进入/离开前台，IPC调用
     *
     * @param activity 当前Activity
     * @param enabled  是否进入前台
     */
    public void reportActivitySwitch(final Activity activity, final boolean enabled) {
        // If any filter intercepts this Activity the report is dropped; null entries are skipped.
        for (ActivityFilter af : listeners) {
            if (af == null)
                continue;
            if (af.shouldIntercept(activity))
                return;
        }
        // Posted to the client's worker thread, so both the lock wait and the IPC happen off the
        // caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    service.setEnabled(enabled);
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    try {
                        lock.unlock();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 请求上传，IPC调用
     */
    public void requestUpload() {
        // 同步，确保服务连接完成
        try {
            lock.lock();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Same gating as getSessionId; with no service the flush request is dropped without
        // notice.
        if (service == null) {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return;
        }
        try {
            service.flush();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }


    /**
     * IPC调用，服务不可用时返回-1
     */
    public int getPendingCount() {
        // 同步，确保服务连接完成
        try {
            lock.lock();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (service == null) {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return -1;
        }
        int count = -1;
        try {
            // The value is the stub's getSeqId result, which advances SeqGenerator on each call;
            // -1 remains if the call throws.
            count = service.getSeqId();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Must run before any other method. It creates the worker thread and takes the lock that
     * onServiceConnected later unlocks, or releases it itself if the bind fails or it runs off
     * the main thread.
     */
    public void connect(Context context) {
        ThreadManager pools = ComponentManager.getService(ThreadManager.class);
        HandlerThread handlerThread = pools.newFreeHandlerThread(EventServiceClient.class.getName());
        if (handlerThread == null) {
            return;
        }
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            return;
        }
        handler = new Handler(looper);
        if (handler == null) {
            return;
        }
        // 持有锁直到服务连接完成
        try {
            lock.lock();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        Intent intent = new Intent(context, EventManagerService.class);
        boolean success = false;
        try {
            // bindService runs only after startService returns a component; with flags 0 the bind
            // does not create the service, so the explicit start is what brings it up.
            if (context.startService(intent) != null) {
                success = context.bindService(intent, conn, 0);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        String message = "bindService EventManagerService " + success;
        // onServiceConnected runs on the main thread and can only release a lock taken there.
        if (!success || Looper.myLooper() != Looper.getMainLooper()) {
            try {
                lock.unlock();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private static class SingletonHolder {
        /**
         * Created when getInstance first loads the holder class, which the JVM initializes once.
         */
        private static EventServiceClient instance = new EventServiceClient();
    }
}
