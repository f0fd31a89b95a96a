// Stand-in for the Beacon analytics SDK entry point. There is no Beacon collector here: events are
// counted and the most recent ones kept in memory (readable through recentEvents()), nothing is sent.
package com.tencent.beacon.event.open;

import android.content.Context;

import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class BeaconReport {
    private static final int MAX_KEPT = 200;
    private static final BeaconReport INSTANCE = new BeaconReport();

    private final ArrayDeque<BeaconEvent> recent = new ArrayDeque<>();
    private long nextId = 1;
    private boolean started;
    private boolean logAble;
    private String appKey = "";
    private String channelId = "";
    private String userId = "";
    private String qq = "";
    private BeaconConfig config;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, String appKey, BeaconConfig config) {
        this.appKey = appKey == null ? "" : appKey;
        this.config = config;
        this.started = true;
    }

    public synchronized void setLogAble(boolean logAble) { this.logAble = logAble; }

    public synchronized void setChannelID(String channelId) { this.channelId = channelId == null ? "" : channelId; }

    public synchronized void setUserID(String userId) { this.userId = userId == null ? "" : userId; }

    public synchronized void setQQ(String qq) { this.qq = qq == null ? "" : qq; }

    public synchronized String getUserID() { return userId; }

    public synchronized String getQQ() { return qq; }

    public synchronized String getChannelID() { return channelId; }

    public synchronized boolean isStarted() { return started; }

    /** Answers at once with an empty id: there is no QIMEI service. */
    public void getQimei(IAsyncQimeiListener listener) {
        if (listener != null) {
            listener.onQimeiDispatch(new Qimei("", ""));
        }
    }

    public synchronized EventResult report(BeaconEvent event) {
        if (!started) {
            return new EventResult(-1, EventResult.NOT_STARTED, "beacon not started");
        }
        if (recent.size() == MAX_KEPT) {
            recent.removeFirst();
        }
        recent.addLast(event);
        return new EventResult(nextId++, EventResult.SUCCESS, "");
    }

    /** The last events reported (oldest first), at most 200. */
    public synchronized List<BeaconEvent> recentEvents() {
        return new ArrayList<>(recent);
    }
}
