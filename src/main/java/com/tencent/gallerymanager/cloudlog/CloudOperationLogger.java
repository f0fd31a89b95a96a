/*
 * Reports this device's user events to a server and fetches the account's aggregated event
 * history, turning recent device-change and login events into on-screen reminders. Public schedule
 * methods run on the caller's thread, check the UIN and network, and post a message to a
 * background handler thread, where the SharkSender request is made. A fetch posts a LoadEvent with
 * the aggregation and may post one reminder EventMessage, storing its tuple as pending.
 * sendPendingEvents later takes that stored tuple and reports it back with a rewritten type, and
 * the pending fields are guarded by pendingLock because both threads touch them.
 */
package com.tencent.gallerymanager.cloudlog;

import BELNONOR.EventTuple;
import BELNONOR.GetUserEventAggregationReq;
import BELNONOR.GetUserEventAggregationResp;
import BELNONOR.ReportUserEventReq;
import BELNONOR.ReportUserEventResp;
import BELNONOR.UserEventAggregation;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.LoadEvent;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.adapter.CloudOperationAdapter;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CloudOperationLogger {
    //检查设备变迁情况
    boolean deviceChangeNotified = false;
    //等待发送的设备变更事件
    private EventTuple pendingDeviceEvent;
    //检查登录情况
    boolean loginReminderShown = false;
    //等待发送的登录事件
    private EventTuple pendingLoginEvent;
    //保护两个等待发送的事件字段
    private final Object pendingLock = new Object();
    private Handler handler;

    /**
     * Message codes for the background handler: each schedule method posts one, and handleMessage
     * maps it back to the matching network call.
     */
    private static final int REPORT_SERVER_EVENT_COUNT = 1;
    private static final int REPORT_SERVER_IMMEDIATELY = 2;
    private static final int REFRESH_EVENT_AGGREGATION_WITH_BLACKLIST = 3;
    private static final int REPORT_SERVER_CLOUD_LOG = 4;

    private HandlerThread thread;

    public CloudOperationLogger() {
        thread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("CloudOperationLogger", 19);
        thread.start();
        // Bound to the background looper, so every SharkSender request and EventBus post made from
        // handleMessage runs off the caller's thread, one message at a time.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case REPORT_SERVER_EVENT_COUNT: {
                        if (null != msg.obj && msg.obj instanceof String) {
                            reportEventCount(msg.arg1, (String) msg.obj);
                        }
                        break;
                    }
                    case REPORT_SERVER_IMMEDIATELY: {
                        if (null != msg.obj && msg.obj instanceof String) {
                            fetchEventAggregation((String) msg.obj, false);
                        }
                        break;
                    }
                    case REFRESH_EVENT_AGGREGATION_WITH_BLACKLIST: {
                        if (null != msg.obj && msg.obj instanceof String) {
                            fetchEventAggregation((String) msg.obj, true);
                        }
                        break;
                    }
                    // The tuple travels in the message's Bundle under "EVENT_TUPLE" while obj
                    // carries the UIN; sendPendingEvents sets both, and a missing tuple makes
                    // reportEventTuple send nothing.
                    case REPORT_SERVER_CLOUD_LOG:
                        if (null != msg.obj && msg.obj instanceof String) {
                            EventTuple eventTuple = (EventTuple) msg.getData().getSerializable(
                                    "EVENT_TUPLE");
                            reportEventTuple((String) msg.obj, eventTuple);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private static volatile CloudOperationLogger sInstance;

    /**
     * Lazy double-checked creation; the volatile field lets other threads see the instance, with
     * its thread already started, once it is assigned.
     */
    public static CloudOperationLogger getInstance() {
        if (null == sInstance) {
            synchronized (CloudOperationLogger.class) {
                if (null == sInstance) {
                    sInstance = new CloudOperationLogger();
                }
            }
        }
        return sInstance;
    }

    /**
     * Flattens every list in the aggregation into one list and posts at most one reminder, for a
     * device change or a recent login, saving that tuple as pending so sendPendingEvents can
     * report it later.
     */
    private void dispatchEventReminders(Map<Integer, ArrayList<EventTuple>> eventAggregation) {
        ArrayList<EventTuple> dispatched = new ArrayList<>(eventAggregation.size());
        for (Map.Entry<Integer, ArrayList<EventTuple>> entry : eventAggregation.entrySet()) {
            ArrayList<EventTuple> eventTuples = entry.getValue();
            if (null != eventTuples) {
                for (EventTuple eventTuple : eventTuples) {
                    dispatched.add(eventTuple);
                }
            }
        }
        Collections.sort(dispatched, new CloudOperationAdapter.TimestampDescComparator());
        // Stays 0 when no 200901 or 200902 tuple exists, so no tuple is then excluded by time.
        long earliestEventTimestamp = 0;
        // The first 200901 or 200902 tuple in comparator order sets the cutoff; for example, if it
        // has timestamp 1000, a 200001 tuple stamped 999 is skipped below, while one stamped 1000
        // is kept.
        for (EventTuple eventTuple : dispatched) {
            if (eventTuple.eventType == 200901 || eventTuple.eventType == 200902) {
                earliestEventTimestamp = eventTuple.timestamp;
                break;
            }
        }

        for (EventTuple eventTuple : dispatched) {
            if ((eventTuple.eventType != 200001 && eventTuple.eventType != 200002) || eventTuple.timestamp < earliestEventTimestamp) {
                continue;
            }
            if (!deviceChangeNotified && eventTuple.eventType == 200001) {
                // Case-insensitive match against this device's IMEI: a device reminder is raised
                // only for an event that came from another device.
                boolean isCurrentDeviceChanged = !DeviceInfo2.getImei(AppContextHolder.appContext).equalsIgnoreCase(eventTuple.imei);
                if (isCurrentDeviceChanged) {
                    synchronized (pendingLock) {
                        pendingDeviceEvent = eventTuple;
                    }
                    TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
                    EventMessage deviceChangedEvent = new EventMessage(503);
                    // Tuple timestamps are in seconds, so they are multiplied by 1000 to give the
                    // milliseconds the formatter receives.
                    deviceChangedEvent.setTime(timelineDateUtil.formatTimelineLabel(AppContextHolder.appContext, eventTuple.timestamp * 1000L));
                    deviceChangedEvent.setDeviceName(eventTuple.deviceName);
                    EventBus.getDefault().post(deviceChangedEvent);
                    deviceChangeNotified = true;
                    // This break leaves the whole loop, so a call posts at most one reminder,
                    // whichever qualifying tuple comes first in sorted order.
                    break;
                }
            }
            if (!loginReminderShown && eventTuple.eventType == 200002) {
                // 仅提醒 3 天内发生的事件
                boolean occurredWithinDays = (System.currentTimeMillis() - eventTuple.timestamp * 1000L) < 259200000L;
                // 259200000 ms is 3 × 24 × 3600 × 1000; a login stamped four days ago gives a
                // difference of 345600000 and is skipped.
                if (occurredWithinDays) {
                    synchronized (pendingLock) {
                        pendingLoginEvent = eventTuple;
                    }
                    TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
                    EventMessage loginChangedEvent = new EventMessage(504);
                    loginChangedEvent.setTime(timelineDateUtil.formatTimelineLabel(AppContextHolder.appContext, eventTuple.timestamp * 1000L));
                    EventBus.getDefault().post(loginChangedEvent);
                    loginReminderShown = true;
                    break;
                }
            }
        }
    }

    /**
     * Sends one event of type 100002 carrying eventCount, stamped with the current time in seconds
     * and this device's name and IMEI, and returns the server's retCode.
     */
    private int reportEventCount(int eventCount, final String uin) {
        ArrayList<EventTuple> vecEventTuple = new ArrayList<>();

        EventTuple eventTuple = new EventTuple();
        eventTuple.deviceName = DeviceInfo2.getDeviceName();
        eventTuple.eventType = 100002;
        eventTuple.imei = DeviceInfo2.getImei(AppContextHolder.appContext);
        eventTuple.eventCount = eventCount;
        eventTuple.timestamp = System.currentTimeMillis() / 1000;
        vecEventTuple.add(eventTuple);

        ReportUserEventReq request = new ReportUserEventReq();
        request.UIN = uin;
        request.vecEventTuple = vecEventTuple;

        ReportUserEventResp response = (ReportUserEventResp) SharkSender.sendData(7543, request, new ReportUserEventResp());

        if (null != response) {
            return response.retCode;
        }
        // 1 is returned when SharkSender gives no response.
        return 1;
    }

    /**
     * Reports a previously saved reminder tuple and returns the server's retCode, or 1 for a null
     * tuple or a missing response.
     */
    private int reportEventTuple(String uin, EventTuple eventTuple) {
        if (null != eventTuple) {
            ArrayList<EventTuple> vecEventTuple = new ArrayList<>();
            // Device and login tuples are re-typed to 200901 and 200902, the types
            // dispatchEventReminders uses as its time cutoff, and the matching pending field is
            // cleared.
            if (eventTuple.eventType == 200001) {
                eventTuple.eventType = 200901;
                synchronized (pendingLock) {
                    pendingDeviceEvent = null;
                }
            } else if (eventTuple.eventType == 200002) {
                eventTuple.eventType = 200902;
                synchronized (pendingLock) {
                    pendingLoginEvent = null;
                }
            }
            vecEventTuple.add(eventTuple);

            ReportUserEventReq request = new ReportUserEventReq();
            request.UIN = uin;
            request.vecEventTuple = vecEventTuple;

            ReportUserEventResp response = (ReportUserEventResp) SharkSender.sendData(7543, request, new ReportUserEventResp());

            if (null != response) {
                return response.retCode;
            }
        }
        return 1;
    }

    /**
     * Fetches the account's event aggregation, posts LoadEvent(1) with the UIN and the tuple map
     * on success, and LoadEvent(2) with no data otherwise.
     */
    private void fetchEventAggregation(String uin, boolean withBlackList) {
        synchronized (lock) {
            GetUserEventAggregationReq request = new GetUserEventAggregationReq();
            request.UIN = uin;
            // Only the delayed path from scheduleDelayedFetch attaches this type map to the
            // request.
            if (withBlackList) {
                Map<Integer, Boolean> blackList = new HashMap<>();
                blackList.put(100001, false);
                blackList.put(100002, false);
                blackList.put(100003, false);
                blackList.put(100003, false);
                blackList.put(200003, false);
                request.eventTypeBlacklist = blackList;
            }

            GetUserEventAggregationResp response = (GetUserEventAggregationResp) SharkSender.sendData(7544, request, new GetUserEventAggregationResp());

            // Success needs the response, its aggregation and the tuple container to be non-null;
            // any missing level takes the LoadEvent(2) branch.
            if (null != response && null != response.userEventAggregation && null != response.userEventAggregation.eventTupleContainer) {
                UserEventAggregation userEventAggregation = response.userEventAggregation;
                Map<Integer, ArrayList<EventTuple>> eventTupleContainer = userEventAggregation.eventTupleContainer;
                LoadEvent loadEvent = new LoadEvent(1);
                loadEvent.tag = userEventAggregation.UIN;
                loadEvent.eventTuples = eventTupleContainer;
                // Reminders are dispatched before the LoadEvent is posted, so a reminder event
                // reaches subscribers first.
                dispatchEventReminders(eventTupleContainer);
                EventBus.getDefault().post(loadEvent);
            } else {
                LoadEvent loadEvent = new LoadEvent(2);
                EventBus.getDefault().post(loadEvent);
            }
        }
    }

    /**
     * Held for the whole of fetchEventAggregation, so one fetch and its reminder dispatch finish
     * before another starts.
     */
    private final Object lock = new Object();

    /**
     * Ignored without a UIN or network; otherwise the count travels in arg1 and the UIN in obj.
     */
    public void scheduleEventCountReport(Context context, int eventCount, String uin) {
        if (!TextUtils.isEmpty(uin) && NetworkUtils.isNetworkAvailable(context)) {
            if (null != handler) {
                Message message = handler.obtainMessage();
                message.what = REPORT_SERVER_EVENT_COUNT;
                message.arg1 = eventCount;
                message.obj = uin;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Takes both pending tuples and clears them under pendingLock, then queues a separate report
     * for each one found.
     */
    public void sendPendingEvents(Context context, String uin) {
        EventTuple deviceEvent = null;
        EventTuple loginEvent = null;
        if (!TextUtils.isEmpty(uin) && null != handler && NetworkUtils.isNetworkAvailable(context)) {
            // Reading and clearing in one locked step means two callers cannot both take the same
            // tuple.
            synchronized (pendingLock) {
                deviceEvent = pendingDeviceEvent;
                pendingDeviceEvent = null;
                loginEvent = pendingLoginEvent;
                pendingLoginEvent = null;
            }
        }
        if (null != deviceEvent) {
            if (null != handler) {
                // The timestamp is replaced with the send time in seconds before the tuple is
                // queued.
                deviceEvent.timestamp = System.currentTimeMillis() / 1000;
                Message message = handler.obtainMessage();
                message.what = REPORT_SERVER_CLOUD_LOG;
                message.getData().putSerializable("EVENT_TUPLE", deviceEvent);
                message.obj = uin;
                handler.sendMessage(message);
            }
        }
        if (null != loginEvent) {
            if (null != handler) {
                loginEvent.timestamp = System.currentTimeMillis() / 1000;
                Message message = handler.obtainMessage();
                message.what = REPORT_SERVER_CLOUD_LOG;
                message.getData().putSerializable("EVENT_TUPLE", loginEvent);
                message.obj = uin;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Queues an aggregation fetch without the type map, run as soon as the handler reaches it.
     */
    public void scheduleReportNow(Context context, String uin) {
        if (!TextUtils.isEmpty(uin) && null != handler && NetworkUtils.isNetworkAvailable(context)) {
            Message message = handler.obtainMessage();
            message.what = REPORT_SERVER_IMMEDIATELY;
            message.obj = uin;
            handler.sendMessage(message);
        }
    }

    public void scheduleDelayedFetch(Context context, String uin) {
        if (!TextUtils.isEmpty(uin) && null != handler && NetworkUtils.isNetworkAvailable(context)) {
            Message message = handler.obtainMessage();
            message.what = REFRESH_EVENT_AGGREGATION_WITH_BLACKLIST;
            message.obj = uin;
            // 3 * 1000 delays the fetch by 3000 ms.
            handler.sendMessageDelayed(message, 3 * 1000);
        }
    }
}
