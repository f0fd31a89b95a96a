/*
 * Shows the photo upload queue in a RecyclerView and keeps it in step with TransmitServiceManager.
 * Two observer stubs turn service callbacks into numbered messages, and sendUploadMessage posts
 * them to UploadHandler. On the main thread the handler patches adapter items, then calls
 * updateTopButton to sync the pause/resume button and the empty view. onViewCreated runs initViews
 * first because reloadUploadList and the handler use the views, adapter and handler it creates;
 * while the service is waiting, loading is deferred by a polling message. Item clicks become
 * cancel, retry, preview, stop or clear requests on the service, and onDestroy drops pending
 * messages and unregisters what was registered.
 */
package com.tencent.gallerymanager.ui.main.transmitqueue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.UploadQueueAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Observer callbacks may arrive on any thread, but they only post messages, so the views and
 * adapter below are touched on the main thread only.
 */
public class UploadQueueFragment extends BaseFragment2
		implements ViewClickCallback, View.OnClickListener, ViewLongClickCallback, BaseTaskAdapter.TaskCallbacks,
		TipsDisplayListener {
	private static final String TAG = UploadQueueFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private UploadQueueAdapter uploadAdapter;
	/**
	 * Created in initViews, which runs before reloadUploadList registers the observers, so
	 * sendUploadMessage finds it set.
	 */
	private UploadHandler handler12; // 更新UI，处理事件
	private TextView topRightButton;
	private View emptyView;
	private TipsView tipsView;
	private View loadingLayout;
	private CustomLoadingView loadingView;
	/**
	 * Bound to this fragment and handed to the adapter for loading item thumbnails.
	 */
	private GlideImageLoader<TransQueueItem> imageLoader;

	/**
	 * Maps service callbacks to handler codes: added 1, started 2, progress 3, failed 4, completed
	 * 5, paused 6, canceled 7. reloadUploadList registers it both as upload listener and as state
	 * listener.
	 */
	private TransmitUploadObserver uploadObserver =
			new TransmitUploadObserver.UploadObserverStub() {
				@Override
				public void onUploadCompleted(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(5, infos);
					String log = "ITransmitUploadObserver onUploadError infos size:" + infos.size();
				}

				@Override
				public void onUploadAdded(final List<UploadPhotoInfo> infos) { sendUploadMessage(1, infos);String log = "ITransmitUploadObserver onUploadStart infos size:" + infos.size();}

				@Override
				public void onUploadStarted(final List<UploadPhotoInfo> infos) { sendUploadMessage(2, infos);String log = "ITransmitUploadObserver onUploadProgress infos size:" + infos.size();}

				@Override
				public void onUploadProgress(final List<UploadPhotoInfo> infos) { sendUploadMessage(3, infos); String log = "ITransmitUploadObserver onUploadComplete infos size:" + infos.size();}

				@Override
				public void onUploadPaused(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(6, infos);
					String log = "ITransmitUploadObserver onUploadRemove infos size:" + infos.size();
				}

				@Override
				public void onUploadFailed(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(4, infos);
					String log = "ITransmitUploadObserver onUploadPause infos size:" + infos.size();
				}

				@Override
				public void onUploadCanceled(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(7, infos);
					String log = "ITransmitUploadObserver onUploadResume infos size:" + infos.size();

				}

				@Override
				public String getObserverId() {
					return  "UploadQueueFragment";
				}
			};

	/**
	 * Same callbacks as uploadObserver with each code raised by 16 (added 17 through canceled 23),
	 * registered through addDownloadListener. The handler treats each pair alike, except that code
	 * 19 skips refreshItem.
	 */
	private TransmitUploadObserver taskObserver =
			new TransmitUploadObserver.UploadObserverStub() {
				@Override
				public void onUploadCompleted(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(21, infos);
				}

				@Override
				public void onUploadAdded(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(17, infos);
				}

				@Override
				public void onUploadStarted(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(18, infos);
				}

				@Override
				public void onUploadProgress(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(19, infos);
				}

				@Override
				public void onUploadPaused(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(22, infos);
				}

				@Override
				public void onUploadFailed(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(20, infos);
				}

				@Override
				public void onUploadCanceled(final List<UploadPhotoInfo> infos) {
					sendUploadMessage(23, infos);

				}
				@Override
				public String getObserverId() {
					return "UploadQueueFragment";
				}
			};

	/**
	 * Merges the lists for 1, 4 and 2, appended in that order. It skips null or empty lists and
	 * drops entries with uploadState 2 whose file no longer exists. If nothing is left, nothing is
	 * enqueued, and updateTopButton shows the empty view.
	 */
	private void reloadUploadList() {
		// Hides the loading indicators that onViewCreated shows while the service is still
		// waiting.
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		// Listeners are added here rather than in onViewCreated, so callbacks start only once a
		// list is being loaded.
		TransmitServiceManager.getInstance().addUploadListener(uploadObserver);
		TransmitServiceManager.getInstance().addStateListener(uploadObserver);
		TransmitServiceManager.getInstance().addDownloadListener(taskObserver);
		List<UploadPhotoInfo> uploadPhotoInfos = new ArrayList<>();

		List<UploadPhotoInfo> photoRemoveInfos = TransmitServiceManager.getInstance().getUploadPhotoList(1);
		List<UploadPhotoInfo> photoPauseInfos =
				TransmitServiceManager.getInstance().getUploadPhotoList(4);
		List<UploadPhotoInfo> photoUploadInfos =
				TransmitServiceManager.getInstance().getUploadPhotoList(2);

		if (photoRemoveInfos != null && photoRemoveInfos.size() > 0) {
			uploadPhotoInfos.addAll(photoRemoveInfos);
		}

		if (photoPauseInfos != null && photoPauseInfos.size() > 0) {
			uploadPhotoInfos.addAll(photoPauseInfos);
		}

		if (photoUploadInfos != null && photoUploadInfos.size() > 0) {
			uploadPhotoInfos.addAll(photoUploadInfos);
		}

		String log = "FLASH: uploadPhotoInfos size: " + uploadPhotoInfos.size();

		// 去除掉状态为 2 且文件已不存在的项
		Iterator<UploadPhotoInfo> infoIterator = uploadPhotoInfos.iterator();
		while (infoIterator.hasNext()) {
			UploadPhotoInfo info = infoIterator.next();
			if (info.uploadState == 2 && !new File(info.path).exists()) {
				infoIterator.remove();
			}
		}

		// Example: if the three lists hold 3, 0 and 2 entries and one state-2 file is gone, 4
		// entries are enqueued under one ItemTag.
		if (uploadPhotoInfos.size() > 0) {
			ItemTag itemTag = new ItemTag("OPTION_INIT_UPLOAD_LIST");
			itemTag.tag = uploadPhotoInfos;
			uploadAdapter.enqueue(itemTag);
		}
		updateTopButton();
	}

	/**
	 * The top button and empty text are looked up in the host activity, not in this fragment's
	 * view, so the activity layout must contain them.
	 */
	private void initViews(View view) {
		topRightButton = getActivity().findViewById(R.id.tv_top_right_button);
		TextView emptyTextView = getActivity().findViewById(R.id.tv_list_empty);
		tipsView = view.findViewById(R.id.tips_view);
		tipsView.findViewById(R.id.board_top_view).setVisibility(View.INVISIBLE);
		tipsView.setTipsPushBridge(this);
		tipsView.setExpandedHeight();
		emptyView = view.findViewById(R.id.rl_list_empty);
		loadingLayout = view.findViewById(R.id.loading_layout);
		loadingView = view.findViewById(R.id.clv_loading_view);
		// The handler holds the activity only weakly and is bound to the main looper.
		handler12 = new UploadHandler(getActivity());
		imageLoader = new GlideImageLoader<>(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
		uploadAdapter = new UploadQueueAdapter(getContext(), imageLoader);
		NCLinearLayoutManager ncLinearLayoutManager = new NCLinearLayoutManager(view.getContext());
		ncLinearLayoutManager.setModuleName("upload_queue");
		recyclerView.setLayoutManager(ncLinearLayoutManager);
		recyclerView.setAdapter(uploadAdapter);

		topRightButton.setOnClickListener(this);
		uploadAdapter.setClickListener(this);
		uploadAdapter.setLongClickListener(this);
		// Lets the adapter report task progress back to onTaskStart, onTaskRunning and
		// onTaskComplete.
		uploadAdapter.setCallbacks(this);
		// 防止刷新的时候出现丑陋的闪屏效果
		RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
	}

	/**
	 * Bound to the main looper, so observer callbacks from any thread are applied on the UI thread
	 * in arrival order. Codes 1 to 7 come from uploadObserver and 17 to 23 from taskObserver. Code
	 * 8 polls until TransmitServiceManager stops waiting, and code 24 clears transmit tips.
	 */
	class UploadHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding the activity; once it is collected,
		 * handleMessage ignores every message.
		 */
		private WeakReference<Activity> activityRef;

		UploadHandler(Activity activity) {
			super(Looper.getMainLooper());
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = activityRef.get();

			if (null == msg || null == activity) {
				return;
			}

			ArrayList<UploadPhotoInfo> infos = null;

			// Codes 8 and 24 are sent without an object, so infos stays null for them and the list
			// branches skip them.
			Object payload = msg.obj;

			if (payload != null) {
				infos = (ArrayList<UploadPhotoInfo>) payload;
			}

			switch (msg.what) {
				// New or started uploads: each info is copied into its matching item and that row
				// is redrawn; infos with no item give -1 and are skipped. If the loading or empty
				// view is still showing, the list was loaded before these items existed, so a full
				// reload picks them up.
				case 1:
				case 2:
				case 17:
				case 18:
					// 正在上传
					if (uploadAdapter != null && uploadAdapter.isInitialized() && infos != null && infos.size() > 0) {
						for (UploadPhotoInfo info : infos) {
							int position = refreshItem(info);
							if (position > -1) {
								uploadAdapter.notifyItemChanged(position);
							}
						}
						if (loadingLayout.getVisibility() == View.VISIBLE || emptyView.getVisibility() == View.VISIBLE) {
							reloadUploadList();
						}
					}
					break;
				// Progress: code 3 copies the info into the item before updateItemStatus, code 19
				// only calls updateItemStatus. The button is refreshed only while the list is not
				// empty.
				case 3:
				case 19:
					if (uploadAdapter != null && uploadAdapter.isInitialized() && infos != null && infos.size() > 0) {
						for (UploadPhotoInfo info : infos) {
							if (msg.what == 19) {
								uploadAdapter.updateItemStatus(info);
							} else {
								refreshItem(info);
								uploadAdapter.updateItemStatus(info);
							}
						}
						if (emptyView.getVisibility() != View.VISIBLE ) {
							updateTopButton();
						}
					}
					break;
				// Failed, completed and canceled batches redraw the matching rows and then always
				// refresh the top button.
				case 4:
				case 5:
				case 7:
				case 20:
				case 21:
				case 23:
					if (uploadAdapter != null && uploadAdapter.isInitialized() && infos != null && infos.size() > 0) {
						for (UploadPhotoInfo info : infos) {
							int position = refreshItem(info);
							if (position > -1) {
								uploadAdapter.notifyItemChanged(position);
							}
						}
						updateTopButton();
						if (msg.what == 5 || msg.what == 21) {
							// Only the first info of a completed batch is checked. A batch of
							// three whose first entry carries 1002 opens the login flow, but one
							// whose 1002 sits only in the second entry does not. The login result
							// is ignored.
							if (infos.get(0).errorCode == 1002) {
								LoginPrompt.fromActivity(getActivity())
										.showWithoutPrompt(new LoginCallback() {
											@Override
											public void onLoginResult(boolean success) {
											}
										});
							}
						}
					}
					break;
				// Paused batches remove each matching item from the adapter instead of redrawing
				// it.
				case 6:
				case 22:
					if (uploadAdapter != null && uploadAdapter.isInitialized() && infos != null && infos.size() > 0) {
						for (UploadPhotoInfo info : infos) {
							uploadAdapter.removeUploadedItem(info);
						}
						if (emptyView.getVisibility() != View.VISIBLE ) {
							updateTopButton();
						}
					}
					break;
				// Polls every 2000 ms while TransmitServiceManager is waiting. After the reload, any
				// other code 8 still queued is removed, so the reload runs once even when both
				// onViewCreated and onEvent queued a poll.
				case 8:
					if (!TransmitServiceManager.getInstance().isWaiting()) {
						reloadUploadList();
						handler12.removeMessages(8);
					} else {
						Message message = handler12.obtainMessage();
						message.what = 8;
						handler12.sendMessageDelayed(message, 2000);
					}
					break;
				// Posted 1000 ms after stopUpload in onItemClick; it clears tip tasks of types 2
				// and 1 and then posts a reset event.
				case 24:
					TransmitTipsManager.getInstance().removeTasksByType(2);
					TransmitTipsManager.getInstance().removeTasksByType(1);
					TransmitTipsManager.getInstance().postResetEvent();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Called from observer threads; the list is passed by reference as msg.obj, and handleMessage
	 * reads it later as an ArrayList.
	 */
	private void sendUploadMessage(int what, List<UploadPhotoInfo> photoInfos) {
		Message msg = handler12.obtainMessage();
		msg.what = what;
		msg.obj = photoInfos;
		handler12.sendMessage(msg);
	}

	/**
	 * 更新一个条目
	 */
	private int refreshItem(UploadPhotoInfo info) {
		int index;
		if (info != null && (index = uploadAdapter.indexOfItem(info, false)) > -1) {
			TransQueueItem queueItem = uploadAdapter.getItemAt(index);
			if (queueItem != null) {
				queueItem.uploadInfo.copyFrom(info);
			}
			return index;
		}
		return -1;
	}

	/**
	 * 更新右上角按钮布局
	 */
	private void updateTopButton() {
		// While the fragment is hidden or its view is gone nothing changes; setUserVisibleHint
		// calls this again once the fragment becomes visible.
		if (this.topRightButton == null || !getUserVisibleHint() || !isViewAlive()) {
			return;
		}
		boolean hasUpLoading = false;
		// Stays true only when every item with an upload info has uploadState 2, and also when the
		// list is empty or the adapter is null. In those cases the button text falls back to
		// pause.
		boolean isF = true;
		if (uploadAdapter != null) {
			List<TransQueueItem> uploadingItems = uploadAdapter.getDisplayItems();
			if (uploadingItems != null && uploadingItems.size() > 0) {

				for (TransQueueItem queueItem : uploadingItems) {
					UploadPhotoInfo uploadPhotoInfo = queueItem.uploadInfo;
					if (uploadPhotoInfo != null) {
						// States 0 and 1 count as still uploading.
						if (uploadPhotoInfo.uploadState == 0 || uploadPhotoInfo.uploadState == 1) {
							hasUpLoading = true;
						}

						if (uploadPhotoInfo.uploadState != 2) {
							isF = false;
						}
					}
				}

				if (!isF) {
					topRightButton.setVisibility(View.VISIBLE);
				} else {
					topRightButton.setVisibility(View.GONE);
				}
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				topRightButton.setVisibility(View.GONE);
			}
		}

		// Examples: states {1, 2} give hasUpLoading true and the pause text; {3, 2} give neither
		// flag and the resume text; {2, 2} keep isF true, hide the button and set the pause text.
		// With a null adapter both flags keep their defaults, so only the text is set, to pause.
		if (hasUpLoading) {
			topRightButton.setText(getString(R.string.pause));
		} else if (isF) {
			topRightButton.setText(getString(R.string.pause));
		} else {
			topRightButton.setText(getString(R.string.resume));
		}
	}

	/**
	 * Returns early for an out-of-range position.
	 */
	@Override public void onItemClick(View view, int position) {
		if (uploadAdapter == null || !GalleryActionUtils.isValidIndex(position, uploadAdapter.getDisplayItems())) {
			return;
		}
		TransQueueItem queueItem = uploadAdapter.getItemAt(position);
		// Inactive items with upload info handle the row button and previews; active items reach
		// only the second branch and react only to section_right_tv.
		if (queueItem != null && !queueItem.isActive() && queueItem.uploadInfo != null) {
			if (view.getId() == R.id.tqhb_button) {
				// States 0 and 1 are cancelled and states 3 and 4 retried; a tap in any other
				// state does nothing.
				if (queueItem.uploadInfo.uploadState == 1 || queueItem.uploadInfo.uploadState == 0 ) {
					TransmitServiceManager.getInstance().cancelUploads(java.util.Collections.singletonList(queueItem.uploadInfo));
					ReportFacade.report(81154);
				} else if (queueItem.uploadInfo.uploadState == 3 || queueItem.uploadInfo.uploadState == 4 ) {
					List<UploadPhotoInfo> infos = new ArrayList<>(1);
						infos.add(queueItem.uploadInfo);
						TransmitServiceManager.getInstance().retryUploads(infos);
					ReportFacade.report(81155);
				}

			} else {
				AbsImageInfo imageInfo = null;
				if (!TextUtils.isEmpty(queueItem.getName())) {
					// A registered image found by name is preferred; otherwise the upload info is
					// converted so a preview can still open.
					imageInfo = ImageManager.getInstance().getImageByKey(queueItem.getName());
				}
				if (imageInfo == null) {
					imageInfo = queueItem.uploadInfo.toImageInfo();
				}

				// 文件不存在，则不响应
				if (!new File(imageInfo.path).exists()) {
					ToastUtils.showBottomTipByRes(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
					return;
				}

				ArrayList<AbsImageInfo> imageInfos = new ArrayList<>(1);
				imageInfos.add(imageInfo);
				// Opens the viewer on a one-image list keyed by that image, passing 30 through.
				BigPhotoActivity.startNoFunction(getActivity(), imageInfo.getKey(), imageInfos, 30);
				ReportFacade.report(80752);
			}
		} else if (queueItem != null && queueItem.isActive() && view.getId() == R.id.section_right_tv) {
			// Status code 1 asks to stop all uploads; any other code asks to clear the transmit
			// cache. In both dialogs confirm sits on the negative button and cancel, which does
			// nothing, on the positive one.
			if (queueItem.getStatusCode() == 1) {
				DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), Activity.class);
				builder.setTitle(getString(R.string.transmit_cancel_tips_title));
				builder.setMessage(getString(R.string.transmit_cancel_tips_content));
				builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						TransmitServiceManager.getInstance().stopUpload();
						if (handler12 != null) {
							// Code 24 clears the transmit tips one second after the stop request.
							handler12.sendEmptyMessageDelayed(24,1000);
						}
						ReportFacade.report(81156);
						// Also removes the notification with id 1004.
						NotificationHelper.getInstance(getActivity()).cancelNotification(1004);
					}
				});
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.createDialog(2).show();
			} else {
				DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), Activity.class);
				builder.setTitle(getString(R.string.transmit_clear_tips_title));
				builder.setMessage(getString(R.string.transmit_clear_tips_content));
				builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						TransmitServiceManager.getInstance().clearCache();
						ReportFacade.report(81158);
					}
				});
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.createDialog(2).show();
			}
		}
	}

	/**
	 * Only inactive items with upload info get a dialog. State 2 uses the remove-log wording and
	 * report 81165, any other state the cancel-task wording and report 81157; either way delete
	 * passes the single info to cancelUploads.
	 */
	@Override public void onItemLongClick(View view, int position) {
		TransQueueItem info = uploadAdapter.getItemAt(position);
		if (info != null && !info.isActive() && info.uploadInfo != null) {
			boolean isCancelTask = true;
			final ArrayList<UploadPhotoInfo> arrayList = new ArrayList<>(1);
			arrayList.add(info.uploadInfo);

			final String title;
			final String content;
			if (info.uploadInfo.uploadState == 2) {
				isCancelTask = false;
				title = getString(R.string.transmit_remove_log_tips_title);
				content = getString(R.string.transmit_remove_log_tips_content);
			} else {
				title = getString(R.string.transmit_cancel_task_tips_title);
				content = getString(R.string.transmit_cancel_task_tips_content);
			}

			// The anonymous listener below can capture only a final copy of isCancelTask.
			final boolean isCancelTaskFinal = isCancelTask;
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), Activity.class);
			builder.setTitle(title);
			builder.setMessage(content);
			builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialogInterface, int i) {
					TransmitServiceManager.getInstance().cancelUploads(arrayList);
					if (isCancelTaskFinal) {
						ReportFacade.report(81157);
					} else {
						ReportFacade.report(81165);
					}
				}
			});

			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			builder.createDialog(2).show();
		}
	}

	/**
	 * Only reports, and only for type 2 tips shown in the new_tips_loading_right_tvb area.
	 */
	@Override public void showTip(int showAreaId, TipInfo tip) {
		if (tip == null) {
			return;
		}

		if (showAreaId == R.id.new_tips_loading_right_tvb) {
			if (tip.type == 2) {
				ReportFacade.report(80757);
			}
		}
	}

	/**
	 * Hides the tips view only for the two imageId values this fragment accepts in showWithMode.
	 */
	@Override
	public void hideTip(TipInfo tipInfo) {
		if (tipsView == null || tipsView.getVisibility() != View.VISIBLE) {
			return;
		}

		if (tipInfo.imageId == 2048L) {
			tipsView.setVisibility(View.GONE);
		}

		if (tipInfo.imageId == 131072L) {
			tipsView.setVisibility(View.GONE);
		}
	}

	@Override public void onTaskStart(String taskId) {
	}

	@Override public void onTaskRunning(String taskId) {
	}

	/**
	 * A finished task can change which states remain, so the button is recomputed.
	 */
	@Override public void onTaskComplete(String taskId) {
		updateTopButton();
	}

	/**
	 * The current button text chooses the action: pause text switches to resume and calls
	 * pauseDownloads, any other text switches to pause and calls resumeUpload. The text is set
	 * before the service responds, and a later updateTopButton may replace it.
	 */
	@Override public void onClick(View view) {
		if (view.getId() == R.id.tv_top_right_button && getUserVisibleHint()) {
			if (topRightButton.getText().equals(getString(R.string.pause))) {
				topRightButton.setText(getString(R.string.resume));
				TransmitServiceManager.getInstance().pauseDownloads();
				ReportFacade.report(80749);
			} else {
				topRightButton.setText(getString(R.string.pause));
				TransmitServiceManager.getInstance().resumeUpload();
				ReportFacade.report(80748);
			}
		}
	}

	/**
	 * Only tips with imageId 2048 or 131072 are shown; the tips view is made visible first, then
	 * type 12, 13 and 2 tips are reported.
	 */
	@Override public void showWithMode(final TipInfo tip, ShowMode mode) {
		if (tip == null || !isActivityAlive()) {
			return;
		}

		if (tipsView == null) {
			return;
		}

		if (!(tip.imageId == 2048L
				|| tip.imageId == 131072L)) {
			return;
		}

		if (tipsView.getVisibility() != View.VISIBLE) {
			tipsView.setVisibility(View.VISIBLE);
		}

		tipsView.showTipsItem(tip);

		switch (tip.type) {
			case 12:
				ReportFacade.report(81588);
				break;
			case 13:
				ReportFacade.report(81590);
				break;
			default:
				break;
		}

		if (tip.type == 2) {
			ReportFacade.report(80756);
		}
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_trans_queue, container, false);
	}

	/**
	 * Removing every handler message also stops the code 8 poll. The observers are nulled only
	 * after they have been removed from the service.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		if (null != handler12) {
			handler12.removeCallbacksAndMessages(null);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		TransmitServiceManager.getInstance().removeUploadListener(uploadObserver);
		TransmitServiceManager.getInstance().removeStateListener(uploadObserver);
		uploadObserver = null;
		TransmitServiceManager.getInstance().removeDownloadListener(taskObserver);
		taskObserver = null;
		TransmitTipsManager.getInstance().unregisterCallback(this);
	}

	/**
	 * A login event of type 200 queues an immediate code 8, so the list reloads as soon as the
	 * service stops waiting.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEvent event) {
		if (event != null && event.getType() == 200) {
			if (handler12 != null) {
				Message message = handler12.obtainMessage();
				message.what = 8;
				handler12.sendMessage(message);
			}
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		// While TransmitServiceManager is waiting, the loading view is shown and the list is loaded
		// later by the code 8 poll.
		if (!TransmitServiceManager.getInstance().isWaiting()) {
			reloadUploadList();
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);

			Message message = handler12.obtainMessage();
			message.what = 8;
			handler12.sendMessageDelayed(message, 2000);
		}
		// Tip callbacks are routed to showWithMode, showTip and hideTip until onDestroy
		// unregisters them.
		TransmitTipsManager.getInstance().registerCallback(this);

		// EventBus rejects a second registration of the same subscriber, so the check keeps a
		// repeated onViewCreated from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * The two imageId values are separate bits, 2048 being 2^11 and 131072 being 2^17, so their OR
	 * is 133120 and keeps both.
	 */
	@Override public long getDelay() {
		return 2048L | 131072L;
	}

	public String getFragmentName() {
		return "UploadQueueFragment";
	}

	/**
	 * Besides reporting, this catches up on button updates that updateTopButton skipped while the
	 * fragment was hidden.
	 */
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			ReportFacade.report(80746);
			updateTopButton();
		}
	}
}
