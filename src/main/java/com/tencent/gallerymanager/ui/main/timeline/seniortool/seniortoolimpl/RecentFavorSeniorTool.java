/*
 * Picks a recently edited image and shows its path as the card's url, using preferences to
 * remember what was shown and when. Bus events call scheduleReload, which debounces
 * loadRecentFavor on the main handler. The load filters and sorts images on a low-priority pool
 * thread, then posts either resetRunnable or postRecentFavor back to the handler, so url changes
 * and preference writes happen on the handler's thread. applyRecentFavor stores the apply time and
 * the image's modify time. resetRecentFavor clears the url and remembers it so that path is
 * skipped next time.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailCommonActivity;
import com.tencent.gallerymanager.ui.main.timeline.TimelineReporter;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.SeniorToolManager.TextFilter;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentFavorSeniorTool extends BaseSeniorTool {
    private int iconRes = R.drawable.senior_tool_recent_icon;
    private int count4 = 0;
    private int loadingBgRes = R.drawable.senior_tool_loading_bg_4;
    private String title12 =
            GalleryActionUtils.getStringRes(R.string.senior_name_recent_favor);

    /**
     * Main-thread handler used both for the debounce in scheduleReload and for every result handed
     * back from the background load.
     */
    private Handler handler;
    private Activity activity;
    /**
     * Optional filter; when null, the newest candidate is taken without any match check.
     */
    private TextFilter listener;

    public RecentFavorSeniorTool(Activity activity, Handler mainHandler, TextFilter listener) {
        super(10004);
        handler = mainHandler;
        this.activity = activity;
        this.listener = listener;
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initTool();
    }

    public void initTool() {
        setCount(iconRes);
        setProgress(count4);
        setTitle(title12);
		setExtra(loadingBgRes);
        setOrder(4);
        postUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        // Album events are received but not acted on.
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadRecentFavor();
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetRecentFavor();
        }
    };

    /**
     * Removing the pending runnable first turns a burst of events into one load. Example: events
     * at 0 ms and 300 ms leave a single load at about 1300 ms.
     */
    private void scheduleReload() {
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, 1000);
    }

    private void loadRecentFavor() {
        ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> list = new ArrayList<>();

                ArrayList<ImageInfo> imageInfos = ImageManager.getInstance().getRecentImages();
                if (imageInfos != null && !imageInfos.isEmpty()) {
                    for (ImageInfo info : imageInfos) {
                        // Only images whose modify time differs from their create time count as
                        // candidates; unedited images are dropped here.
                        if (info.modifyTime != info.createTime) {
                            list.add(info);
                        }
                    }
                }
                if (list.size() > 1) {
                    sortByTime(list);
                }

                AbsImageInfo info = null;

                if (!list.isEmpty()){
                    if(listener != null) {
                        // Pick the first of the two newest images not already shown in the main view
                        for (int i = 0; i < (list.size() > 2 ? 2 : list.size()); i ++) {
                            ImageInfo candidate = list.get(i);
                            boolean isMatch = listener.matches(candidate.path);
                            if (!isMatch) {
                                info = candidate;
                                break;
                            }
                        }
                    } else {
                        info = list.get(0);
                    }
                }
                if (info != null) {
                    // The stored modify time defaults to 0, so before anything has been applied
                    // any non-negative modify time passes the check below.
                    long lastT = PrefStore.getInstance().getLong("spkey_qwwqq", 0);
                    // 小于上次显示的对象，则进行重置
                    if (info.modifyTime < lastT) {
                        handler.post(resetRunnable);
                        return;
                    }
                    String lastUrl = PrefStore.getInstance().getString("spkey_qwdde", "");
                    // Posts only for a non-empty path that is neither the current url nor the path
                    // saved by the last reset, so an image that was just cleared does not come
                    // straight back.
                    if (!TextUtils.isEmpty(info.path) && !info.path.equals(getUrl())
                            && (TextUtils.isEmpty(lastUrl) || !lastUrl.equals(info.path))) {
                        postRecentFavor(info.path, info.modifyTime);
                    }
                } else {
                    handler.post(resetRunnable);
                }
            }
        }, "Load_RecentFavor");
    }

    /**
     * Saves the current url as the last shown path before clearing it, and zeroes the stored apply
     * time so the next path is handled as a first show.
     */
    private void resetRecentFavor() {
        PrefStore.getInstance().putStringValue("spkey_qwdde",getUrl());
        PrefStore.getInstance().putLong("spkey_qwwee", 0);
        setUrl(null);
        postUpdate();
    }

    /**
     * The stored apply time decides the case. A value of 0 applies the path if it is new. If more
     * than 86400000 ms (24 hours) have passed, the card is reset instead; for example, an apply at
     * T and new data at T+25h clears the card. Otherwise a different path replaces the current
     * one.
     */
    private void postRecentFavor(final String path, final long time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long lastTime = PrefStore.getInstance().getLong("spkey_qwwee", 0);
                if (lastTime == 0) {
                    // 第一次初始化
                    if (!path.equals(getUrl())) {
                        applyRecentFavor(path, time );
                    }
                } else if (System.currentTimeMillis() - lastTime > 86400000) {
                    // 距离上次一天了， 重新初始化
                    resetRecentFavor();
                } else if (!path.equals(getUrl())) {
                    applyRecentFavor(path, time);
                }
            }
        });
    }

    /**
     * Shows the path and records a report item. It then stores the apply time read by
     * postRecentFavor and the modify time checked in loadRecentFavor.
     */
    private void applyRecentFavor(final String path, final long time) {
        setUrl(path);
        postUpdate();
        ReportFacade.addItem (83916);
        PrefStore.getInstance().putLong("spkey_qwwee", System.currentTimeMillis());
        PrefStore.getInstance().putLong("spkey_qwwqq", time);
    }

    /**
     * Orders newest modify time first, with nulls last and equal objects as ties; modify times 5,
     * 9, 7 come out as 9, 7, 5.
     */
    private void sortByTime(List<ImageInfo> imageResources) {
        Collections.sort(imageResources, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo o1, ImageInfo o2) {
                if (null == o1 && null == o2) {
                    return 0;
                }

                if (null == o1) {
                    return 1;
                }

                if (null == o2) {
                    return -1;
                }

                if (o1.equals(o2)) {
                    return 0;
                }

                if (o1.modifyTime < o2.modifyTime) {
                    return 1;
                } else if (o1.modifyTime > o2.modifyTime) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Unregisters before calling super, so bus events stop scheduling reloads once the card is
     * entered.
     */
    @Override
    public void onEnter() {
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onEnter();
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    /**
     * Opens the classification detail screen with this card's title. If an image is currently
     * shown, it resets so that image is remembered and not offered again.
     */
    @Override
	public void onReset() {
        super.onReset();
        ReportFacade.addItem(83917);
        ClassifyDetailCommonActivity.start(activity, 13
                , 0, getTitle(), null);
        if(!TextUtils.isEmpty(getUrl())) {
            resetRecentFavor();
        }
        TimelineReporter.reportFirstUse(84460);
    }

    /**
     * Acts only on results for this tool's type that carry a non-empty List; the list contents are
     * not read and only trigger a debounced reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToolResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.toolId != getType()) {
            return;
        }
        if(event.result != null && event.result instanceof List) {
            List imageResources = (List) event.result;
            if (imageResources != null && !imageResources.isEmpty()) {
                scheduleReload();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (null != event) {
            int modifyType = event.getEventId();
            switch (modifyType) {
                case 4:
                    scheduleReload();
                    break;
            }
        }
    }
}
