package com.tencent.gallerymanager.stat;

import com.tencent.gallerymanager.stats.StatReporter;

/**
 * Daily statistics: a new day starts the usage report (StatReporter itself skips it when the last
 * one is less than its interval ago).
 */
public final class StatManager {
    private static final StatManager INSTANCE = new StatManager();

    private StatManager() {
    }

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public void onDateChanged() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatReporter.reportUsageStats();
            }
        }, "stat_date_changed").start();
    }
}
