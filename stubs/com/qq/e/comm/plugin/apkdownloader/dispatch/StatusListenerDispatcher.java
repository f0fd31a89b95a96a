// Stand-in for the ad SDK's status dispatcher: hands a status to the listeners added under its package name and under "*".
package com.qq.e.comm.plugin.apkdownloader.dispatch;

import com.qq.e.comm.plugin.listener.ApkStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusListenerDispatcher {
    private final Map<String, List<ApkStatusListener>> listeners = new HashMap<>();

    public synchronized void addListener(String actionName, ApkStatusListener listener) {
        List<ApkStatusListener> list = listeners.get(actionName);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(actionName, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String actionName, ApkStatusListener listener) {
        List<ApkStatusListener> list = listeners.get(actionName);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatchStatus(String packageName, int status, int progress, long totalSize) {
        List<ApkStatusListener> targets = new ArrayList<>();
        synchronized (this) {
            if (packageName != null && listeners.get(packageName) != null) {
                targets.addAll(listeners.get(packageName));
            }
            if (listeners.get("*") != null) {
                targets.addAll(listeners.get("*"));
            }
        }
        for (ApkStatusListener l : targets) {
            l.onApkStatusChanged(packageName, status, progress, totalSize);
        }
    }
}
