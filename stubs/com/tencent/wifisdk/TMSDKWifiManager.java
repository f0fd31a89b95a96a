// Stand-in for the Wi-Fi SDK's manager (com.tencent.wifisdk.TMSDKWifiManager): no Wi-Fi scan engine here; keeps the listeners and the update-task switches.
package com.tencent.wifisdk;

import java.util.ArrayList;
import java.util.List;

public class TMSDKWifiManager {
    public interface WifiListListener extends WifiEventListener {
    }

    public interface WifiEventListener {
    }

    private static final TMSDKWifiManager sInstance = new TMSDKWifiManager();

    public final List<WifiListListener> listListeners = new ArrayList<>();
    public final List<WifiEventListener> eventListeners = new ArrayList<>();
    public int maxLoopCount;
    public boolean updateTaskRunning;
    public boolean fgUpdateTask;

    public static TMSDKWifiManager getInstance() {
        return sInstance;
    }

    public void registerListUpdateListener(WifiListListener l) {
        listListeners.add(l);
    }

    public void registerWifiEventListener(WifiEventListener l) {
        eventListeners.add(l);
    }

    public void setUpdateTaskMaxLoopCount(int count) {
        maxLoopCount = count;
    }

    public void startUpdateTask(boolean foreground) {
        updateTaskRunning = true;
        fgUpdateTask = foreground;
    }

    public void setFgUpdateTaskSwitch(boolean on) {
        fgUpdateTask = on;
    }

    public void stopUpdateTask(boolean foreground) {
        updateTaskRunning = false;
        fgUpdateTask = false;
    }

    public void unregisterAll() {
        listListeners.clear();
        eventListeners.clear();
    }
}
