/*
 * Scans every active cache clean item off the UI thread, totals the sizes found, and when the last
 * scanner finishes updates the clean tool on the UI thread: its title, whether it is enabled, a
 * shortcut notification and the size given to PushDataHelper. Size events from EventBus refresh
 * the same tool, and onOpenCleanPage opens the clean page and turns the dot off. release
 * unregisters from EventBus and drops the tool, handler and activity.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.notification.CleanNotiTask;
import com.tencent.gallerymanager.notification.ShortcutNotifier;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.cleanup.cache.CacheCleaner;
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItem;
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItems;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.IntLongPair;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.CleanSeniorTool;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.push.data.PushDataHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CacheCleanHelper {
    private static final String TAG = "b";

    private BaseFragmentActivity activity;
    private CleanSeniorTool seniorTool;
    private Handler handler;

    private boolean redDotShown = false;

    /**
     * Summed over all scanners' results; finishCount counts scanners whose results reached the UI
     * thread.
     */
    private AtomicLong batchSize = new AtomicLong();
    private AtomicInteger finishCount = new AtomicInteger();

    /**
     * Registers with EventBus only once, so onEvent receives IntLongPair posts until release.
     */
    public CacheCleanHelper(CleanSeniorTool seniorTool, Handler handler, BaseFragmentActivity activity) {
        this.seniorTool = seniorTool;
        this.handler = handler;
        this.activity = activity;
        new ArrayList<>();
        new ArrayList<>();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private String updateSizeText(long cacheSize) {
        // The first two parts of the formatted size are joined into one label, which is returned
        // even when no tool is attached.
        String[] sizeStrs = FileSizeUtil.formatSizeParts(cacheSize);
        String mHiddenSize = sizeStrs[0] + sizeStrs[1];
        if (seniorTool != null) {
            seniorTool.setTitle(mHiddenSize);
            seniorTool.postUpdate();
        }
        return mHiddenSize;
    }

    private boolean isDailyCheckDue() {
        // Returns true at most once per 24 hours and records the current time when it does, so a
        // passing call uses up the day: last check at 10:00, a call at 09:00 next day gets false,
        // one at 11:00 gets true.
        long lastCheckTiem = PrefStore.getInstance().getLong("S_C_L_T", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime < (lastCheckTiem + 24 * 3600 * 1000)) {
            return false;
        } else {
            PrefStore.getInstance().putLong("S_C_L_T", currentTime);
            return true;
        }
    }

    private long getLastShowTime() {
        return PrefStore.getInstance().getLong("spkey_qqwtt", 0L);
    }

    private void scanCaches() {
        // 获取启用的清理项并创建扫描器
        java.util.ArrayList<CacheCleanItem> activeItems = CacheCleanItems.getItems();
        ArrayList<CacheCleaner> cleaners = new ArrayList<>();
        for (CacheCleanItem item : activeItems) {
            if (item != null && item.isActive()) {
                cleaners.add(new CacheCleaner(item));
            }
        }

        // Each scanner gets its own listener that sums its sizes; if no item is active, no
        // callback fires and the tool is left as it was.
        for (CacheCleaner cleaner : cleaners) {
            cleaner.startScan(new CacheCleaner.ScanListener() {
                long size = 0L;

                @Override
                public void onStart() {
                }

                @Override
                public void onSize(long foundSize) {
                    size += foundSize;
                }

                @Override
                public void onFinish() {
                    // A finishing or released activity drops this scanner's result, and
                    // finishCount then never reaches the scanner count.
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "check onFinish mBatchSize:" + size;
                                batchSize.addAndGet(size);

                                finishCount.getAndIncrement();

                                // Only the callback that brings the count up to the number of
                                // scanners runs the final step.
                                if (finishCount.get() == cleaners.size()) {
                                    if (activity != null && activity.isActivityAlive()) {
                                        // 缓存较小且距上次清理超过 1 小时时，叠加一个模拟的缓存大小
                                        long lastCleanTime = PrefStore.getInstance().readLong("cache_clean_last_time", 0);
                                        // When no clean time is stored or the last one is over an
                                        // hour old, a total under 20 MiB (20971520 bytes) is
                                        // raised by the value kept under cache_clean_fake_data.
                                        if (lastCleanTime == 0 || System.currentTimeMillis() - lastCleanTime > 3600000) { // 1 hour
                                            if (batchSize.get() < 20 * 1024 * 1024) {
                                                long fakeSize = PrefStore.getInstance().readLong("cache_clean_fake_data", 0L);
                                                // The value is drawn once, 5 MiB plus a random
                                                // amount below 57671681 bytes, and stored so later
                                                // scans add the same amount.
                                                if (fakeSize <= 0) {
                                                    fakeSize = 5 * 1024 * 1024 + (long) (Math.random() * 57671681L);
                                                    PrefStore.getInstance().putLong("cache_clean_fake_data", fakeSize);
                                                }
                                                batchSize.addAndGet(fakeSize);
                                            }
                                        }

                                        if (seniorTool != null) {
                                            seniorTool.setChecked(false);
                                        }

                                        long lastClickTime = getLastShowTime();
                                        // The value read under spkey_qqwtt is subtracted from the
                                        // total to get addSize.
                                        long addSize = batchSize.get() - lastClickTime;

                                        boolean showDot = PrefStore.getInstance().getBoolean("desktop_really_badge_show_red_dot", false);
                                        String dotMsg = "clean cache showRedDot = " + showDot;
                                        int androidRedDotType = PrefStore.getInstance().getInt("A_R_D_T", -1);
                                        if (androidRedDotType == 0) {
                                            ReportFacade.addItem(84599);
                                        }
                                        // This branch wins over the size check and clears the
                                        // flag, so it fires once each time the flag is set;
                                        // spkey_qqwer records when the tool was last enabled.
                                        if (showDot && androidRedDotType == 1) {
                                            redDotShown = true;
                                            seniorTool.setEnabled(true);
                                            seniorTool.postUpdate();
                                            PrefStore.getInstance().putLong("spkey_qqwer", System.currentTimeMillis());
                                            PrefStore.getInstance().putBoolean("desktop_really_badge_show_red_dot", false);
                                            ReportFacade.addItem(84596);
                                        } else if (addSize > 100 * 1024 * 1024) {
                                            long lastShowTime = PrefStore.getInstance().getLong("spkey_qqwer", 0L);
                                            // At least three days (259200000 ms) must pass since
                                            // spkey_qqwer before growth above 100 MiB enables the
                                            // tool again.
                                            if (System.currentTimeMillis() - lastShowTime > 3 * 24 * 3600 * 1000L) {
                                                seniorTool.setEnabled(true);
                                                seniorTool.postUpdate();
                                                PrefStore.getInstance().putLong("spkey_qqwer", System.currentTimeMillis());
                                            } else {
                                                String skipMsg = "last show rad dot time not over " + lastShowTime;
                                            }
                                        } else {
                                            String skipMsg = "addSize not over " + addSize;
                                        }

                                        // Receives the total including any added value, whether or
                                        // not it passes the 20 MiB threshold.
                                        PushDataHelper.INSTANCE.setCleanSize(batchSize.get());

                                        // Above 20 MiB the title shows the size and a notification
                                        // is queued; otherwise setupTool is called instead.
                                        if (batchSize.get() > 20 * 1024 * 1024) {
                                            String sizeString = updateSizeText(batchSize.get());
                                            pushCleanNotification(sizeString);
                                            String finishMsg = "check onFinish:" + sizeString;
                                        } else {
                                            if (seniorTool != null) {
                                                seniorTool.setupTool();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void pushCleanNotification(String cacheSize) {
        GalleryActionUtils.fromHtml(String.format(GalleryActionUtils.getStringRes(R.string.cache_can_clean), cacheSize));

        // The shortcut task is built on a pool thread and skipped when the size text is empty.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(cacheSize)) {
                    String des = String.format(GalleryActionUtils.getStringRes(R.string.short_cut_default_tips), cacheSize);
                    // 设置快捷方式通知
                    ShortcutNotifier.getInstance().addTask(new CleanNotiTask(null, 5, 1, des,
                            GalleryActionUtils.getStringRes(R.string.short_cut_clean_default),
                            GalleryActionUtils.getStringRes(R.string.short_cut_noti_clean_right), -1, ""));
                }
                long nowtime = System.currentTimeMillis();
                String msg = " push cleancache image time = " + (nowtime - startTime);
            }
        }, "noti_push_check_clean_cache");

        // The daily check runs after the task is submitted, so it does not gate the notification;
        // it only records the time when a day has passed.
        if (!isDailyCheckDue())
            return;

        if (activity == null) {
            return;
        }
    }

    public boolean isRedDotShown() {
        return redDotShown;
    }

    public void onOpenCleanPage(Activity activity) {
        AlbumCacheCleanActivity.launchPage(activity);

        // The red dot flag is only cleared when a tool is attached.
        if (seniorTool != null) {
            seniorTool.setEnabled(false);
            seniorTool.postUpdate();
            redDotShown = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntLongPair records) {
        if (records == null) {
            return;
        }
        String msg = "CleanEvent=" + records.code + " CurrentSize=" + records.time;

        // Only codes 1 and 2 are handled; the pair's time field carries the size, with the same 20
        // MiB threshold as the scan.
        if (records.code == 2 || records.code == 1) {
            if (records.time > 20 * 1024 * 1024) {
                updateSizeText(records.time);
            } else {
                if (seniorTool != null) {
                    seniorTool.setupTool();
                }
            }
        }
    }

    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (seniorTool != null) {
            seniorTool = null;
        }

        if (handler != null) {
            // A null token removes every pending callback and message on the handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (activity != null) {
            // With activity null, scanner callbacks still arriving skip their UI work.
            activity = null;
        }
    }

    public void startScan() {
        // scanCaches reads the items and starts the scanners on a low-priority pool thread, not
        // the caller's.
        ThreadPoolManager.getInstance().submitLowPriority(() -> {
            scanCaches();
        }, "entry_logic");
    }
}
