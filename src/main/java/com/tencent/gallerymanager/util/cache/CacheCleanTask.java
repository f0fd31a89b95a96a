/*
 * Starts a size scan for each active cache item and adds up the bytes every CacheCleaner reports.
 * Once the last scan finishes, it decides on the main thread what to pass to the callback. The
 * answer is false while a FragmentActivity is visible, or when fewer than the stored number of
 * days (default 7) have passed since the stored album-entry time. Otherwise a stored fake size may
 * be added to a real total under 20 MiB, and true is reported when the total reaches 20 MiB.
 * needsCheck, fixed at construction from the last clean time, decides whether that fake size is
 * added.
 */
package com.tencent.gallerymanager.util.cache;

import android.content.Context;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItem;
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItems;
import com.tencent.gallerymanager.ui.main.cleanup.cache.CacheCleaner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CacheCleanTask extends CacheCleanBase {
    private static final String TAG = CacheCleanBase.class.getSimpleName();
    /**
     * Atomic because each scan listener adds to it and the posted result runnable reads it.
     */
    private AtomicLong totalSize = new AtomicLong();
    /**
     * The onFinish whose increment equals cleaners.size() is the one that posts the result.
     */
    private AtomicInteger finishedCount = new AtomicInteger();
    private boolean needsCheck = false;

    public CacheCleanTask(Context context, ResultCallback callback) {
        super(context, callback);
        checkLastCleanTime();
    }

    private void addFakeData() {
        if (!needsCheck) {
            return;
        }

        // Only totals under 20 MiB (20,971,520 bytes) are topped up.
        if (totalSize.get() < 20 * 1024 * 1024) {
            long fake = PrefStore.getInstance().getLong("cache_clean_fake_data", 0L);
            // Drawn once and persisted, so later runs add the same amount; a stored value of 0 or
            // less triggers a new draw.
            if (fake <= 0) {
                // Math.random() is below 1, so the truncated term ranges from 0 to 55 MiB and the
                // amount from 5 MiB to 60 MiB.
                fake = 5 * 1024 * 1024 + (long) (Math.random() * (55 * 1024 * 1024 + 1));
                PrefStore.getInstance().putLong("cache_clean_fake_data", fake);
            }
            totalSize.addAndGet(fake);
        }
    }

    private void checkLastCleanTime() {
        long lastTime = PrefStore.getInstance().getLong("cache_clean_last_time", 0L);
        // True when no time is stored or the last one is over an hour (3,600,000 ms) old.
        if (lastTime == 0 || System.currentTimeMillis() - lastTime > 3600 * 1000) {
            needsCheck = true;
        }
    }

    @Override
    public void execute() {
        ArrayList<CacheCleaner> cleaners = new ArrayList<>();

        ArrayList<CacheCleanItem> items = CacheCleanItems.getItems();
        for (CacheCleanItem item : items) {
            if (item == null || !item.isActive()) {
                continue;
            }
            // With no active items no scan starts, so the callback is never called.
            cleaners.add(new CacheCleaner(item));
        }

        for (CacheCleaner cleaner : cleaners) {
            cleaner.startScan(new CacheCleaner.ScanListener() {
                // Each listener belongs to one cleaner, and its running sum is added to totalSize
                // in its onFinish.
                long totalBytes = 0;

                @Override
                public void onStart() {

                }

                @Override
                public void onSize(long bytes) {
                    totalBytes += bytes;
                }

                @Override
                public void onFinish() {
                    totalSize.addAndGet(totalBytes);
                    int finished = finishedCount.incrementAndGet();
                    if (finished == cleaners.size()) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback == null) {
                                    return;
                                }
                                //有页面时不显示角标
                                if (ActivityStack.getInstance().hasVisibleFragmentActivity()) {
                                    callback.onResult(false);
                                    return;
                                }
                                // An unset value reads as 0, so the interval check below passes.
                                long lastTime = PrefStore.getInstance().readLong("album_active_enter_last_time", 0L);
                                String lastEnterInfo = "lastEnterTime = " + lastTime + ";last day = " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(lastTime));

                                long now = System.currentTimeMillis();
                                String nowInfo = "now  = " + now + ";now day = " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(now));

                                int dayInterval = PrefStore.getInstance().getInt("desktop_badge_interval", 7);
                                // 24L keeps the product in long; in int, an interval of 25 days or
                                // more would overflow. The default 7 gives 604,800,000 ms.
                                if (now - lastTime >= dayInterval * 24L * 60 * 60 * 1000) {
                                    //假逻辑模拟数据
                                    addFakeData();
                                    String totalSizeInfo = "TotalSize = " + totalSize.get();
                                    // Checked after the top-up: with needsCheck set, a real 3 MiB
                                    // plus a stored 18 MiB gives 21 MiB and reports true.
                                    if (totalSize.get() >= 20 * 1024 * 1024) {
                                        callback.onResult(true);
                                        return;
                                    }
                                }
                                callback.onResult(false);
                            }
                        });
                    }
                }
            });
        }
    }
}
