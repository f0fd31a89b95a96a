// Stand-in for the feeds SDK's gold-coin guide manager (com.tencent.ep.feeds.gold.GoldGuideManager): no gold task is configured here, so no guide state is ever pushed to the listeners and no award is handed out.
package com.tencent.ep.feeds.gold;

import android.content.Context;
import android.util.SparseArray;

import java.util.concurrent.CopyOnWriteArrayList;

public class GoldGuideManager {
    private static final SparseArray<GoldGuideManager> MANAGERS = new SparseArray<>();
    private final CopyOnWriteArrayList<OnGoldStateListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnGoldStateListener {
        void onGoldStateChanged(int progress, boolean isPaused, boolean isComplete);
    }

    public static synchronized GoldGuideManager getInstance(int pid) {
        GoldGuideManager manager = MANAGERS.get(pid);
        if (manager == null) {
            manager = new GoldGuideManager();
            MANAGERS.put(pid, manager);
        }
        return manager;
    }

    public void addListener(OnGoldStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(OnGoldStateListener listener) {
        listeners.remove(listener);
    }

    /** No server template: null (the text builders then show the amount only). */
    public String getTextTemplate(int kind) {
        return null;
    }

    public void markOpened() {
    }

    public void receiveAward(Context context) {
    }
}
