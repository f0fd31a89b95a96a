/*
 * Shows the download queue as a RecyclerView list and keeps it in step with the transmit service.
 * Callbacks from transmitListener become numbered messages on QueueHandler, which runs on the main
 * looper, updates or removes the matching adapter rows, and then recomputes the empty view and the
 * activity's top-right pause/resume button in refreshEmptyState. If the service is still active
 * when the view is created, message 8 polls every two seconds until it is not, and then loads the
 * full list. A TipsView shows tips pushed by TransmitTipsManager and EventBus, and PrefStore
 * timestamps hold some tips back for 24 hours. Registrations made in onViewCreated are released in
 * onDestroy.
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
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.StatusHolder;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.TransmitQueueAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.tips.MainTipsFactory;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click, long-click and task callback, the click listener for the top-right
 * button, and the display target for TransmitTipsManager, so most UI input for this list arrives
 * here.
 */
public class DownloadQueueFragment extends BaseFragment2 implements ViewLongClickCallback, ViewClickCallback, View
        .OnClickListener, BaseTaskAdapter.TaskCallbacks, TipsDisplayListener {
    private static final String TAG = DownloadQueueFragment.class.getSimpleName();

    /**
     * Created in initViews, so it is null until onViewCreated runs; transmitListener is registered
     * only after that, which lets postDownloadMessage use it without a null check.
     */
    private QueueHandler queueHandler;

    private RecyclerView recyclerView;
    private TransmitQueueAdapter mAdapter;
    /**
     * Built in onViewCreated before initViews, because the adapter constructor takes it.
     */
    private GlideImageLoader<TransQueueItem> mPreloader;

    private View emptyLayout;
    private TextView emptyText, topRightButton;
    private TipsView tipsView;
    private TipInfo defaultTipsItem;

    /**
     * Latches for each fragment instance, so the free-try (81220) and buy (81222) impressions from
     * showWithMode are each reported at most once while this fragment lives.
     */
    private boolean freeTryShown = false;
    private boolean buyShown = false;

    private View loadingLayout; // 加载界面
    private CustomLoadingView loadingView;

    /**
     * Maps each service callback to a handler code: added 7, started 1, progress 3, completed 4,
     * failed 6, canceled 2, paused 5. Null or empty lists are dropped, and so is any callback that
     * arrives before the adapter exists.
     */
    private TransmitDownloadObserver.DownloadObserverStub transmitListener = new TransmitDownloadObserver.DownloadObserverStub() {
        @Override
        public void onDownloadAdded(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(7, photos);
            }
        }

        @Override
        public void onDownloadStarted(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(1, photos);
            }
        }

        @Override
        public void onDownloadProgress(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(3, photos);
            }
        }

        @Override
        public void onDownloadCompleted(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(4, photos);
            }
        }

        @Override
        public void onDownloadFailed(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(6, photos);
            }
        }

        @Override
        public void onDownloadCanceled(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(2, photos);
            }
        }

        @Override
        public void onDownloadPaused(List<DownloadPhotoInfo> photos) {
            if (photos != null && photos.size() > 0 && mAdapter != null) {
                postDownloadMessage(5, photos);
            }
        }

        @Override
        public String getObserverId() {
            return "DownloadQueueFragment";
        }
    };

    /**
     * Passes the service's list itself as msg.obj, with no copy. handleMessage casts it to
     * ArrayList, so the service must deliver ArrayList instances.
     */
    private void postDownloadMessage(int what, List<DownloadPhotoInfo> photos) {
        Message message = queueHandler.obtainMessage();
        message.what = what;
        message.obj = photos;
        queueHandler.sendMessage(message);
    }

    /**
     * Holds the activity only weakly. It is used as a liveness check: once the activity has been
     * collected, every message, including the polling code 8, is dropped.
     */
    class QueueHandler extends Handler {

        private WeakReference<Activity> activityRef;

        QueueHandler(Activity activity) {
            // Tied to the main looper, so adapter and view changes happen on the UI thread
            // whatever thread the service callback used.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            if (activity != null) {
                ArrayList<DownloadPhotoInfo> photosList = null;
                if (msg.obj != null) {
                    photosList = (ArrayList<DownloadPhotoInfo>) msg.obj;
                }
                // -1 is the not-found value from refreshDownloadItem; only indexes above -1 are
                // passed to notifyItemChanged.
                int index = -1;
                switch (msg.what) {
                    // Started and canceled only copy the new state into each existing row and
                    // rebind that row; the button and empty state are left alone.
                    case 1:
                    case 2:
                        if (null != mAdapter && mAdapter.isInitialized() && null != photosList && photosList.size() > 0) {
                            for (DownloadPhotoInfo photo : photosList) {
                                index = refreshDownloadItem(photo);
                                if (index > -1) {
                                    mAdapter.notifyItemChanged(index);
                                }
                            }
                        }
                        break;
                    // Progress copies each photo's state, passes the photo to moveTaskToDone, and
                    // rechecks the empty state only while the empty layout is hidden.
                    case 3:
                        if (null != mAdapter && mAdapter.isInitialized() && null != photosList && photosList.size() > 0) {
                            for (DownloadPhotoInfo photo : photosList) {
                                refreshDownloadItem(photo);
                                mAdapter.moveTaskToDone(photo);
                            }
                            if (emptyLayout.getVisibility() != View.VISIBLE) {
                                refreshEmptyState();
                            }
                        }
                        break;
                    // Failed photos are removed from the adapter instead of being updated.
                    case 6:
                        if (null != mAdapter && mAdapter.isInitialized() && null != photosList && photosList.size() > 0) {
                            for (DownloadPhotoInfo photo : photosList) {
                                mAdapter.removeItem(photo);
                            }
                            if (emptyLayout.getVisibility() != View.VISIBLE) {
                                refreshEmptyState();
                            }
                        }
                        break;
                    // Paused rows are rebound and the button label is recomputed. An errorCode of
                    // 1002 on the first photo then opens the login flow with a callback that does
                    // nothing.
                    case 5:
                        if (null != mAdapter && mAdapter.isInitialized() && null != photosList && photosList.size() > 0) {
                            for (DownloadPhotoInfo photo : photosList) {
                                index = refreshDownloadItem(photo);
                                if (index > -1) {
                                    mAdapter.notifyItemChanged(index);
                                }
                            }
                            refreshEmptyState();
                        }
                        if (msg.what == 5 && photosList.get(0).errorCode == 1002) {
                            LoginCallback loginCallback = new LoginCallback() {
                                @Override
                                public void onLoginResult(boolean isLogin) {
                                }
                            };
                            LoginPrompt.fromActivity(getActivity()).showWithoutPrompt(loginCallback);
                        }
                        break;
                    // Completed and newly added photos both rebind their rows and recompute the
                    // button and empty state.
                    case 4:
                    case 7:
                        if (null != mAdapter && mAdapter.isInitialized() && null != photosList && photosList.size() > 0) {
                            for (DownloadPhotoInfo photo : photosList) {
                                index = refreshDownloadItem(photo);
                                if (index > -1) {
                                    mAdapter.notifyItemChanged(index);
                                }
                            }
                            refreshEmptyState();
                        }
                        break;
                    // Sent one second after the cancel-all confirmation; clears tip types 4 and 3,
                    // then posts a reset event.
                    case 24:
                        TransmitTipsManager.getInstance().removeTasksByType(4);
                        TransmitTipsManager.getInstance().removeTasksByType(3);
                        TransmitTipsManager.getInstance().postResetEvent();
                        break;
                    // Polls the service. While it is active, the message re-posts itself after
                    // 2000 ms. Once it is inactive, the list loads and any other pending code 8 is
                    // removed, so a poll from onViewCreated and one from an EventMessage 200
                    // cannot both load it. Example: the delayed poll is due at 2000 ms, an event
                    // poll at 500 ms finds the service inactive, loads the list and cancels the
                    // 2000 ms one.
                    case 8:
                        if (!TransmitServiceManager.getInstance().isActive()) {
                            // 加载下载列表
                            loadDownloadList();
                            queueHandler.removeMessages(8);
                        } else {
                            Message message = queueHandler.obtainMessage();
                            message.what = 8;
                            queueHandler.sendMessageDelayed(message, 2000L);
                        }
                        break;
                    // Scheduled by showWithMode 3002 ms after a tip with sortOrder -1000 is shown.
                    case 25:
                        showFreeTryTipIfNeeded();
                        break;
                }
            }
        }
    }

    /**
     * Removes tip types 3 and 4 only when the adapter reports no pending tasks, so tips stay while
     * downloads remain queued.
     */
    private void clearDownloadTips() {
        if (isActivityAlive()) {
            if (null != mAdapter && mAdapter.countPendingTasks() == 0) {
                TransmitTipsManager.getInstance().removeTasksByType(3);
                TransmitTipsManager.getInstance().removeTasksByType(4);
            }
        }
    }

    /**
     * Uses request code 2 and two message strings. On a full grant, null photos means resume every
     * download and relabel the button; a non-null list retries just those photos. On denial
     * nothing happens. Both callers ignore the returned value.
     */
    private boolean requestStoragePermission(Activity activity, List<DownloadPhotoInfo> photos) {
        return CommonPermissionActivity.requestPermission(activity, 2,
                "\u8bf7\u6388\u4e88\u7167\u7247\u5b58\u50a8\u6743\u9650",
                "\u6388\u4e88\u540e\u65b9\u53ef\u4e0b\u8f7d", new CommonPermissionActivity.PermissionCallback() {
                    @Override
                    public boolean shouldFinish() {
                        return false;
                    }

                    @Override
                    public void onPermissionResult(int requestCode, boolean allPermissionGranted) {
                        if (allPermissionGranted) {
                            if (photos == null) { // 全部开始
                                topRightButton.setText(getString(R.string.pause));
                                TransmitServiceManager.getInstance().resumeDownloads();
                            } else { // 开始单项
                                TransmitServiceManager.getInstance().retryDownloads(photos);
                            }
                        }
                    }
                });
    }

    // 加载列表
    private void loadDownloadList() {
        // Hides the spinner shown by onViewCreated while the service was active.
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);

        List<DownloadPhotoInfo> photos = TransmitServiceManager.getInstance().getAllDownloadPhotoList();
        if (photos != null && photos.size() > 0) {
            // The full list is handed to the adapter as a tagged task instead of being set
            // directly. Besides the refreshEmptyState just below, onTaskComplete refreshes again
            // when the adapter reports a finished task.
            ItemTag itemTag = new ItemTag("OPTION_INIT_DOWNLOAD_LIST");
            itemTag.tag = photos;
            mAdapter.enqueue(itemTag);
        }
        refreshEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PermissionRequester(getActivity(), 2);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are found and wired in onViewCreated through initViews.
        View rootView = inflater.inflate(R.layout.fragment_trans_queue, container, false);
        return rootView;
    }

    /**
     * 初始化View
     */
    private void initViews(View rootView) {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        loadingView = rootView.findViewById(R.id.clv_loading_view);
        // Looked up in the host activity, not in this fragment's layout, so the button lives
        // outside the fragment's view and its listener is set again by refreshEmptyState.
        topRightButton = getActivity().findViewById(R.id.tv_top_right_button);
        emptyLayout = rootView.findViewById(R.id.rl_list_empty);
        tipsView = rootView.findViewById(R.id.tips_view);
        tipsView.findViewById(R.id.board_top_view).setVisibility(View.INVISIBLE);
        emptyText = emptyLayout.findViewById(R.id.tv_list_empty);
        tipsView.setTipsPushBridge(this);
        // Created here, before onViewCreated registers the download observer, because
        // postDownloadMessage uses it unchecked.
        queueHandler = new QueueHandler(getActivity());
        recyclerView = rootView.findViewById(R.id.rv_recycler_view);
        mAdapter = new TransmitQueueAdapter(getContext(), mPreloader);
        mAdapter.setClickListener(this);
        mAdapter.setLongClickListener(this);
        mAdapter.setCallbacks(this);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(rootView.getContext());
        linearLayoutManager.setModuleName("download_queue");
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops each notifyItemChanged, which comes often during
        // progress, from cross-fading the row.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The empty text is chosen once, from the connection state at view creation, and is not
        // updated later.
        if (TransmitServiceManager.getInstance().isConnected()) {
            emptyText.setText(getString(R.string.transmit_download_list_empty));
        } else {
            emptyText.setText(getString(R.string.transmit_service_is_booting));
        }
    }

    // 更新会员tips
    private void updateVipTip() {
        // Acts only for a logged-in VIP with a tip already shown. It swaps the right button for
        // the VIP red tag and re-shows the same tip.
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip()) {
            TipInfo info = tipsView.getCurrentTipsItem();
            if (info != null) {
                tipsView.getRightTextButton().setVisibility(View.INVISIBLE);
                tipsView.getMainTextRedTagText().setVisibility(View.VISIBLE);
                tipsView.getMainTextRedTagText().setText(GalleryActionUtils.getString(R.string.new_tips_download_vip_mark));
                tipsView.getSubText().setVisibility(View.INVISIBLE);
                tipsView.showTipsItem(info);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusHolder statusHolder) {
        // Ignored unless the service has helper tasks.
        if (statusHolder == null || !TransmitServiceManager.getInstance().hasHelperTasks()) {
            return;
        }
        // A positive status is formatted into the accelerating label on a red button; for example,
        // status 3 fills the format with 3. Zero or less shows the VIP tag for VIPs and an orange
        // buy button for others.
        if (statusHolder.status > 0) {
            tipsView.getRightTextButton().setBackgroundResource(R.drawable.tips_view_btn_red_bg);
            tipsView.getRightTextButton().setTextColor(getResources().getColor(R.color.font_color_fen_red));
            tipsView.getRightTextButton().setText(String.format(GalleryActionUtils.getString(R.string
                    .new_tips_download_accelerating), statusHolder.status) + "");
        } else {
            if (AccountInfoManager.getInstance().isVip()) {
                tipsView.getRightTextButton().setVisibility(View.INVISIBLE);
                tipsView.getMainTextRedTagText().setVisibility(View.VISIBLE);
                tipsView.getMainTextRedTagText().setText(GalleryActionUtils.getString(R.string.new_tips_download_vip_mark));
            } else {
                tipsView.getRightTextButton().setBackgroundResource(R.drawable.tips_view_btn_orange_bg);
                tipsView.getRightTextButton().setTextColor(getResources().getColor(R.color.standard_white));
                tipsView.getRightTextButton().setText(GalleryActionUtils.getString(R.string.new_tips_download_goto_buy));
            }
        }
    }

    // 每次刷新一条
    private int refreshDownloadItem(DownloadPhotoInfo photo) {
        int index = -1;
        // Returns -1 for a null photo, an empty photoId, or a photo that is not in the adapter.
        // Otherwise it copies the photo's fields into the row's existing downloadInfo, keeping the
        // row object, and returns its index for the caller to notify.
        if (null != photo && !TextUtils.isEmpty(photo.photoId)) {
            index = mAdapter.indexOfItem(photo, false);
            if (index > -1) {
                TransQueueItem item = mAdapter.getItemAt(index);
                if (item != null) {
                    item.downloadInfo.copyFrom(photo);
                }
                return index;
            }
        }
        return -1;
    }

    private void refreshEmptyState() {
        // Does nothing until the activity's button has been found, the fragment is visible to the
        // user and its view is alive. That lets setUserVisibleHint call it safely before the view
        // exists.
        if (null != topRightButton && getUserVisibleHint() && isViewAlive()) {
            topRightButton.setOnClickListener(this);
            boolean bExitStaring = false; // 是否存在开始状态
            boolean bAllSuccess = true; // 状态是否为全部成功，成功后顶部按钮消失
            if (null != mAdapter) {
                List<TransQueueItem> items = mAdapter.getDisplayItems();
                // With a null adapter the flags keep their defaults (no running item, all
                // succeeded) and only the label is set.
                if (items != null && items.size() > 0) {
                    for (TransQueueItem item : items) {
                        if (item.downloadInfo != null) {
                            // downloadState 0 or 1 counts as running, 2 as finished, and anything else
                            // as stopped. Example: codes {2, 2} hide the button; {2, 3} show it
                            // with "resume"; {1, 3} show it with "pause".
                            switch (item.downloadInfo.downloadState) {
                                case 0:
                                case 1:
                                    bExitStaring = true;
                                    bAllSuccess = false;
                                    break;
                                case 2:
                                    break;
                                default:
                                    bAllSuccess = false;
                                    break;
                            }
                        }
                    }
                    if (bAllSuccess) {
                        topRightButton.setVisibility(View.GONE);
                    } else {
                        topRightButton.setVisibility(View.VISIBLE);
                    }
                    emptyLayout.setVisibility(View.GONE);
                } else { // 空的时候不显示
                    loadingLayout.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    topRightButton.setVisibility(View.GONE);
                }
            }
            if (bExitStaring) {
                topRightButton.setText(getString(R.string.pause));
            } else if (bAllSuccess) {
                topRightButton.setText(getString(R.string.pause));
            } else {
                topRightButton.setText(getString(R.string.resume));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_right_button:
                if (!getUserVisibleHint() || getUserVisibleHint() == false) {
                    return;
                }

                // The branch depends on the button's current label, which refreshEmptyState and
                // the permission callback set. The other branch asks for storage permission with
                // null photos, meaning all downloads.
                if (topRightButton.getText().equals(getString(R.string.pause))) {
                    topRightButton.setText(getString(R.string.resume));
                    TransmitServiceManager.getInstance().resumeDownloads();
                    ReportFacade.addItem(80751);
                } else {
                    requestStoragePermission(getActivity(), null);
                    ReportFacade.addItem(80750);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initViews, which passes it to the adapter.
        mPreloader = new GlideImageLoader<>(this);
        initViews(view);
        // If the service is still active, a spinner is shown and code 8 starts polling after 2000
        // ms instead of loading now.
        if (!TransmitServiceManager.getInstance().isActive()) {
            // 加载下载列表
            loadDownloadList();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            Message message = queueHandler.obtainMessage();
            message.what = 8;
            queueHandler.sendMessageDelayed(message, 2000L);
        }
        TransmitServiceManager.getInstance().addDownloadObserver(transmitListener);
        TransmitTipsManager.getInstance().registerCallback(this);
        // The guard avoids registering twice with EventBus if the view is created again for the
        // same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showFreeTryTipIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown mirrors onViewCreated; removing every pending message drops queued polls (8),
        // tip clears (24, 25) and download updates, so none run after destroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        TransmitTipsManager.getInstance().unregisterCallback(this);

        if (null != queueHandler) {
            queueHandler.removeCallbacksAndMessages(null);
        }

        TransmitServiceManager.getInstance().removeDownloadObserver(transmitListener);
        // Cleared after removal; service callbacks are only posted from this object, so none can
        // reach the handler after this point.
        transmitListener = null;
    }

    /**
     * Returns the same string as the observer id.
     */
    public String getListenerTag() {
        return "DownloadQueueFragment";
    }

    @Override
    public void showWithMode(TipInfo info, TipsDisplayListener.ShowMode mode) {
        // Ignores a null tip or a dead activity. Only imageId 4096 and 32768 tips are shown;
        // others are ignored.
        if (null == info) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        if (null != tipsView) {
            if (info.imageId == 4096L) {
                if (View.VISIBLE != tipsView.getVisibility()) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                // For sortOrder -1024 or -1026 and a logged-in user, the tip is changed before
                // display. A non-VIP with helper tasks gets flag 0x40 and the accelerating text in
                // actionUrl. A non-VIP without helper tasks gets flags 0x420, a subtitle, and a
                // buy or free-try label. A VIP gets flag 0x800 and the VIP mark as buttonText.
                if (info.sortOrder == -1024 || info.sortOrder == -1026) {
                    if (AccountInfoManager.getInstance().isLoggedIn()) {
                        if (!AccountInfoManager.getInstance().isVip()) {
                            if (TransmitServiceManager.getInstance().hasHelperTasks()) {
                                info.flags |= 0x40;
                                info.actionUrl = String.format(GalleryActionUtils.getString(R.string
                                        .new_tips_download_accelerating), TransmitServiceManager.getInstance().getHelperState()) +
                                        "";
                            } else {
                                // 如果非会员，则需要显示点击按钮,ActionUrl作为按钮文本显示
                                info.flags |= 0x420;
                                long lastFreeTime = PrefStore.getInstance().getLong("U_A_D_TM", 0L);
                                // 86400000 ms is 24 hours. Example: "U_A_D_TM" stored 10 hours ago
                                // gives 36,000,000, which is under the limit, so the buy label is
                                // used. If it was never stored it reads 0, the difference is the
                                // whole epoch time, and free try is used.
                                if (System.currentTimeMillis() - lastFreeTime < 86400000L) {
                                    info.actionUrl = GalleryActionUtils.getString(R.string.new_tips_download_goto_buy);
                                } else {
                                    info.actionUrl = GalleryActionUtils.getString(R.string.new_tips_download_free_try);
                                }
                                info.subtitle = GalleryActionUtils.getString(R.string.new_tips_download_goto_acc_advice);
                            }
                        } else {
                            info.flags |= 0x800;
                            info.buttonText = GalleryActionUtils.getString(R.string.new_tips_download_vip_mark);
                        }
                    }
                }
                tipsView.setExpandedHeight();
                tipsView.showTipsItem(info);
                // A sortOrder of -1000 schedules code 25, which re-runs showFreeTryTipIfNeeded
                // 3002 ms later.
                if (info.sortOrder == -1000) {
                    queueHandler.sendEmptyMessageDelayed(25, 3002L);
                }
                if (info.type == 4) {
                    ReportFacade.addItem(81159);
                }
                // Reads the button label after showTipsItem has applied the tip, so the impression
                // reports match what the user sees.
                String text = tipsView.getRightTextButton().getText().toString();
                if (!freeTryShown) {
                    if (GalleryActionUtils.getString(R.string.new_tips_download_free_try).equals(text)) {
                        freeTryShown = true;
                        ReportFacade.addItem(81220);
                    }
                }
                if (!buyShown) {
                    if (GalleryActionUtils.getString(R.string.new_tips_download_goto_buy).equals(text)) {
                        buyShown = true;
                        ReportFacade.addItem(81222);
                    }
                }
            } else if (info.imageId == 32768L) {
                if (View.VISIBLE != tipsView.getVisibility()) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                tipsView.setCollapsedHeight();
                tipsView.showTipsItem(info);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rejects positions outside the adapter's display items before getItemAt.
        if (null == mAdapter || !GalleryActionUtils.isValidIndex(position, mAdapter.getDisplayItems())) {
            return;
        }
        TransQueueItem item = mAdapter.getItemAt(position);
        if (item != null && !item.isActive() && item.downloadInfo != null) {
            // On the row's button, states 0 and 1 hand the item back to the service through
            // addDownloadPhotoList, and states 3 and 4 go through the storage-permission request
            // and then retry. Any other state does nothing.
            if (view.getId() == R.id.tqhb_button) {
                // 开始暂停
                List<DownloadPhotoInfo> photos = new ArrayList<>(1);
                photos.add(item.downloadInfo);
                switch (item.downloadInfo.downloadState) {
                    case 0:
                    case 1:
                        TransmitServiceManager.getInstance().addDownloadPhotoList(photos);
                        ReportFacade.addItem(81161);
                        break;
                    case 3:
                    case 4:
                        requestStoragePermission(getActivity(), photos); // 请求存储权限
                        ReportFacade.addItem(81162);
                        break;
                }
            } else {
                // For a finished download (state 2), photoId is used as a local file path. A
                // missing file shows a toast and the viewer is not opened.
                if (item.downloadInfo.downloadState == 2) {
                    if (!new File(item.downloadInfo.photoId).exists()) {
                        ToastUtils.show(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                }
                AbsImageInfo imageInfo = item.downloadInfo.toCloudImageInfo();
                ArrayList<AbsImageInfo> photoList = new ArrayList<>(1);
                photoList.add(imageInfo);
                // Opens the viewer on a list holding only this photo, with source code 31.
                CloudPhotoViewActivity.startFromCloudList(getActivity(), imageInfo.getKey(), photoList, 31);
                ReportFacade.addItem(80754);
            }
        } else if (item != null && item.isActive() && view.getId() == R.id.section_right_tv) {
            if (item.getStatusCode() == 3) {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), Activity.class);
                builder.setTitle(getString(R.string.transmit_cancel_download_tips_title));
                builder.setMessage(getString(R.string.transmit_cancel_download_tips_content));
                // The confirm action is attached to the negative-button slot and cancel to the
                // positive slot; the dialog builder's slots do not match the labels here.
                builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() { // 全部取消
                    @Override
                    public void onClick(DialogInterface dialog, int postiton) {
                        // Cancels every download in the service's full list, not only the
                        // displayed rows. Code 24 clears the tips a second later, and notification
                        // 1005 is dismissed.
                        TransmitServiceManager.getInstance().cancelDownloads(TransmitServiceManager.getInstance().getAllDownloadPhotoList());
                        if (null != queueHandler) {
                            queueHandler.sendEmptyMessageDelayed(24, 1000L);
                        }
                        ReportFacade.addItem(81163);
                        clearDownloadTips();
                        NotificationHelper.getInstance(getActivity()).cancelNotification(1005);
                    }
                });
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                    }
                });
                builder.createDialog(2).show();
            } else {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), Activity.class);
                builder.setTitle(getString(R.string.transmit_clear_download_tips_title));
                builder.setMessage(getString(R.string.transmit_clear_download_tips_content));
                builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() { // 清除已完成
                    @Override
                    public void onClick(DialogInterface dialog, int postiton) {
                        // Clearing goes through the service's clearCache; the list is updated
                        // through the observer callbacks, not here.
                        TransmitServiceManager.getInstance().clearCache();
                        clearDownloadTips();
                        ReportFacade.addItem(81165);
                    }
                });
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                    }
                });
                builder.createDialog(2).show();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Long press on an inactive item asks for confirmation. A finished item (state 2) gets the
        // remove-record wording and any other state gets the cancel-task wording; both confirm by
        // canceling just that one download.
        final TransQueueItem item = mAdapter.getItemAt(position);
        if (item != null && !item.isActive() && item.downloadInfo != null) {
            String title;
            String message;
            if (item.downloadInfo.downloadState == 2) {
                title = getString(R.string.transmit_remove_download_log_tips_title);
                message = getString(R.string.transmit_remove_download_log_tips_content);
            } else {
                title = getString(R.string.transmit_cancel_task_tips_title);
                message = getString(R.string.transmit_cancel_task_tips_content);
            }

            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), Activity.class);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    ArrayList<DownloadPhotoInfo> photos = new ArrayList<>(1);
                    photos.add(item.downloadInfo);
                    TransmitServiceManager.getInstance().cancelDownloads(photos);
                    clearDownloadTips();
                    ReportFacade.addItem(81164);
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                }
            });
            builder.createDialog(2).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        if (event == null) {
            return;
        }
        // Code 4 triggers the VIP tip update only for VIPs; updateVipTip also requires the user to
        // be logged in.
        if (event.code == 4 && AccountInfoManager.getInstance().isVip()) {
            updateVipTip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message == null) {
            return;
        }

        // Code 200 starts an immediate poll (8), which loads the list at once if the service is
        // inactive, or keeps polling every two seconds.
        if (message.getCode() == 200) {
            if (null != queueHandler) {
                Message handlerMessage = queueHandler.obtainMessage();
                handlerMessage.what = 8;
                queueHandler.sendMessage(handlerMessage);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the page view and recomputes the button each time the page becomes visible;
        // refreshEmptyState does nothing until the view is ready.
        if (isVisibleToUser) {
            ReportFacade.addItem(80747);
            refreshEmptyState();
        }
    }

    @Override
    public void showTip(int buttonId, TipInfo info) {
        if (info != null) {
            // Dispatches tip clicks by button id. The right button reports for type 4 tips. Close
            // on a 32768 tip stores the "L_S_D_BU_TI_T" timestamp that showFreeTryTipIfNeeded
            // reads. Any other tap on a 32768 tip opens the VIP pay or storage page and removes
            // the tip.
            if (buttonId == R.id.new_tips_loading_right_tvb) {
                if (info.type == 4) {
                    ReportFacade.addItem(81160);
                }
            } else if (buttonId == R.id.new_tips_loading_right_close) {
                if (info.imageId == 32768L) {
                    PrefStore.getInstance().putLong("L_S_D_BU_TI_T", System
                            .currentTimeMillis());
                }
            } else {
                if (info.imageId == 32768L) {
                    GalleryActionUtils.openVipPayOrStorage(getActivity(), "download");
                    TransmitTipsManager.getInstance().removeTask(info);
                    ReportFacade.addItem(81223);
                }
            }
        }
    }

    @Override
    public void hideTip(TipInfo info) {
        if (!isActivityAlive()) {
            return;
        }
        // Hides the view only when it is showing and the tip is one of the two image ids that
        // showWithMode displays.
        if (null != tipsView && tipsView.getVisibility() == View.VISIBLE) {
            if (info.imageId == 4096L || info.imageId == 32768L) {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    private void showFreeTryTipIfNeeded() {
        // Adds the buy tip for logged-in non-VIPs more than 24 hours after it was last closed.
        // Example: closed 25 hours ago gives 90,000,000 ms, over 86,400,000, so it is added; never
        // closed reads 0 and is also added. One tip instance is created lazily and reused, and
        // 81222 is reported each time it is queued.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            if (!AccountInfoManager.getInstance().isVip()) {
                long lastShownTime = PrefStore.getInstance().getLong("L_S_D_BU_TI_T", 0L);
                if (System.currentTimeMillis() - lastShownTime > 86400000L) {
                    if (defaultTipsItem == null) {
                        defaultTipsItem = MainTipsFactory.createBuyPlatinumTip();
                    }
                    ReportFacade.addItem(81222);
                    TransmitTipsManager.getInstance().addTask(defaultTipsItem);
                }
            }
        }
    }

    @Override
    public long getDelay() {
        return 36864L;
    }

    @Override
    public void onTaskStart(String taskTag) {
    }

    @Override
    public void onTaskRunning(String taskTag) {
    }

    /**
     * The adapter's task tag queue, including the initial list load, ends here, so the button and
     * empty view are recomputed from the finished list.
     */
    @Override
    public void onTaskComplete(String taskTag) {
        refreshEmptyState();
    }


}
