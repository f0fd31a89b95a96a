package com.tencent.gallerymanager.survive;

import com.tencent.gallerymanager.prefs.PrefStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 存活时长统计：进程存活期间每 15 分钟记一次，按天累计在 PrefStore；权限引导读取最近三天的累计次数。
 */
public class AliveTimeTracker {
    private static final long TICK_MS = 15 * 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static volatile AliveTimeTracker instance;
    private ScheduledExecutorService worker;

    public static AliveTimeTracker getInstance() {
        if (instance == null) {
            synchronized (AliveTimeTracker.class) {
                if (instance == null) {
                    instance = new AliveTimeTracker();
                }
            }
        }
        return instance;
    }

    public synchronized void startWorker() {
        if (worker != null) {
            return;
        }
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "alive_time_tracker");
            t.setDaemon(true);
            return t;
        });
        worker.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        String key = dayKey(System.currentTimeMillis());
        PrefStore.getInstance().putInt(key, PrefStore.getInstance().getInt(key, 0) + 1);
    }

    /** Today first, then the two days before it. */
    public List<Integer> getThreeDayAliveTimes() {
        List<Integer> times = new ArrayList<>(3);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            times.add(PrefStore.getInstance().getInt(dayKey(now - i * DAY_MS), 0));
        }
        return times;
    }

    private static String dayKey(long time) {
        return "A_T_T_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }
}
