/*
 * Records events. report stamps an event with the current time and queues it on a background
 * handler thread, which builds an EventInfo carrying the session id and a count taken from the
 * event service client. Registered filters may claim the event; if none does, it is stored in the
 * database, its extensions are saved, and an upload is requested. init must run first, since it
 * creates the handler that report posts to and registers the database on that thread. sendEvent
 * instead sends one event at once and stores it only when sending fails.
 */
package dralerex;

import Protocol.AuroraClient.EventInfo;
import Protocol.AuroraClient.EventReportRequest;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ep.eventreporter.impl.eventmgr.EventServiceClient;

import app.filter.EventFilter;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventReporter {

    private static class Holder {
        /**
         * The holder class builds the singleton on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        private static EventReporter instance = new EventReporter();
    }

    public static EventReporter getInstance() {
        return Holder.instance;
    }
    /**
     * Filters checked for each event; copy-on-write lets the list be iterated while it changes.
     */
    private CopyOnWriteArrayList<EventFilter> listeners = new CopyOnWriteArrayList<>();

    /**
     * Set only once the handler exists; an early return in init leaves it false, so a later call
     * runs init again.
     */
    private boolean initialized;


    private void postEvent(final int event, final long timestamp, final HashMap<String, String> extensions) {
        // Moves the work onto the handler thread; the timestamp was fixed at report time, not when
        // this task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                saveEvent(event, timestamp, extensions);
            }
        });
    }

    private void saveEvent(int event, long timestamp, HashMap<String, String> extensions) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.eventId = event;
        eventInfo.timestamp = timestamp;
        eventInfo.extensions = extensions;
        eventInfo.sessionId = EventServiceClient.getInstance().getSessionId();
        // seqId is filled from the client's pending count.
        eventInfo.seqId = EventServiceClient.getInstance().getPendingCount();
        boolean handled = false;
        // Every filter sees the event even after one has claimed it; a claim from any of them
        // stops storage.
        for (EventFilter listener : listeners) {
            if (listener != null) {
                if (listener.shouldHandleEvent(eventInfo, 1)) {
                    handled = true;
                }
            }
        }
        // A claimed event is neither stored nor uploaded.
        if (handled) return;
        EventStorage.insertEvent(eventInfo);
        ExtensionStore.getInstance().saveExtensions(eventInfo);
        EventServiceClient.getInstance().requestUpload();
    }

    final void sendEvent(int event, long timestamp, HashMap<String, String> extensions) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.eventId = event;
        eventInfo.timestamp = timestamp;
        eventInfo.extensions = extensions;
        eventInfo.sessionId = EventServiceClient.getInstance().getSessionId();
        eventInfo.seqId = EventServiceClient.getInstance().getPendingCount();
        boolean handled = false;
        for (EventFilter listener : listeners) {
            if (listener.shouldHandleEvent(eventInfo, 1)) {
                handled = true;
            }
        }
        if (handled) {
            return;
        }
        ArrayList<EventInfo> list = new ArrayList<>();
        list.add(eventInfo);
        EventReportRequest request = new EventReportRequest();
        request.events = list;
        EventSender eventSender = new EventSender();
        // Sending is asynchronous, and the callback stores the event only on failure; the
        // extensions are saved now, whatever the outcome.
        eventSender.send(request, sendCallback);
        ExtensionStore.getInstance().saveExtensions(eventInfo);
    }

    public void report(int event, HashMap<String, String> extensions) {
        postEvent(event, System.currentTimeMillis(), extensions);
    }

    /**
     * 初始化自身，注入回调，会保证只被调用一次
     */
    public void init(Application application) {
        if (initialized) {
            return;
        }
        EventServiceClient.getInstance().connect(application);
        ActivityTracker activityTracker = new ActivityTracker();
        application.registerActivityLifecycleCallbacks(activityTracker);
        HandlerThread thread = ServiceManager.getService(ThreadManager.class).newFreeHandlerThread(EventReporter.class.getName());
        if (thread == null) return;
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) return;
        handler = new Handler(looper);
        if (handler == null) return;
        // Posted as the first task on the thread, so the database is registered before any event
        // task posted later runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventStorage.registerDatabase();
            }
        });
        initialized = true;
    }

    private Handler handler;

    /**
     * Success needs no action. On failure every event in the request is inserted for a later
     * upload, and then an upload is requested; an empty or null request is ignored.
     */
    private EventSender.Callback2 sendCallback = new EventSender.Callback2() {
        @Override
        public void onSuccess(EventReportRequest request) {

        }

        @Override
        public void onFailure(int code, EventReportRequest request) {
            if (request == null || request.events == null || request.events.isEmpty()) {
                return;
            }
            for (EventInfo eventInfo : request.events) {
                EventStorage.insertEvent(eventInfo);
            }
            EventServiceClient.getInstance().requestUpload();
        }
    };

}
