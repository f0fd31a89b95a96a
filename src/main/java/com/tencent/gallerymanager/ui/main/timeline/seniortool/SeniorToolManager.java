/*
 * Builds and drives a horizontal strip of tool cards: it fills a RecyclerView with a fixed set of
 * tools plus time-limited activity tools whose configuration is read from preferences, and keeps
 * them in step with events delivered over EventBus on the main thread. The constructor registers
 * with EventBus, then wires the RecyclerView and adapter, then loads the tools. release undoes the
 * registration, pauses the tools and cancels pending work. Exposure analytics come from a delayed
 * runnable and from each time scrolling settles, with one flag per tool type so each type is
 * reported at most once per instance. The tool, task and cloud-switch handlers update, add,
 * remove, enable or disable tools through the shared adapter.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.recommend.model.TaskEntry;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.adapter.SeniorToolAdapter;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch.CloudSwitchInfo;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch.CloudSwitchInfoSecond;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.IntObjectPair;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolEvent;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.AlbumLockSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.BestChoiceSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.CleanSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.CommonActivitySeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.PrivateSpaceSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.RecentFavorSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.ShareAlbumSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.SpringActivitySeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.TransferStationSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl.WXAlbumSeniorTool;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns the adapter and layout manager it creates. Callers must call release when done, so the
 * EventBus subscription and the delayed runnable stop referring to this instance.
 */
public class SeniorToolManager {
    private Activity activity;
    private BaseFragmentActivity baseActivity;
    private Handler handler;
    /**
     * Passed only to RecentFavorSeniorTool; this class never calls it itself.
     */
    private TextFilter keyFilter;
    private RecyclerView recyclerView;
    /**
     * These three values are set in the constructor before setupRecyclerView reads them for the
     * edge decoration, so that order matters.
     */
    private int itemSpacing;
    private int startPadding;
    private int endPadding;
    private SeniorToolAdapter adapter;
    private NCLinearLayoutManager layoutManager;
    /**
     * The initial post, the add-tool event and release all use this same instance, so
     * removeCallbacks can cancel a pending run before it is rescheduled.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            reportVisibleTools(layoutManager);
        }
    };
    /**
     * One-shot flags, one per tool type handled in reportVisibleTools. They are never reset here,
     * so each exposure item is sent at most once per manager, even if the tool scrolls away and
     * back.
     */
    private boolean reported10000;
    private boolean reported10005;
    private boolean reported10006;
    private boolean reported10007;
    private boolean reported10001;
    private boolean reported10003;
    private boolean reported10004;
    /**
     * Guards the single scroll analytics item sent the first time scrolling settles.
     */
    private boolean scrollReported;

    /**
     * The activity must also be a BaseFragmentActivity, because loadTools casts it for
     * CleanSeniorTool. A null recyclerView leaves the adapter null, so the tools are built but
     * never shown and most event handling does nothing.
     */
    public SeniorToolManager(Activity activity, BaseFragmentActivity baseActivity, Handler handler, RecyclerView recyclerView, TextFilter keyFilter) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.baseActivity = baseActivity;
        this.handler = handler;
        this.keyFilter = keyFilter;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);


        // itemSpacing still holds its default 0 here, so this always runs. -(67.5 - 51) gives a
        // negative spacing of -16.5 dp, converted to pixels.
        if (itemSpacing == 0) {
            itemSpacing = GalleryActionUtils.dpToPxNoActivity(-(67.5f - 51f));
        }

        // 67.5 - 57 is 10.5 dp, used for both the leading and the trailing edge padding.
        this.endPadding = GalleryActionUtils.dpToPxNoActivity(67.5f - 57f);
        this.startPadding = this.endPadding;


        // The guard stops a second registration of the same instance, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 设置 RecyclerView
        setupRecyclerView();

        // 加载数据
        loadTools();
    }

    /**
     * 将目标类型映射到工具 ID，失败返回 -1。
     */
    public int mapEventTypeToToolId(int eventTypeInt) {
        // Only three model ids map to tools. For example, 4000 yields tool 10001, while any other
        // value such as 2000 yields -1, which onEvent(TaskEntry) treats as a signal to disable all
        // tools.
        int id;
        switch (eventTypeInt) {
            case 5000:
                id = 10010;
                break;
            case 1000:
                id = 10000;
                break;
            case 4000:
                id = 10001;
                break;
            default:
                id = -1;
        }
        return id;
    }

    /**
     * Text predicate handed to the recent-favorites tool.
     */
    public interface TextFilter {
        boolean matches(String text);
    }


    /**
     * Appends the spring activity tool before the common activity tool, each only when its
     * preference-backed config is active right now, and sends one analytics item for each tool
     * added.
     */
    private void addActivityTools(List<BaseSeniorTool> baseSeniorTools) {
        CloudSwitchInfoSecond springActivityConfig = getSpringActivityConfig();
        if (springActivityConfig != null) {
            baseSeniorTools.add(new SpringActivitySeniorTool(activity, springActivityConfig));
            ReportFacade.addItem(85096);

        }

        CloudSwitchInfo commonActivityConfig = getCommonActivityConfig();
        if (commonActivityConfig != null) {
            baseSeniorTools.add(new CommonActivitySeniorTool(activity, commonActivityConfig));
            ReportFacade.addItem(84981);

        }
    }

    /**
     * Parses the string stored under cloud_common_activity into a CloudSwitchInfo and returns it
     * only while it is switched on and the current time lies within startTime to endTime, both
     * ends included. An empty preference or a closed window yields null. For example, with start
     * 1000 and end 2000, a current time of 2000 returns the config and 2001 returns null.
     */
    private CloudSwitchInfo getCommonActivityConfig() {
        String cloudCommonActivity = PrefStore.getInstance().getString("cloud_common_activity", "");
        if (!TextUtils.isEmpty(cloudCommonActivity)) {
            CloudSwitchInfo info = new CloudSwitchInfo(cloudCommonActivity);
            long currentTime = System.currentTimeMillis();
            String timeInfo = "currentTime=" + currentTime + " startTime=" + info.startTime + " endTime" + info.endTime;
            if (info.isSwitch && info.startTime <= currentTime && info.endTime >= currentTime) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same window rule as getCommonActivityConfig, but for the key cloud_common2_activity and the
     * CloudSwitchInfoSecond type, which backs the spring activity tool.
     */
    private CloudSwitchInfoSecond getSpringActivityConfig() {
        String cloudCommonActivity = PrefStore.getInstance().getString("cloud_common2_activity", "");
        if (!TextUtils.isEmpty(cloudCommonActivity)) {
            CloudSwitchInfoSecond info = new CloudSwitchInfoSecond(cloudCommonActivity);
            long currentTime = System.currentTimeMillis();
            String timeInfo = "currentTime=" + currentTime + " startTime=" + info.startTime + " endTime" + info.endTime;
            if (info.isSwitch && info.startTime <= currentTime && info.endTime >= currentTime) {
                return info;
            }
        }
        return null;
    }

    /**
     * Walks the positions the layout manager currently reports as visible and takes the tool
     * stored as each view's tag. It records an exposure for that tool's type only if the view
     * passes isViewShownEnough. Types not listed in the switch, including the activity tools,
     * produce no exposure item here.
     */
    private void reportVisibleTools(NCLinearLayoutManager layoutManager) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        for (int i = firstVisibleItem; i <= lastVisibleItem; ++i) {

            View itemView = layoutManager.findViewByPosition(i);

            // Edge items that are clipped too much are skipped for now; they can still be reported
            // on a later idle state once they are mostly on screen.
            if (itemView != null && isViewShownEnough(itemView)) {
                // 每种工具只上报一次曝光

                if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof BaseSeniorTool) {
                    BaseSeniorTool baseSeniorTool = (BaseSeniorTool) itemView.getTag();
                    if (baseSeniorTool != null) {
                        String toolInfo = " baseSeniorTool=" + baseSeniorTool.getTitle();
                        // Each case checks and sets its own flag, so an item already reported is
                        // ignored on later calls.
                        switch (baseSeniorTool.getType()) {
                            case 10000:
                                if (!reported10000) {
                                    ReportFacade.addItem(83986);
                                    reported10000 = true;
                                }
                                break;
                            case 10001:
                                if (!reported10001) {
                                    ReportFacade.addItem(83968);
                                    reported10001 = true;
                                }
                                break;
                            case 10003:
                                if (!reported10003) {
                                    ReportFacade.addItem(83919);
                                    reported10003 = true;
                                }
                                break;
                            case 10004:
                                if (!reported10004) {
                                    ReportFacade.addItem(83987);
                                    reported10004 = true;
                                }
                                break;
                            case 10005:
                                if (!reported10005) {
                                    ReportFacade.addItem(83921);
                                    reported10005 = true;
                                }
                                break;
                            case 10006:
                                if (!reported10006) {
                                    ReportFacade.addItem(83923);
                                    reported10006 = true;
                                }
                                break;
                            case 10007:
                                if (!reported10007) {
                                    ReportFacade.addItem(83988);
                                    reported10007 = true;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the tool list in display order: eight fixed tools first, then any active activity
     * tools at the end. When setupRecyclerView created no adapter, the list is dropped.
     */
    private void loadTools() {
        List<BaseSeniorTool> tools = new ArrayList<>();
        // The explicit cast throws ClassCastException if the activity passed in is not a
        // BaseFragmentActivity.
        tools.add(new CleanSeniorTool((BaseFragmentActivity) activity, handler));// 一键清理
        tools.add(new PrivateSpaceSeniorTool(baseActivity));// 隐私空间
        tools.add(new BestChoiceSeniorTool(activity, handler));// 最佳选择
        tools.add(new RecentFavorSeniorTool(activity, handler, keyFilter));// 最近收藏
        tools.add(new WXAlbumSeniorTool(activity));// WeChatAlbum
        tools.add(new TransferStationSeniorTool(activity));// 中转站
        tools.add(new AlbumLockSeniorTool(activity));// 相册锁
        tools.add(new ShareAlbumSeniorTool(activity));// 共享相册
        addActivityTools(tools);
        if (adapter != null) {
            adapter.setTools(tools);
        }
    }

    /**
     * Creates the horizontal layout manager every time, but creates and attaches the adapter only
     * when a RecyclerView was given. Otherwise the adapter stays null.
     */
    private void setupRecyclerView() {
        layoutManager = new NCLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        layoutManager.setModuleName("senior_tool");
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(itemSpacing, itemSpacing, startPadding, endPadding));
            // With nested scrolling off, this list does not dispatch its scrolls to a
            // nested-scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            adapter = new SeniorToolAdapter(activity);
            adapter.setListener(clickListener);
            // Returning false consumes nothing, so RecyclerView's default fling handling still
            // runs.
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    return false;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // 检查新的滚动状态
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportVisibleTools(layoutManager);
                        String stateInfo = "onScrollStateChanged=" + newState;

                        // The first settle after creation also sends a single scroll item; later
                        // settles only refresh the exposures.
                        if (!scrollReported) {
                            ReportFacade.addItem(83925);
                            scrollReported = true;
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            // post defers scheduling until the view's message queue runs the task once the view is
            // attached. The extra one-second delay gives the items time to lay out before the
            // first exposure pass.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(scrollRunnable, 1000);
                }
            });
        }
    }

    private ViewClickCallback clickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int pos) {
            String posInfo = "pos=" + pos;
        }
    };

    // 检查某个 View 的可见性
    private boolean isViewShownEnough(View view) {
        // isShown also requires every ancestor to be visible, so a tool inside a hidden parent
        // never counts.
        if (view != null && view.getVisibility() == View.VISIBLE && view.isShown()) {
            Rect scrollHostRect = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is on screen.
            if (view.getGlobalVisibleRect(scrollHostRect)) {
                Rect itemRect = new Rect();
                boolean visibleHeight = view.getGlobalVisibleRect(itemRect);
                // Only width is compared, since the list scrolls horizontally. With a measured
                // width of 200 px, 141 visible px passes and 140 fails, because the test is
                // strictly greater than 140.
                boolean visibleWidth = itemRect.width() > view.getMeasuredWidth() * 0.7f;
                if (visibleHeight && visibleWidth) {
                    // 至少 70% 的部分还可见
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return boolean 不可见或可见高度不足 10% 时为 true
     */
    public boolean isRecyclerViewMostlyHidden() {
        // Returns false when there is no RecyclerView. With a measured height of 300 px the cutoff
        // is 30 px: 29 visible px counts as hidden and 30 does not. A list with no visible part at
        // all counts as hidden whatever its height.
        if (recyclerView != null) {
            Rect scrollHostRect = new Rect();
            boolean isVisibleHeight = recyclerView.getGlobalVisibleRect(scrollHostRect);
            boolean showEnoughHeight = scrollHostRect.height() < recyclerView.getMeasuredHeight() * 0.1f;
            if (!isVisibleHeight || showEnoughHeight) {
                // 可见高度不足 10%
                return true;
            }
        }
        return false;
    }

    /**
     * Stricter counterpart with the cutoff at 67%. At a measured height of 300 px, 202 visible px
     * counts as shown and 201 does not, so heights between the two cutoffs make both methods
     * return false.
     */
    public boolean isRecyclerViewMostlyShown() {
        if (recyclerView != null) {
            Rect scrollHostRect = new Rect();
            boolean isVisibleHeight = recyclerView.getGlobalVisibleRect(scrollHostRect);
            boolean showEnoughHeight = scrollHostRect.height() > recyclerView.getMeasuredHeight() * 0.67f;
            if (isVisibleHeight && showEnoughHeight) {
                // 超过 67% 的高度可见
                return true;
            }
        }
        return false;
    }

    /**
     * Delivered on the main thread, where RecyclerView adapter notifications must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToolEvent event) {
        if (event != null) {
            // kind 0 refreshes one tool, 1 removes it and 2 adds it; any other kind is ignored.
            if (event.kind == 0) {
                if (adapter != null) {
                    int position = adapter.findPositionById(event.tool.getType());
                    // When the tool's type is not found in the adapter, a full refresh is used so
                    // the change is still drawn.
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (event.kind == 1) {
                if (adapter != null) {
                    adapter.removeTool(event.tool);
                }
            } else if (event.kind == 2) {
                if (adapter != null) {
                    adapter.addTool(event.tool);
                    if (recyclerView != null) {
                        // Cancelling the pending run first means several adds in quick succession
                        // lead to a single exposure pass, one second after the last add.
                        handler.removeCallbacks(scrollRunnable);
                        handler.postDelayed(scrollRunnable, 1000);
                    }
                }
            }
        }
    }

    /**
     * Stops EventBus delivery, pauses the tools through the adapter and cancels the pending
     * exposure run. It does not detach the adapter or clear the exposure flags.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adapter != null) {
            adapter.pauseTools();
        }
        handler.removeCallbacks(scrollRunnable);
    }

    /**
     * Resumes the tools, then adds each activity tool only when the adapter has no tool with its
     * id (10009 is checked for spring, 10011 for common) and its stored config is active now. It
     * does not register with EventBus again.
     */
    public void refreshActivityTools() {
        if (adapter != null) {
            adapter.resumeTools();
            BaseSeniorTool springActivitySeniorTool = adapter.findToolById(10009);
            if (springActivitySeniorTool == null) {
                CloudSwitchInfoSecond springActivityConfig = getSpringActivityConfig();
                if (springActivityConfig != null) {
                    springActivitySeniorTool = new SpringActivitySeniorTool(activity, springActivityConfig);
                    adapter.addTool(springActivitySeniorTool);

                    ReportFacade.addItem(85096);
                }
            }
            BaseSeniorTool commonActivitySeniorTool = adapter.findToolById(10011);
            if (commonActivitySeniorTool == null) {
                CloudSwitchInfo commonActivityConfig = getCommonActivityConfig();
                if (commonActivityConfig != null) {
                    commonActivitySeniorTool = new CommonActivitySeniorTool(activity, commonActivityConfig);
                    adapter.addTool(commonActivitySeniorTool);

                    ReportFacade.addItem(84981);
                }
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden strip takes no layout space.
     */
    public void setVisibleState(boolean visibility) {
        if (recyclerView != null) {
            recyclerView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskEntry taskEntry) {
        // Events without a task or style are ignored. This handler uses the adapter without a null
        // check, so it relies on a RecyclerView having been given to the constructor.
        if (taskEntry.task != null && taskEntry.task.style != null) {

            int toolId = mapEventTypeToToolId(taskEntry.task.modelId);
            // An unmapped model id clears every enabled flag; postUpdate is called only for tools
            // whose state actually changed.
            if (toolId == -1) {
                // 取消所有工具的启用状态并刷新
                BaseSeniorTool baseSeniorTool;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    baseSeniorTool = adapter.getTool(i);
                    if (baseSeniorTool != null) {
                        if (baseSeniorTool.isEnabled()) {
                            baseSeniorTool.setEnabled(false);
                            baseSeniorTool.postUpdate();
                        }
                    }
                }
                return;
            }

            // 获取对应工具并刷新信息
            BaseSeniorTool baseSeniorTool = adapter.findToolById(toolId);
            if (baseSeniorTool == null) {
                return;
            }
            // taskId 100 makes the matched tool the only enabled one. For example, modelId 1000
            // enables tool 10000 and disables any other enabled tool. taskId 200 just disables it,
            // and any other taskId leaves the flag as it is.
            if (taskEntry.taskId == 100) {
                baseSeniorTool.setEnabled(true);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BaseSeniorTool seniorTool = adapter.getTool(i);
                    if (seniorTool != null && seniorTool != baseSeniorTool) {
                        if (seniorTool.isEnabled()) {
                            seniorTool.setEnabled(false);
                            seniorTool.postUpdate();
                        }
                    }
                }
            } else if (taskEntry.taskId == 200) {
                baseSeniorTool.setEnabled(false);
            }


            // Posted even when the flag did not change, so the matched tool always gets an update.
            baseSeniorTool.postUpdate();

            return;


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntObjectPair intObjectPair) {
        if (intObjectPair != null) {
            // code 100 carries a spring config and code 200 a common config; a payload of another
            // type, or null, fails the instanceof test and is ignored.
            switch (intObjectPair.code) {
                case 100: // 春季活动工具
                    if (intObjectPair.payload != null && intObjectPair.payload instanceof CloudSwitchInfoSecond) {
                        CloudSwitchInfoSecond springActivityConfig = (CloudSwitchInfoSecond) intObjectPair.payload;
                        // When the switch is on, a tool is added only if the window is open now,
                        // so a config that is switched on but outside its window changes nothing.
                        // When the switch is off, the existing tool with id 10009, if any, is
                        // asked to remove itself.
                        if (springActivityConfig.isSwitch) {
                            if (adapter != null) {
                                long currentTime = System.currentTimeMillis();
                                String timeInfo = "currentTime=" + currentTime + " startTime=" + springActivityConfig.startTime + " endTime" + springActivityConfig.endTime;
                                if (springActivityConfig.isSwitch && springActivityConfig.startTime <= currentTime && springActivityConfig.endTime >= currentTime) {
                                    SpringActivitySeniorTool commonActivitySeniorTool = new SpringActivitySeniorTool(activity, springActivityConfig);
                                    adapter.addTool(commonActivitySeniorTool);
                                }
                            }
                        }  else {
                            if (adapter != null) {
                                BaseSeniorTool tool = adapter.findToolById(10009);
                                if (tool != null) {
                                    tool.postRemove();
                                }
                            }
                        }
                    }
                    break;
                case 200: // 通用活动工具
                    if (intObjectPair.payload != null && intObjectPair.payload instanceof CloudSwitchInfo) {
                        CloudSwitchInfo commonActivityConfig = (CloudSwitchInfo) intObjectPair.payload;
                        // Mirrors the spring branch for the common activity tool, looking up id
                        // 10011 when the switch is off.
                        if (commonActivityConfig.isSwitch) {
                            if (adapter != null) {
                                long currentTime = System.currentTimeMillis();
                                String timeInfo = "currentTime=" + currentTime + " startTime=" + commonActivityConfig.startTime + " endTime" + commonActivityConfig.endTime;
                                if (commonActivityConfig.isSwitch && commonActivityConfig.startTime <= currentTime && commonActivityConfig.endTime >= currentTime) {
                                    CommonActivitySeniorTool commonActivitySeniorTool = new CommonActivitySeniorTool(activity, commonActivityConfig);
                                    adapter.addTool(commonActivitySeniorTool);
                                }
                            }
                        } else {
                            if (adapter != null) {
                                BaseSeniorTool tool = adapter.findToolById(10011);
                                if (tool != null) {
                                    tool.postRemove();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
}
