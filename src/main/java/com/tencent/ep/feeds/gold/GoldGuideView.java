/*
 * A guide strip in a feed item that leads the user through a gold-reward task for an app. It
 * combines the app's download task from the shared DownloadCenter with reward progress from the
 * per-pid GoldGuideManager to pick one of four states: hidden, download, open or award. Listeners
 * are registered while the view is attached, and every callback posts updateState to the UI
 * thread. updateState computes the state, reports exposure, and sets text, visibility and
 * clickability. Show reports start only after refresh(); if the view is invisible when a state
 * changes, the report waits until the next draw. Clicks launch the app or claim the award.
 */
package com.tencent.ep.feeds.gold;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.ep.feeds.api.download.DownloadTask;
import com.tencent.ep.feeds.ui.view.widget.statictext.StaticTextView;

import epfds.AppLauncher;
import epfds.DownloadCenter;
import epfds.ExposureReporter;
import epfds.FeedItem;
import epfds.FeedReport;
import epfds.GoldTaskReporter;
import epfds.PackageChangeListener;
import epfds.PackageUtil;
import epfds.TaskProgressListener;
import epfds.TaskStateListener;
import epfds.ViewUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoldGuideView extends LinearLayout implements GoldGuideManager.OnGoldStateListener, TaskStateListener, PackageChangeListener, TaskProgressListener {

	private final String tag = "FeedGoldGuideView";

	/**
	 * Key for GoldGuideManager, FeedReport, GoldTaskReporter and ExposureReporter, so all reports
	 * and gold state are per feed pid.
	 */
	private int feedPid;
	private FeedItem feed;
	/**
	 * Null when the app type is 1 or 3, or when DownloadCenter has no task for the app. While it
	 * is null, no DownloadCenter listeners are registered and the state is always STATUS_NONE.
	 */
	private DownloadTask task;

	private StaticTextView statusText;

	private final static int STATUS_NONE = 0;
	private final static int STATUS_DOWNLOAD = 1;
	private final static int STATUS_OPEN = 2;
	private final static int STATUS_AWARD = 3;

	/**
	 * Last applied state. updateState uses it to detect changes, and the click listeners use it to
	 * decide their action.
	 */
	private int state = STATUS_NONE;

	private class GuideState {
		private int amount;
		private boolean paused;
		private boolean completed;

		GuideState(int a, boolean p, boolean c) {
			amount = a;
			paused = p;
			completed = c;
		}
	}

	/**
	 * Starts with amount 0 and paused, so the guide stays hidden until the gold manager sends a
	 * state.
	 */
	private GuideState guideState = new GuideState(0, true, false);
	/**
	 * Set by refresh() and cleared by bindFeed. State changes are reported as shows only while
	 * this is true.
	 */
	private AtomicBoolean refreshRequested = new AtomicBoolean(false);
	/**
	 * A show report owed because the state changed while the view was invisible; dispatchDraw
	 * sends it and clears the flag.
	 */
	private AtomicBoolean refreshPending = new AtomicBoolean(false);

	public GoldGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		statusText = new StaticTextView(context);

		addView(statusText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Starts hidden and not clickable until a state says otherwise. The click listener
		// attached below only fires once a state makes the view clickable.
		setVisibility(GONE);
		setGravity(Gravity.CENTER);
		setClickable(false);
		setOnClickListener(clickListener);
	}

	public void bindFeed(FeedItem feed) {
		// Clearing both flags keeps a recycled view from sending show reports left over from its
		// previous feed.
		refreshRequested.set(false);
		refreshPending.set(false);

		feedPid = feed.pid;
		this.feed = feed;
		if (feed.appInfo.type == 1 || feed.appInfo.type == 3) {
			if (task != null) {
				// 不再接收任务回调
				DownloadCenter.getInstance().removeTaskStateListener((TaskStateListener) this);
				DownloadCenter.getInstance().removePackageChangeListener((PackageChangeListener) this);
				DownloadCenter.getInstance().removeTaskProgressListener((TaskProgressListener) this);
			}
			task = null;
		} else {
			// Registration changes only when the view goes from having a task to having none, or
			// the reverse. A task replaced by another keeps its existing listeners, and callbacks
			// then match the new package name. Adding is skipped while detached (no window token),
			// because onAttachedToWindow registers then.
			DownloadTask oldTask = task;
			task = DownloadCenter.getInstance().getTask(feed.appInfo);
			if (oldTask != null && task == null) {
				// 不再接收任务回调
				DownloadCenter.getInstance().removeTaskStateListener((TaskStateListener) this);
				DownloadCenter.getInstance().removePackageChangeListener((PackageChangeListener) this);
				DownloadCenter.getInstance().removeTaskProgressListener((TaskProgressListener) this);
			} else if (oldTask == null && task != null && getWindowToken() != null) {
				DownloadCenter.getInstance().addTaskStateListener((TaskStateListener) this);
				DownloadCenter.getInstance().addPackageChangeListener((PackageChangeListener) this);
				DownloadCenter.getInstance().addTaskProgressListener((TaskProgressListener) this);
			}
		}

		updateState(getContext(), task);
	}

	/**
	 * Besides marking the flag, reports the current state at once when a task exists. STATUS_NONE
	 * produces no report.
	 */
	public void refresh() {
		refreshRequested.set(true);

		if (task != null) {
			reportStatus(state, task.packageName);
		}
	}

	public View.OnClickListener getInstalledClickListener() {
		return installedClickListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (task != null) {
			DownloadCenter.getInstance().addTaskStateListener((TaskStateListener) this);
			DownloadCenter.getInstance().addPackageChangeListener((PackageChangeListener) this);
			DownloadCenter.getInstance().addTaskProgressListener((TaskProgressListener) this);
		}
		GoldGuideManager.getInstance(feedPid).addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (task != null) {
			DownloadCenter.getInstance().removeTaskStateListener((TaskStateListener) this);
			DownloadCenter.getInstance().removePackageChangeListener((PackageChangeListener) this);
			DownloadCenter.getInstance().removeTaskProgressListener((TaskProgressListener) this);
		}
		GoldGuideManager.getInstance(feedPid).removeListener(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// A draw means the view is on screen, so a deferred show report is sent here, once.
		if (refreshPending.get()) {
			refreshPending.set(false);

			if (task != null) {
				reportStatus(state, task.packageName);
			}
		}
	}

	@Override
	public void onTaskStateChanged(final DownloadTask task, boolean newTask) {
		// Callbacks for other packages are ignored.
		if (!TextUtils.equals(task.packageName, this.task.packageName)) {
			return;
		}

		// A task in state 0 is accepted only when it is new.
		if (task.state == 0 && !newTask) {
			Log.i(tag, "onCallback pre state but it isn't new task, ignore");
			return;
		}

		this.task = task;
		post(new Runnable() {
			@Override
			public void run() {
				updateState(getContext(), GoldGuideView.this.task);
			}
		});
	}

	@Override
	public void onPackageChanged(int act, String taskId) {
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		if (task == null || TextUtils.isEmpty(task.packageName)) {
			return;
		}
		if (!taskId.equals(task.packageName)) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				updateState(getContext(), task);
			}
		});
	}

	@Override
	public void onGoldStateChanged(int progress, boolean isPaused, boolean isComplete) {
		// Written on the caller's thread and read by the posted updateState on the UI thread.
		guideState.amount = progress;
		guideState.paused = isPaused;
		guideState.completed = isComplete;

		post(new Runnable() {
			@Override
			public void run() {
				updateState(getContext(), task);
			}
		});
	}

	private void updateState(Context context, DownloadTask task) {
		int newState = STATUS_NONE;

		// do-while(false) lets each break exit with the state chosen so far. Example with amount
		// 50, not completed, not paused: task.state 7 gives OPEN; installed with state 0 gives
		// NONE; installed with state 3 gives OPEN and reports installed; not installed gives
		// DOWNLOAD.
		do {
			if (task == null) {
				break;
			}
			if (guideState.amount <= 0) {
				break;
			}
			if (guideState.completed) {
				newState = STATUS_AWARD;
				break;
			}
			if (guideState.paused) {
				break;
			}

			boolean installed = PackageUtil.isInstalled(context, task.packageName);
			boolean isActiveTask = task.state == 7;
			if (isActiveTask || installed) {
				newState = STATUS_OPEN;

				if (!isActiveTask) {
					// 已安装：任务已开始时上报，否则不展示
					if (task.state != 0) {
						// Runs on every evaluation that reaches this branch, not only the first.
						GoldTaskReporter.get(feedPid).reportInstalled(task.packageName);
					} else {
						newState = STATUS_NONE;
					}
				}
			} else {
				newState = STATUS_DOWNLOAD;
			}

		} while (false);

		// Runs before the change check, so exposure is reported on every evaluation that ends in a
		// visible state, even an unchanged one.
		handleState(newState);

		// An unchanged state is still re-applied because the amount in the text may have changed,
		// but no show report is sent.
		if (state == newState) {
			applyState(context, newState, guideState.amount);
			return;
		}

		state = newState;
		applyState(context, newState, guideState.amount);

		if (refreshRequested.get()) {
			if (ViewUtil.isVisible(this)) {
				refreshPending.set(false);
				// 只上报可见时的视图
				if (this.task != null) {
					reportStatus(state, this.task.packageName);
				}
			} else {
				refreshPending.set(true);
			}
		}

	}

	private void handleState(int state) {
		if (state == STATUS_DOWNLOAD) {
			reportExposure();
		} else if (state == STATUS_OPEN) {
			reportExposure();
		} else if (state == STATUS_AWARD) {
			reportExposure();
		}
	}

	/**
	 * Nothing is reported without a package name.
	 */
	private void reportExposure() {
		if (task == null || TextUtils.isEmpty(task.packageName)) {
			return;
		}

		ExposureReporter.getInstance().reportExposure(feedPid, task.packageName);
	}

	/**
	 * Template indexes 0, 1 and 2 belong to download, open and award. Only open and award make the
	 * strip clickable.
	 */
	private void applyState(Context context, int state, int amount) {
		System.currentTimeMillis();

		if (state == STATUS_DOWNLOAD) {
			setVisibility(VISIBLE);
			setClickable(false);
			statusText.setText(GoldGuideText.buildDownloadText(context, GoldGuideManager.getInstance(feedPid).getTextTemplate(0), amount));
		} else if (state == STATUS_OPEN) {
			setVisibility(VISIBLE);
			setClickable(true);
			statusText.setText(GoldGuideText.buildOpenText(context, GoldGuideManager.getInstance(feedPid).getTextTemplate(1), amount));
		} else if (state == STATUS_AWARD) {
			setVisibility(VISIBLE);
			setClickable(true);
			statusText.setText(GoldGuideText.buildAwardText(context, GoldGuideManager.getInstance(feedPid).getTextTemplate(2), amount));
		} else if (state == STATUS_NONE) {
			setVisibility(GONE);
			setClickable(false);
			statusText.setText(null);
		}
	}

	private void reportStatus(int state, String packageFullName) {
		// Show codes sent: 0 download, 1 open, 2 award.
		if (state == STATUS_DOWNLOAD) {
			FeedReport.get(feedPid).reportGoldGuideShow(0);
		} else if (state == STATUS_OPEN) {
			FeedReport.get(feedPid).reportGoldGuideShow(1);
		} else if (state == STATUS_AWARD) {
			FeedReport.get(feedPid).reportGoldGuideShow(2);
		}
	}

	private void reportAction(int currentState) {
		// Click codes sent: 1 open, 2 award. A click in download state reports nothing.
		if (currentState == STATUS_OPEN) {
			FeedReport.get(feedPid).reportGoldGuideClick(1);
		} else if (currentState == STATUS_AWARD) {
			FeedReport.get(feedPid).reportGoldGuideClick(2);
		}
	}

	/**
	 * Returned by getInstalledClickListener for use on other views. It acts only in OPEN state,
	 * marking the task opened and reporting click code 3 without launching the app.
	 */
	private View.OnClickListener installedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (state == STATUS_OPEN) {
				GoldGuideManager.getInstance(feedPid).markOpened();

				if (task != null && !TextUtils.isEmpty(task.packageName)) {
					GoldTaskReporter.get(feedPid).reportOpened(task.packageName);
				}

				FeedReport.get(feedPid).reportGoldGuideClick(3);
			}
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (feed == null) {
				return;
			}

			// Award claims the reward; open launches the app, then marks it opened. reportAction
			// runs afterwards with the same state, because state changes only in posted
			// updateState calls.
			if (state == STATUS_AWARD) {
				GoldGuideManager.getInstance(feedPid).receiveAward(getContext());
			} else if (state == STATUS_OPEN) {
				AppLauncher.launch(getContext(), feed.appInfo);

				GoldGuideManager.getInstance(feedPid).markOpened();

				if (task != null && !TextUtils.isEmpty(task.packageName)) {
					GoldTaskReporter.get(feedPid).reportOpened(task.packageName);
				}
			}

			reportAction(state);
		}
	};
}
