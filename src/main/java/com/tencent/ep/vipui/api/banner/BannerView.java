/*
 * A ViewPager banner that fetches its models through BannerApi, using values from a
 * BannerDataSource, and shows them as images. Fetching runs on a ThreadManager urgent task: on
 * resume (but not when resumed from a new intent), on refresh() and from doResumeRunnable. The
 * results are then applied on the UI thread. onCreate must run first to set up the indicator,
 * image loader, transformer and click and page listeners, and to hide the view. Auto-play follows
 * onStart and onStop. The items list, set on the UI thread, is what clicks index into.
 */
package com.tencent.ep.vipui.api.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleListener;
import vip.pay.core.StatHelper;
import vip.banner.BannerApi;
import vip.banner.BannerModel;

import vip.pay.ExposureImageLoader;
import com.tencent.ep.vipui.impl.banner.Banner;
import com.tencent.ep.vipui.impl.banner.listener.OnBannerPositionClickListener;
import vip.pay.ReversePageTransformer;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends Banner implements LifecycleListener {
    private BannerDataSource dataSource;

    private List<BannerModel> items;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until setDataSource has been called. The BannerApi call runs on the calling
     * thread, which from refresh and onResume is a background task.
     */
    private void loadData() {
        if (dataSource == null) {
            return;
        }
        final List<BannerModel> loaded = BannerApi.getBanners(dataSource.getSource(), dataSource.isPreloaded(), dataSource.getTabType());

        // View changes must happen on the UI thread, so the loaded list is applied there.
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                items = loaded;
                // Shows a separate copy of the loaded list, while items keeps the list itself for
                // click lookups.
                List<BannerModel> show = new ArrayList<>();
                for (BannerModel item : loaded) {
                    show.add(item);
                }
                // The banner is visible only when there is at least one model; an empty result
                // hides it.
                if (show.size() > 0) {
                    setVisibility(VISIBLE);
                    setImages(show);
                } else {
                    setVisibility(GONE);
                }
            }

        });
    }

    public BannerView setDataSource(BannerDataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    @Override
    public void doResumeRunnable() {
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIndicatorStyle(INDICATOR_CIRCLE);
        setImageLoader(new ExposureImageLoader());
        setPageTransformerClass(ReversePageTransformer.class);
        setIndicatorGravity(6);
        setPositionClickListener(new OnBannerPositionClickListener() {
            @Override
            public void onPositionClick(int position) {
                // Forwards the click to the data source only when the position is inside the
                // current items list.
                if (dataSource != null && position < items.size()) {
                    dataSource.onItemClick(position, items.get(position));
                }
                // Reports the banner id and the preload flag ("1" or "0") under an event picked by
                // tab type; tab types other than 1 and 2 skip this. It then adds the tab type and
                // reports under a shared event. Example: banner 7, preloaded, tab 2 sends
                // ["7","1"] and then ["7","1","2"].
                if (items != null && items.size() > position) {
                    BannerModel item = items.get(position);

                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(String.valueOf(item.bannerId));
                    strings.add((dataSource.isPreloaded()) ? "1" : "0");
                    if (dataSource.getTabType() == 1) {
                        StatHelper.reportParams(275779, strings);
                    } else if (dataSource.getTabType() == 2) {
                        StatHelper.reportParams(275781, strings);
                    }
                    strings.add(String.valueOf(dataSource.getTabType()));
                    StatHelper.reportParams(278759, strings);
                }
            }
        });

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (dataSource != null) {
                    dataSource.onPageChanged(position);
                }
            }
        });
        // Stays hidden until loadData finds at least one banner.
        setVisibility(GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Auto-play runs only while the host is started.
     */
    @Override
    public void onStart() {
        startAutoPlay();
    }

    @Override
    public void onStop() {
        stopAutoPlay();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume(boolean fromNewIntent) {
        // A resume caused by a new intent keeps the current banners rather than fetching again.
        if (!fromNewIntent) {
            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, "bannerView_loadingData");
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reloads through the same urgent task as onResume, under the same task name.
     */
    public void refresh() {
        ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, "bannerView_loadingData");
    }
}
