/*
 * Drives an activity's crystal-task panel: it looks up the views, fills a RecyclerView through
 * TaskAdapter from a TaskPage, and animates both the list height and a sync layout. bindData
 * filters tasks, opens or closes the sync layout and limits the list to three rows until the user
 * expands it. onItemClick passes the chosen task to the listener, and kind 1 tasks also go to
 * RewardActionDispatcher. Tapping sync starts GoldManager's sync and queues handler messages that
 * report the sync state to the listener. Lifecycle events pause and resume the adapter's
 * countdowns and release the activity on destroy.
 */
package com.tencent.goldsystem.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.GoldManager;
import app.ads.GoldUtils;
import app.gold.model.TaskInfo;
import app.gold.model.TaskPage;
import app.gold.task.RewardActionDispatcher;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;
import com.tencent.goldsystem.baopi.adapter.TaskAdapter;
import com.tencent.goldsystem.baopi.decoration.ListDividerDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CrystalTaskPresenter implements ViewClickCallback, LifecycleObserver {
    private BaseFragmentTintBarActivity activity;
    private View syncGoldLayout;
    private TextView syncGoldView;
    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    private TextView remainTimeView;
    private TextView obtainView;
    private TextView arrowView;
    private FrameLayout moreTaskLayout;
    /**
     * Visible task count from the last bindData; the expanded list height is this count times the
     * item height.
     */
    private int taskCount;

    /**
     * True while the list is at full height; toggleTaskList flips it, and bindData caps the rows
     * only while it is false.
     */
    private boolean expanded;
    /**
     * List height captured on the first toggle and reused as the collapse target; -1 means it has
     * not been measured yet.
     */
    private int collapsedHeight = -1;
    private PresenterHandler handler;
    private LottieAnimationView lottieView;
    /**
     * Tracks whether the sync layout is open, so toggleSyncLayout ignores requests for the state
     * it is already in.
     */
    private boolean rewardShown = false;
    private PresenterListener listener;

    public CrystalTaskPresenter(BaseFragmentTintBarActivity activity, PresenterListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The handler holds this presenter weakly, so pending sync messages do not keep it alive.
        handler = new PresenterHandler(this);
        initViews();
    }

    /**
     * Animates the sync layout height between 0 and 66dp on the UI thread over 1000 ms, or
     * instantly when needAnimator is false. Liveness is checked again inside the runnable because
     * the activity may be released before the runnable runs.
     */
    private void toggleSyncLayout(final boolean show, final boolean needAnimator) {
        if (activity != null && activity.isActivityAlive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || !activity.isActivityAlive()) {
                        return;
                    }
                    // Repeated bindData calls with the same state therefore do not restart the
                    // animation.
                    if (show == rewardShown) {
                        return;
                    }

                    final int h = GalleryActionUtils.dpToPxNoActivity(66f);
                    if (show) {
                        ValueAnimator animator = ValueAnimator.ofInt(0, h);
                        animator.setDuration(needAnimator ? 1000 : 0);
                        animator.addUpdateListener(animation -> expandUpdate(animation));

                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Once the layout is fully open, the Lottie view plays its current
                                // animation. On the first repeat it switches to the looping file
                                // and removes its listeners, so the switch happens only once.
                                lottieView.playAnimation();
                                // switch to the looping animation after the first pass
                                lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                        super.onAnimationRepeat(animation);
                                        lottieView.setAnimation("lottie_gold_loop.json");
                                        lottieView.removeAllAnimatorListeners();
                                        lottieView.playAnimation();
                                    }
                                });
                            }
                        });
                        animator.start();
                        // Set right after start rather than when the animation ends, so a call
                        // arriving mid-animation already sees the new state.
                        rewardShown = true;
                    } else {
                        ValueAnimator animator = ValueAnimator.ofInt(h, 0);
                        animator.setDuration(needAnimator ? 1000 : 0);
                        animator.addUpdateListener(animation -> collapseUpdate(animation));
                        animator.start();
                        rewardShown = false;
                    }
                }

                // Both update helpers apply the animated value as the layout height; the direction
                // comes only from the animator's start and end values.
                private void expandUpdate(ValueAnimator animation) {
                    int h = (int) animation.getAnimatedValue();
                    setSyncLayoutHeight(h);
                }

                private void collapseUpdate(ValueAnimator animation) {
                    int h = (int) animation.getAnimatedValue();
                    setSyncLayoutHeight(h);
                }
            });
        }
    }

    private void initViews() {
        // Created before the views are wired; it receives clicks on kind 1 tasks from onItemClick.
        taskPresenter = new RewardActionDispatcher(activity);
        ((TextView) activity.findViewById(R.id.tv_gold_task_title)).setTypeface(Typeface.DEFAULT_BOLD);

        syncGoldLayout = activity.findViewById(R.id.sync_gold_layout);
        syncGoldView = (TextView) activity.findViewById(R.id.sync_gold_tv);
        recyclerView = (RecyclerView) activity.findViewById(R.id.task_recycler_view);
        remainTimeView = (TextView) activity.findViewById(R.id.remain_time_tv);
        obtainView = (TextView) activity.findViewById(R.id.tv_crystal_obtain_main);
        arrowView = (TextView) activity.findViewById(R.id.arrow_tv);
        moreTaskLayout = (FrameLayout) activity.findViewById(R.id.ff_more_task);
        lottieView = (LottieAnimationView) activity.findViewById(R.id.lottie_gold);

        moreTaskLayout.setOnClickListener(v -> onMoreClick(v));

        syncGoldView.setOnClickListener(v -> onSyncClick(v));

        adapter = new TaskAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(
                new ListDividerDecoration(0.5f, R.color.standard_line_bg, GalleryActionUtils.dpToPxNoActivity(75f), GalleryActionUtils.dpToPxNoActivity(10f)));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        expanded = false;
    }

    private void onMoreClick(View v) {
        toggleTaskList();
    }

    private void onSyncClick(View v) {
        requestSync();
    }

    /**
     * Applies the animated value as the list height; the cast requires the list to sit in a
     * LinearLayout.
     */
    private void onExpandUpdate(ValueAnimator animation) {
        int h = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (lp != null) {
            lp.height = h;
            recyclerView.requestLayout();
        }
    }

    /**
     * Countdowns stop and the activity reference is released; toggleSyncLayout checks for this and
     * does nothing afterwards.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestory() {
        if (adapter != null) {
            adapter.pauseCountdowns();
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Countdowns restart on every resume, matching the pause done on destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        if (adapter != null) {
            adapter.resumeCountdowns();
        }
    }

    /**
     * Identical to onExpandUpdate; only the animator's range differs.
     */
    private void onCollapseUpdate(ValueAnimator animation) {
        int h = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (lp != null) {
            lp.height = h;
            recyclerView.requestLayout();
        }
    }

    /**
     * Called when GoldManager finishes. removeMessages cancels the in-progress message 2 if its
     * 200 ms delay has not yet passed, and message 3 then reports the sync as ended. For a sync
     * that finishes in 100 ms, the listener sees only onSyncStateChanged(false). Code -2 also
     * closes the sync layout with animation.
     */
    private void onSyncCallback(int code, int from, int to) {
        handler.removeMessages(2);
        Message msg = handler.obtainMessage(3);
        handler.sendMessage(msg);
        if (-2 == code) {
            toggleSyncLayout(false, true);
        }
    }

    private void setSyncLayoutHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) syncGoldLayout.getLayoutParams();
        if (null != lp) {
            lp.height = height;
            syncGoldLayout.requestLayout();
        }
    }

    /**
     * Lets the owner release the activity outside the lifecycle callbacks; toggleSyncLayout then
     * does nothing.
     */
    public void clearActivity() {
        if (null != activity) {
            activity = null;
        }
    }

    /**
     * The collapsed height is read from the laid-out view on the first call only. The expanded
     * height is the item height times taskCount, so 5 tasks at 72px animate from the collapsed
     * height to 360px over 300 ms.
     */
    private void toggleTaskList() {
        if (collapsedHeight == -1) {
            collapsedHeight = recyclerView.getHeight();
        }
        if (!expanded) {
            ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.crystal_task_item_height) * taskCount);
            animator.addUpdateListener(animation -> onExpandUpdate(animation));
            // Flipped before the animation ends, so a second tap within 300 ms starts the reverse
            // animation from the full target height, not from the current height.
            expanded = true;
            arrowView.setText(R.string.jifen_task_less_arrow);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.crystal_task_less_arrow, 0);
            moreTaskLayout.setVisibility(View.VISIBLE);
            animator.setDuration(300);
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.crystal_task_item_height) * taskCount, collapsedHeight);
            animator.addUpdateListener(animation -> onCollapseUpdate(animation));
            expanded = false;
            arrowView.setText(R.string.jifen_task_more_arrow);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.crystal_task_more_arrow, 0);
            moreTaskLayout.setVisibility(View.VISIBLE);
            animator.setDuration(300);
            animator.start();
        }

        // Sets the main activity's static rewarded flag on every toggle, in either direction.
        GoldSystemMainActivity.rewarded = true;
    }

    public void bindData(TaskPage taskPage) {
        // A null page or item list returns at once; an empty list also leaves every view
        // untouched, because all the work below is inside the size check.
        if (taskPage == null || taskPage.getItems() == null) {
            return;
        }
        ArrayList<TaskInfo> filteredList = new ArrayList<>(taskPage.getItems().size());
        int filteredCount = 0;
        if (taskPage.getItems().size() > 0) {
            // hasCron is 1 when getPageSize is positive; that value opens the sync layout and is
            // formatted into the obtain text.
            int hasCron = taskPage.getPageSize() > 0 ? 1 : 0;
            for (TaskInfo ti : taskPage.getItems()) {
                // Only tasks that GoldUtils reports as visible are kept; among them, those with a
                // zero score are counted, and that count is reported.
                if (GoldUtils.isTaskVisible(ti.getTaskId())) {
                    if (ti.getScore() == 0) {
                        filteredCount++;
                    }
                    filteredList.add(ti);
                }
            }

            ReportFacade.addParamValues(83165, String.valueOf(filteredCount));

            filteredList.trimToSize();

            if (hasCron != 0) {
                toggleSyncLayout(true, true);
                obtainView.setText(Html.fromHtml(String.format(GalleryActionUtils.getStringRes(R.string.jifen_sync_all_gold), taskPage.getPageSize())));
                remainTimeView.setText(R.string.jifen_taks_remain_time_new);
            } else {
                toggleSyncLayout(false, true);
            }

            // taskCount keeps the full count for expanding, while visibleCount is capped for the
            // collapsed height, so 5 visible tasks give a 3-row list until expanded.
            int visibleCount = filteredList.size();
            taskCount = visibleCount;
            // collapsed list shows at most three tasks
            if (visibleCount > 3 && !expanded) {
                moreTaskLayout.setVisibility(View.VISIBLE);
                arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.crystal_task_more_arrow, 0);
                visibleCount = 3;
            }

            // While expanded, no cap applies and the list is sized for all taskCount rows.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.crystal_task_item_height) * visibleCount;

            adapter.setTasks(filteredList);
            adapter.notifyDataSetChanged();

            // The listener is notified only after the adapter holds the new list.
            if (listener != null) {
                listener.onListUpdated();
            }
        }

    }

    /**
     * Created in initViews and used by onItemClick for tasks of kind 1.
     */
    private RewardActionDispatcher taskPresenter;

    /**
     * Out-of-range positions are ignored and logged-out users get the login prompt instead. The
     * listener hears about a selection before the dispatcher acts on it.
     */
    @Override
    public void onItemClick(View view, int pos) {
        if (GalleryActionUtils.isValidIndex(pos, adapter.getTasks())) {
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                TaskInfo ti = adapter.getTask(pos);
                if (listener != null) {
                    listener.onItemSelected(ti);
                }
                if (ti.getKind() == 1) {
                    taskPresenter.handleAction(ti);
                }
            } else {
                LoginPrompt.fromActivity(activity).show();
            }
        }
    }

    /**
     * Message 2 is delayed by 200 ms so that a sync finishing sooner is never announced as in
     * progress; onSyncCallback cancels it.
     */
    private void requestSync() {
        Message msg = handler.obtainMessage(2);
        handler.sendMessageDelayed(msg, 200);
        GoldManager.getInstance().syncTaskWithCallback(1, (code, from, to) -> onSyncCallback(code, from, to));
    }

    /**
     * onSyncStateChanged(true) arrives only when a sync takes longer than 200 ms; false follows
     * every completed sync.
     */
    public interface PresenterListener {
        void onSyncStateChanged(boolean inSync);

        void onItemSelected(TaskInfo ti);

        void onListUpdated();
    }

    /**
     * Maps message codes 2 and 3 to onSyncStateChanged(true) and onSyncStateChanged(false);
     * messages that arrive after the presenter has been collected are dropped.
     */
    static class PresenterHandler extends Handler {
        WeakReference<CrystalTaskPresenter> presenterRef;

        PresenterHandler(CrystalTaskPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == msg) {
                return;
            }
            if (null == presenterRef || null == presenterRef.get()) {
                return;
            }
            switch (msg.what) {
                case 2:
                    presenterRef.get().listener.onSyncStateChanged(true);
                    break;
                case 3:
                    presenterRef.get().listener.onSyncStateChanged(false);
                    break;
            }
        }
    }

}
