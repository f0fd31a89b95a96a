/*
 * Shows the story tab: a list of story cards filled from StoryManager's cached story map, with a
 * spinner or an empty view chosen from network and load state. refreshEmptyState runs on resume
 * and on ResultEvent 1, and hands the cached map to the adapter as an "init" task. Taps on a
 * card's player, title or share areas open, show details of or play the story. They also keep the
 * latest pinned story text in preferences and send report counters. When the tab becomes visible,
 * on-screen cards are marked user-visible and the adapter's edit mode is turned on;
 * resetPendingLoad reverses both.
 */
package com.tencent.gallerymanager.ui.main.story.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.main.story.adapter.StoryAdapter;
import com.tencent.gallerymanager.ui.main.story.adapter.StoryAdapterItem;
import com.tencent.gallerymanager.ui.main.story.adapter.StoryCardViewHolder;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回忆页
 */

public class StoryTabFragment extends BaseFragment implements DataLoadAdapter.TaskListener {
    private static final String TAG = StoryTabFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private StoryAdapter storyAdapter;
    private LinearLayoutManager layoutManager;
    private View loadingLayout;
    private CustomLoadingView loadingView;

    /**
     * Set once tryLoadFromCache finds the database loaded; until then every reportVisibleExposure
     * call also runs refreshEmptyState.
     */
    private boolean initComplete = false;
    /**
     * Image loader shared with the adapter, given a preload size of 10.
     */
    private GlideImageLoader<StoryAdapterItem> storyPager;

    private View rootView, emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_story_tab;
    }

    @Override
    protected void onInitArguments(Bundle argument) {

    }

    /**
     * Returns true only when the database is loaded and the story map copy has entries. The copy
     * is queued to the adapter as an "init" task even when it is null or empty, and in that case
     * ResultEvent 8 is also posted if a network is available. When the database is not loaded,
     * nothing is queued and false is returned.
     */
    private boolean tryLoadFromCache() {
        if (StoryManager.getInstance().isDbLoaded()) {
            initComplete = true;
            HashMap storyMap = StoryManager.getInstance().getStoryMapCopy();
            if (storyMap == null || storyMap.isEmpty()) {
                storyAdapter.addTask(new TaggedValue<>(storyMap, "init"));
            } else {
                storyAdapter.addTask(new TaggedValue<>(storyMap, "init"));
                return true;
            }
            if (NetworkUtils.isNetworkAvailable()) {
                EventBus.getDefault().post(new ResultEvent(8));
            }

        }
        return false;
    }


    /**
     * With stories cached, both the spinner and the empty view are hidden. Otherwise: no network
     * shows the empty view; a request or load in progress, or an unloaded database, shows the
     * spinner; a loaded database with nothing in progress shows the empty view. Each call queues
     * the cached map again through tryLoadFromCache.
     */
    private void refreshEmptyState() {
        String log = "isDisplaying:" + isPendingLoad();
        if (!tryLoadFromCache()) {
            if (!NetworkUtils.isNetworkAvailable()) {
                setEmptyVisible(true);
                showLoading(false);
            } else if (StoryManager.getInstance().isRequestingStory() || StoryManager.getInstance().isLoadingStory() || !StoryManager.getInstance
                    ().isDbLoaded()) {
                setEmptyVisible(false);
                showLoading(true);
            } else if (StoryManager.getInstance().isDbLoaded()) {
                setEmptyVisible(true);
                showLoading(false);
            }
        } else {
            setEmptyVisible(false);
            showLoading(false);
        }

    }


    /**
     * Must run before showLoading, setEmptyVisible and reportVisibleExposure, which all use the
     * fields set here.
     */
    @Override
    protected void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_story_list);

        storyPager = new GlideImageLoader<>(this);
        storyPager.setPreloadSize(10);
        storyAdapter = new StoryAdapter(storyPager, this);
        storyAdapter.setTaskListener(this);
        recyclerView.setAdapter(storyAdapter);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no view cache, holders that scroll off go straight to the recycled pool, so the
        // listener below is called for them at once.
        recyclerView.setItemViewCacheSize(0);

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                if (holder instanceof StoryCardViewHolder) {
                    ((StoryCardViewHolder) holder).onViewRecycled();
                }
            }
        });

        loadingLayout = rootView.findViewById(R.id.layout_story_loading);
        loadingView = rootView.findViewById(R.id.clv_loading_view);
        this.rootView = rootView.findViewById(R.id.rel_root);
        emptyView = rootView.findViewById(R.id.layout_story_empty);
        // Registered here and unregistered in onDestroy; the check keeps a second initViews from
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Keeps the largest extraText seen under the preference key, compared with String.compareTo.
     * For example, stored "B1" and item "B2" store "B2", while item "A9" leaves "B1". Null items
     * and empty text change nothing.
     */
    public void saveLastStoryDate(StoryAdapterItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.extraText)) {
                String storedDate = PrefStore.getInstance().getString("M_T_L_S_L_S_D", "");
                if (TextUtils.isEmpty(storedDate) || storedDate.compareTo(item.extraText) < 0) {
                    PrefStore.getInstance().putStringValue("M_T_L_S_L_S_D", item.extraText);
                }
            }
        }
    }

    /**
     * item is read before the switch and may be null. The holder declared in the first case stays
     * in scope for the later cases, which assign it before use.
     */
    @Override
    public void onItemClick(View itemView, final int position) {
        StoryAdapterItem item = storyAdapter.getItem(position);
        switch (itemView.getId()) {
            case R.id.layout_video_player:
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                if (holder instanceof StoryCardViewHolder) {
                    // The loading indicator stays up until the holder's callback runs. The
                    // callback dismisses it through runOnUiThread and skips that when the fragment
                    // has no activity.
                    showLoading("");
                    ((StoryCardViewHolder) holder).requestStoryOpen(new StoryCardViewHolder.ResultCallback() {
                        private void dismissLoadingView() {
                            dismissLoading();
                        }

                        @Override
                        public void onResult(boolean success) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> dismissLoadingView());
                            }
                            if (!success) {
                                String msg = "资源加载失败，请稍后重试";
                                ToastUtils.showTopTip(msg, ToastUtils.TipType.TYPE_ORANGE);
                            } else {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                                if (holder instanceof StoryCardViewHolder) {
                                    ((StoryCardViewHolder) holder).setUserVisible(false);
                                }
                            }
                        }
                    });
                }
                if (item != null) {

                    // Only pinned items update the saved story text.
                    if (item.pinned) {
                        saveLastStoryDate(item);
                    }
                    // viewType 1 and 3 report different counters; other types report none.
                    switch (item.viewType) {
                        case 1:
                            ReportFacade.addItem(84112);
                            break;
                        case 3:
                            ReportFacade.addItem(84113);
                            break;
                    }
                }
                break;
            case R.id.layout_story_title:
                if (item != null) {
                    // Opens the detail screen with the item's image count and month key, then
                    // marks the card not user-visible at once, without waiting for any result.
                    StoryDetailActivity.start(itemView.getContext(), item.imageCount, item.monthKey);
                    if (item.pinned) {
                        saveLastStoryDate(item);
                    }
                    switch (item.viewType) {
                        case 1:
                            ReportFacade.addItem(84114);
                            break;
                        case 3:
                            ReportFacade.addItem(84115);
                            break;
                    }

                    holder = recyclerView.findViewHolderForLayoutPosition(position);
                    if (holder instanceof StoryCardViewHolder) {
                        ((StoryCardViewHolder) holder).setUserVisible(false);
                    }
                }
                break;
            case R.id.layout_story_share_common:
                holder = recyclerView.findViewHolderForLayoutPosition(position);
                if (holder instanceof StoryCardViewHolder) {
                    showLoading("");
                    ((StoryCardViewHolder) holder).requestPlay(new StoryCardViewHolder.ResultCallback() {
                        private void dismissLoadingView() {
                            dismissLoading();
                        }

                        @Override
                        public void onResult(boolean success) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> dismissLoadingView());
                            }
                            if (!success) {
                                String msg = "资源加载失败，请稍后重试";
                                ToastUtils.showTopTip(msg, ToastUtils.TipType.TYPE_ORANGE);
                            } else {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                                if (holder instanceof StoryCardViewHolder) {
                                    ((StoryCardViewHolder) holder).setUserVisible(false);
                                }
                            }
                        }
                    });
                }
                if (item != null) {
                    if (item.pinned) {
                        saveLastStoryDate(item);
                    }
                }
                ReportFacade.addItem(84116);
                ReportFacade.addItem(84118);
                break;
            default:

                break;
        }
    }

    @Override
    public void onTaskPrepare(String tag) {

    }

    @Override
    public void onTaskFinished(String tag) {
        // 载入结束后上报列表是否为空
        if (isViewAlive() && isPendingLoad()) {
            // Counts are reported only while the view exists and isPendingLoad holds.
            if (storyAdapter.getItemCount() > 0) {
                ReportFacade.addItem(84110);
            } else {
                ReportFacade.addItem(84111);
            }
        }
    }

    @Override
    public void onTaskRunning(String tag) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent event) {
        // Events that arrive after the view is gone are dropped, because refreshEmptyState changes
        // views.
        if (event == null || !isViewAlive()) {
            return;
        }
        switch (event.eventId) {
            case 1:
                refreshEmptyState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility pass runs first, then the empty or spinner state is recomputed from the
        // current StoryManager state.
        reportVisibleExposure();
        refreshEmptyState();
    }

    /**
     * Returns early before initViews has built the adapter. Reports whether the list has items,
     * turns on the adapter's edit mode and marks each card from the first to the last visible
     * position, inclusive, as user-visible; for visible positions 2 to 4 that is three holders
     * checked.
     */
    private void reportVisibleExposure() {
        if (storyAdapter == null) {
            return;
        }
        if (!initComplete) {
            refreshEmptyState();
        }
        if (storyAdapter.getItemCount() > 0) {
            ReportFacade.addItem(84110);
        } else {
            ReportFacade.addItem(84111);
        }
        if (storyAdapter != null) {
            storyAdapter.setEditMode(true);
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int endPos = layoutManager.findLastVisibleItemPosition();
            for (int i = firstPos; i <= endPos; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof StoryCardViewHolder) {
                    ((StoryCardViewHolder) holder).setUserVisible(true);
                }
            }
        }
    }

    @Override
    public void resetPendingLoad() {
        super.resetPendingLoad();
        if (storyAdapter != null && contentLoaded) {
            saveLastStoryDate(storyAdapter.getLatestItem());
        }
        if (storyAdapter != null) {
            storyAdapter.setEditMode(false);
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int endPos = layoutManager.findLastVisibleItemPosition();
            for (int i = firstPos; i <= endPos; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof StoryCardViewHolder) {
                    ((StoryCardViewHolder) holder).setUserVisible(false);
                }
            }
        }
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        ReportFacade.addItem(84109);
        if (getHostActivity() != null) {
            getHostActivity().onTextResult(getString(R.string.str_bottom_bar_story), 1);
        }
        String log = "mIsInitComplete:" + initComplete;
        reportVisibleExposure();
    }

    /**
     * Hides with INVISIBLE, so the loading layout keeps its space, while the empty view below is
     * hidden with GONE.
     */
    private void showLoading(boolean aimShow) {
        if (aimShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.hide();
        }
    }

    private void setEmptyVisible(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


}
