/*
 * Service that uploads stored events in batches on its own HandlerThread, driven by foreground and
 * background reports that clients send through the EventManagerStub binder. The flags idle,
 * inForeground and uploading decide when an upload is scheduled: trigger-based uploads start 10
 * seconds later, the uploading flag keeps them from stacking, and a pass repeats while each batch
 * succeeds. A periodic task started in onCreate also uploads every 8 hours. Leaving the foreground
 * arms an idle timeout that marks the session inactive.
 */
package com.tencent.ep.eventreporter.impl.eventmgr;

import Protocol.AuroraClient.EventInfo;
import Protocol.AuroraClient.EventReportRequest;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import app.config.ComponentManager;

import app.service.contract.ThreadManager;

import dralerex.EventManager;
import dralerex.EventSender;
import dralerex.EventStorage;
import dralerex.IntervalConfig;
import dralerex.SeqGenerator;
import dralerex.SessionManager;

import java.util.ArrayList;

/**
 * EventManager 的实现,
 * 负责定时上传事件，以及按请求触发上传
 */
public class EventManagerService extends Service {

    // 闲置状态：会话未激活
    private boolean idle = true;
    /**
     * True from a foreground report until the next background report; requestUpload does nothing
     * while it is false.
     */
    private boolean inForeground = false;
    /**
     * Set when a triggered upload is scheduled, and cleared only when uploadEvents finds nothing
     * to send or a send fails.
     */
    private boolean uploading = false;
    private Handler handler;
    /**
     * The stub holds a back reference to this service, and the Runnables reach the service through
     * it.
     */
    private EventManagerStub binder = new EventManagerStub(this);
    private EventSender uploader = new EventSender();
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            binder.service.uploadEvents();
        }
    };

    /**
     * Posted once in onCreate, then reposts itself every 28,800,000 ms (8 hours) whatever the
     * uploading flag says.
     */
    private final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            binder.service.uploadEvents();
            handler.postDelayed(this, 28800000L);
        }
    };

    /**
     * Marks the session inactive; the next activity switch or background report reactivates it.
     */
    private final Runnable idleTimeoutTask = new Runnable() {
        @Override
        public void run() {
            idle = true;
            SessionManager.getInstance().setActive(false);
        }
    };

    /**
     * 在前台且未在上传时，延时触发上传
     */
    public void requestUpload() {
        if (!inForeground)
            return;
        if (uploading)
            return;
        uploading = true;
        // The 10,000 ms delay lets more events build up before the pass.
        handler.postDelayed(uploadTask, 10000L);
    }

    /**
     * 进入或离开前台时调用
     *
     * @param foreground 是否进入前台
     */
    public void onActivitySwitch(boolean foreground) {
        // The first call after going idle reactivates the session and schedules an upload 10 s
        // later, unless a pass is already pending or running.
        if (idle) {
            idle = false;
            if (!uploading) {
                uploading = true;
                handler.postDelayed(uploadTask, 10000L);
            }
            SessionManager.getInstance().setActive(true);
        }
        if (foreground) {
            inForeground = true;
            // 进入前台，闲置任务失效
            handler.removeCallbacks(idleTimeoutTask);
        } else {
            // The idle delay comes from IntervalConfig; returning to the foreground before it
            // elapses removes it.
            inForeground = false;
            // 离开前台，闲置任务生效
            handler.postDelayed(idleTimeoutTask , IntervalConfig.getInstance().getIntervalMs());
        }
    }

    /**
     * 不在前台时触发上传，并重新计时进入闲置
     */
    public void onEnterBackground() {
        // Ignored while in the foreground. Unlike onActivitySwitch, it removes any pending idle
        // timeout before posting a new one, so repeated calls restart the countdown instead of
        // stacking.
        if (inForeground)
            return;
        if (idle) {
            idle = false;
            SessionManager.getInstance().setActive(true);
        }
        if (!uploading) {
            uploading = true;
            handler.postDelayed(uploadTask, 10000L);
        }
        // 延时后进入闲置状态
        handler.removeCallbacks(idleTimeoutTask);
        handler.postDelayed(idleTimeoutTask, IntervalConfig.getInstance().getIntervalMs());
    }

    public void uploadEvents() {
        // Each send covers whatever queryEvents returns. On success the events listed in the
        // response are deleted and the method calls itself, so a backlog drains batch by batch
        // until storage is empty, which clears uploading, or until a send fails.
        ArrayList<EventInfo> events = EventStorage.queryEvents();
        if (events != null && !events.isEmpty()) {
            EventReportRequest request = new EventReportRequest();
            request.eventList = events;
            uploader.send(request, new EventSender.Callback2() {
                @Override
                public void onSuccess(EventReportRequest response) {
                    for (EventInfo e : response.eventList) {
                        EventStorage.deleteEvent(e);
                    }
                    // 循环发送直到发送完成或者上传失败
                    uploadEvents();
                }

                @Override
                public void onFailure(int errorCode, EventReportRequest response) {
                    uploading = false;
                }
            });
        } else {
            uploading = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Returns early, leaving handler null, when no thread or looper is available; onDestroy
        // checks for that case.
        ThreadManager pools = ComponentManager.getService(ThreadManager.class);
        HandlerThread handlerThread = pools.newFreeHandlerThread(EventManagerService.class.getName());
        if (handlerThread == null) {
            return;
        }
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            return;
        }
        handler = new Handler(looper);
        if (handler == null)
            return;
        handler.post(periodicTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it while started.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops every pending upload, periodic and idle task, then stops the worker thread's
        // looper.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Binder entry point that forwards calls to the owning service. The synchronized methods run
     * one at a time on this stub, flush included.
     */
    public static class EventManagerStub extends EventManager.Stub {

        private EventManagerService service;

        public EventManagerStub(EventManagerService service) {
            this.service = service;
        }

        @Override
        public synchronized String getSessionId() {
            return SessionManager.getInstance().getSessionId();
        }

        @Override
        public synchronized int getSeqId() {
            return SeqGenerator.getInstance().nextSeq();
        }

        /**
         * Only schedules a delayed upload through requestUpload; nothing is sent during this call.
         */
        @Override
        public synchronized void flush() {
            service.requestUpload();
        }

        /**
         * Passes the client's foreground flag to onActivitySwitch; true means entering the
         * foreground.
         */
        @Override
        public synchronized void setEnabled(boolean inForeground) {
            String message = "reportActivitySwitch " + inForeground;
            service.onActivitySwitch(inForeground);
        }

        /**
         * Maps to onEnterBackground, which triggers an upload and restarts the idle countdown when
         * not in the foreground.
         */
        @Override
        public synchronized void release() {
            service.onEnterBackground();
        }
    }
}
