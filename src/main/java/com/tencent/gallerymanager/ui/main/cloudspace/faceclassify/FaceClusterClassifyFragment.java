/*
 * Fragment that shows the face-cluster tab in one of five layouts: an animation only, processing
 * with a simulated progress bar, an open button, a grid of face heads, or an empty page with an
 * upload button. refreshData reads FaceClusterManager on a single-thread executor, then posts to
 * the main thread to choose a state. EventBus events from the manager also change the state as
 * results arrive. setState records the previous state, and updateViewsForState uses it to start or
 * finish the progress ticks before switching panel visibility. When progress reaches 99,
 * startClustering submits a head-list request; the clustering flag blocks repeat requests until a
 * result event clears it.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.faceclassify;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.n.FaceClusterAdapter;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHeadData;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterManager;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterPhotosActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.GradientProgressBar;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸聚类Fragment，分为开启按钮、聚类进度、列表及空列表等状态
 */
public class FaceClusterClassifyFragment extends BaseFragment2 {

    /**
     * Both are captured in initData and used later by the permission dialog, the photo picker and
     * the head-click navigation.
     */
    private Context context;
    private FragmentActivity activity;
    // 根布局
    private LinearLayout rootView;

    // 当前状态:100-未开启;101-解析中;102-显示开启按钮;103-列表;104-空
    private int state;
    /**
     * The state before the last setState; updateViewsForState compares it with state to tell when
     * processing (101) starts or ends.
     */
    private int previousState;

    // 人脸头像列表
    private RecyclerView faceList;
    private NCGridLayoutManager layoutManager;
    private FaceClusterAdapter clusterAdapter;
    private FaceClusterAdapter.FaceClusterHeadListener headClickListener;
    /**
     * Null until initData, and onEvent treats null as "view not ready". refreshData replaces the
     * reference with the manager's list on the executor thread, while onEvent clears and refills
     * it in place.
     */
    private List<FaceClusterHeadData> clusterHeads;
    // 人脸lottie动画
    private LottieAnimationView loadingAnimation;

    // 首次未开启布局
    private LinearLayout openClusterLayout;
    private Button openButton;
    private TextView openTitle;
    private TextView openSubtitle;

    // 进度条
    private LinearLayout processingLayout;
    private TextView progressValueText;
    private GradientProgressBar progressBar;
    private TextView processText;

    // 云盘下空数据布局
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;

    /**
     * Written on the executor thread and read in the posted main-thread runnable, where false
     * selects the processing state (101).
     */
    private boolean dataLoaded = false;

    /**
     * True from startClustering until an event of type 101, 102, 104 or 105 resets it; while it is
     * true, further startClustering calls submit nothing.
     */
    private boolean clustering = false;
    /**
     * A single thread runs refreshData jobs one at a time; after onDestroy shuts it down,
     * refreshData submits nothing.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries the progress ticks and the 99% ellipsis loop; onDestroy and reaching 100% clear
     * every pending callback on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registration happens at construction, so events can arrive before onViewCreated; onEvent
     * guards against that case.
     */
    public FaceClusterClassifyFragment() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Applies only with privilege 2; otherwise the layout's own colors stay. It dereferences every
     * view, so it must run after the lookups in initViews.
     */
    private void applyVipTheme() {
        if (AccountInfoManager.getInstance().hasPrivilege(2)) {
            int vipColor = GalleryActionUtils.getColorCompat(R.color.vip_text_color);

            openButton.setTextColor(vipColor);
            openButton.setBackgroundResource(R.drawable.vip_golden_border_transprent_45);
            // 未开启样式
            openTitle.setTextColor(vipColor);
            openSubtitle.setTextColor(vipColor);
            // 聚类样式
            progressValueText.setTextColor(vipColor);
            progressBar.setStartColor(vipColor);
            progressBar.setEndColor(vipColor);
            progressBar.setBgBarColor(GalleryActionUtils.getColorCompat(R.color.gradient_progress_bar_bg_color_vip));
            processText.setTextColor(vipColor);
            // 无内容样式
            emptyText.setTextColor(vipColor);
            emptyButton.setTextColor(vipColor);
            emptyButton.setBackgroundResource(R.drawable.vip_golden_border_transprent_45);
        }
    }

    /**
     * Queues the merge tip only when the preference flag is true (default true), the list state
     * 103 is showing and there are at least two heads. For example, with one head no tip is
     * queued.
     */
    private void showMergeGuide() {
        final boolean hasTwoCluster = clusterHeads != null && clusterHeads.size() >= 2;
        final boolean guideEnabled = state == 103;
        if (PrefStore.getInstance().getBoolean("C_F_C_N_G_H_M", true)
                && guideEnabled && hasTwoCluster) {
            String title = getString(R.string.face_cluster_merge_guide_tips);
            TransmitTipsManager.getInstance().addTaskWithInfo(268435456L, 23,
                    28, 5, title);
        }
    }

    /**
     * 初始化
     */
    private void initData() {
        // Must run before initViews, which attaches the adapter and layout manager created here.
        context = getContext();
        activity = getActivity();
        layoutManager = new NCGridLayoutManager(context, 4);
        clusterHeads = new ArrayList<>();

        headClickListener = new FaceClusterAdapter.FaceClusterHeadListener() {
            @Override
            public void onHeadClick(FaceClusterHeadData data) {
                FaceClusterPhotosActivity.start(activity, data);
                // 分类主页-人脸聚类列表-点击头像
                ReportFacade.addItem(81982);
            }
        };
        // One adapter instance serves the fragment's lifetime; refreshData and onEvent push new
        // head lists into it and notify it.
        clusterAdapter = new FaceClusterAdapter(context, true, headClickListener);
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        // 人脸头像列表
        faceList = (RecyclerView) view.findViewById(R.id.rv_face_list);
        faceList.setAdapter(clusterAdapter);
        // 4列头像
        faceList.setLayoutManager(layoutManager);
        // Adds 13.5dp of space below every head cell.
        faceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = GalleryActionUtils.dpToPxNoActivity(13.5f);
            }
        });
        faceList.setHasFixedSize(true);

        // lottie动画
        loadingAnimation = (LottieAnimationView) view.findViewById(R.id.lottie_face_white);
        // 首次未开启布局
        openClusterLayout = (LinearLayout) view.findViewById(R.id.open_cluster_layout);
        openButton = (Button) openClusterLayout.findViewById(R.id.open_btn);
        // The button only opens the consent dialog; clustering is enabled from the dialog's agree
        // action.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog();
            }
        });
        openTitle = openClusterLayout.findViewById(R.id.open_text_1);
        openSubtitle = openClusterLayout.findViewById(R.id.open_text_2);
        // 进度布局
        processingLayout = (LinearLayout) view.findViewById(R.id.processing_layout);
        progressValueText = processingLayout.findViewById(R.id.progress_value);
        progressBar = processingLayout.findViewById(R.id.progress_bar);
        processText = processingLayout.findViewById(R.id.process_text);
        // 空布局
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyText = emptyLayout.findViewById(R.id.empty_text);
        emptyButton = (Button) emptyLayout.findViewById(R.id.empty_btn);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoSelect();
                // 分类主页-人脸聚类空-一键上传
                ReportFacade.addItem(81990);
            }
        });

        applyVipTheme();
    }

    /**
     * 云盘下为空时，打开照片多选页选图上传
     */
    private void openPhotoSelect() {
        // On confirm, the picked images are uploaded through GalleryActionUtils, and a green
        // "begin upload" tip appears when the upload callback reports success.
        SelectPhotoManager.getInstance()
                .setShowSort(true)
                .setMultiSelect(true)
                .setMultiSelect(true)
                .setAllowPreview(true)
                .setShowCheckAll(true)
                .setShowEdit(true)
                .startCloudSelect(context, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> list) {
                        GalleryActionUtils.uploadImagesWithCallback(FaceClusterClassifyFragment.this.activity, list, 68,
                                new GalleryActionUtils.UploadProgressCallback() {
                                    @Override
                                    public void onSuccess(int uploadSize, long uploadTraffic) {
                                        ToastUtils.showBottomTipByRes(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                                    }
                                });
                    }
                });
    }

    /**
     * 请求人脸头像列表，请求未返回前不重复请求
     */
    private synchronized void startClustering() {
        // The check and set both happen under the method's lock, so two concurrent callers cannot
        // both submit a request.
        if (!clustering) {
            clustering = true;
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only in onEvent, so later calls stay blocked until one
                    // of those events arrives.
                    FaceClusterManager.getInstance().requestHeadList();
                }
            });
        }
    }

    /**
     * 根据云特权，更新动画
     */
    private void updateLottieAnimation() {
        // Null before initViews has run.
        if (loadingAnimation == null) return;
        // Privileged users get the black asset set and everyone else the white one. Each branch
        // cancels first so that switching assets restarts playback cleanly.
        if (AccountInfoManager.getInstance().hasPrivilege(2)) {
            loadingAnimation.cancelAnimation();
            loadingAnimation.setImageAssetsFolder("images/cloud_face_black");
            loadingAnimation.setAnimation("lottie_black_face.json");
            loadingAnimation.playAnimation();
        } else {
            loadingAnimation.cancelAnimation();
            loadingAnimation.setImageAssetsFolder("images/cloud_face_white");
            loadingAnimation.setAnimation("lottie_white_face.json");
            loadingAnimation.playAnimation();
        }
    }

    /**
     * 根据状态修改布局
     */
    private void setState(final int newState) {
        // The old value is saved before it is overwritten so that updateViewsForState can detect
        // entering or leaving 101.
        previousState = state;
        state = newState;
        updateViewsForState();
    }

    /**
     * 弹出授予权限窗
     */
    private void showPermissionDialog() {
        // The agree text sits on the negative button, and only that button runs the enable flow;
        // the "not now" button does nothing beyond closing the dialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, activity.getClass());
        builder.setTitle(context.getString(R.string.permit_cloud_face_cluster_dialog_title));
        builder.setMessage(context.getString(R.string.permit_cloud_face_cluster_dialog_msg));
        builder.setNegativeButton(context.getString(R.string.permission_agreed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // State 101 is shown at once so progress starts before the enable result; a type
                // 106 event later either keeps processing or falls back to the open button (102).
                setState(101);
                FaceClusterManager.getInstance().requestClusterRefresh();
                // 分类主页-人脸聚类未开启-选择开启
                ReportFacade.addItem(81980);
            }
        });
        builder.setPositiveButton(context.getString(R.string.not_open_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.createDialog(2).show();
    }

    /**
     * 更新进度条，仿假进度，停在99%等待聚类结果
     *
     * @param base 进度值
     */
    private void updateProgress(final int base) {
        // Clamps the input to 0..100, so an input of 150 is handled as 100 and -3 as 0.
        int updateBase = base;
        if (updateBase > 100) {
            updateBase = 100;
        } else if (updateBase < 0) {
            updateBase = 0;
        }
        progressBar.setProgress(updateBase);
        progressValueText.setText(String.format("%d%%", updateBase));

        // Below 90 the bar advances one step every 500 ms; from 90 to 98 it advances one every
        // 1500 ms. Starting at 1, it reaches 90 after 89 steps (44.5 s) and 99 after 9 more (13.5
        // s), about 58 s in total.
        if (updateBase < 90) {
            int newBase = updateBase;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress(newBase + 1);
                }
            }, 500);
        } else if (updateBase < 99) {
            int newBase = updateBase;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress(newBase + 1);
                }
            }, 1500);
        } else if (updateBase == 99) {
            // 99%时循环显示动态省略号效果
            final int[] frameIndex = {0};
            final StringBuilder builder = new StringBuilder();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameIndex[0]++;
                    if (frameIndex[0] > 3) {
                        frameIndex[0] = 0;
                    }
                    builder.setLength(0);
                    for (int i = 0; i < frameIndex[0]; i++) {
                        builder.append(" ");
                    }
                    builder.append("99%");
                    for (int i = 0; i < frameIndex[0]; i++) {
                        builder.append(".");
                    }
                    progressValueText.setText(builder.toString());
                    mainHandler.postDelayed(this, 1000);
                }
            }, 1000);

            // 99%时，开始请求聚类结果
            startClustering();
        } else {
            // Any value of 100 or more clears every pending tick and the ellipsis loop; the posted
            // runnable is empty.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    /**
     * 加载数据
     */
    private void refreshData() {
        // 根据开启状态、数据拉取情况，切换布局
        if (!executor.isShutdown() && !executor.isTerminated()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // If the manager is not ready, the previous clusterHeads is kept and only
                    // dataLoaded is cleared.
                    if (FaceClusterManager.getInstance().isDataReady()) {
                        clusterHeads = FaceClusterManager.getInstance().getHeadDataList();
                        dataLoaded = true;
                    } else {
                        dataLoaded = false;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached or its view destroyed by the time this
                            // post runs.
                            if (!isActivityAlive() || !isViewAlive()) {
                                return;
                            }

                            clusterAdapter.setHeadList(clusterHeads);
                            clusterAdapter.notifyDataSetChanged();

                            // 未开启、解析中、无数据、正常，四种状态
                            if (!FaceClusterManager.isFaceClusterEnabled()) {
                                setState(100);
                            } else if (!dataLoaded) {
                                setState(101);
                            } else if (clusterHeads.isEmpty()) {
                                setState(104);
                            } else {
                                setState(103);
                            }
                        }
                    });

                    // Runs after every refresh whatever state was chosen; it is skipped only while
                    // a request is already in flight.
                    startClustering();
                }
            });
        }
    }

    /**
     * 根据状态更新布局
     */
    private void updateViewsForState() {

        // 从解析中切换到其他有效状态时，进度直接置为100；进入解析中时从1开始
        if ((previousState == 101 && state != 101 && isValidState(state))) {
            updateProgress(100);
        } else if (previousState != 101 && state == 101) {
            updateProgress(1);
        }

        // Each case sets all five panels explicitly. 103 is the only one that hides the animation,
        // and default looks like 100 but sends no report.
        switch (state) {
            // 100-未开启
            case 100: {
                loadingAnimation.setVisibility(View.VISIBLE);
                updateLottieAnimation();
                openClusterLayout.setVisibility(View.GONE);
                processingLayout.setVisibility(View.GONE);
                faceList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                break;
            }
            // 101-解析中
            case 101: {
                // 切换按钮、头像、空布局显示隐藏
                loadingAnimation.setVisibility(View.VISIBLE);
                updateLottieAnimation();
                openClusterLayout.setVisibility(View.GONE);
                processingLayout.setVisibility(View.VISIBLE);
                faceList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

                break;
            }
            // 102-显示开启按钮
            case 102: {
                loadingAnimation.setVisibility(View.VISIBLE);
                updateLottieAnimation();
                openClusterLayout.setVisibility(View.VISIBLE);
                processingLayout.setVisibility(View.GONE);
                faceList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                // 分类主页-人脸聚类开启按钮-展示
                ReportFacade.addItem(81979);
                break;
            }
            // 103-列表
            case 103: {
                loadingAnimation.setVisibility(View.GONE);
                openClusterLayout.setVisibility(View.GONE);
                processingLayout.setVisibility(View.GONE);
                faceList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // 分类主页-人脸聚类列表-展示
                ReportFacade.addItem(81981);
                break;
            }
            // 104-空
            case 104: {
                loadingAnimation.setVisibility(View.VISIBLE);
                updateLottieAnimation();
                openClusterLayout.setVisibility(View.GONE);
                processingLayout.setVisibility(View.GONE);
                faceList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                // 分类主页-人脸聚类空-展示
                ReportFacade.addItem(81989);
                break;
            }
            default: {
                loadingAnimation.setVisibility(View.VISIBLE);
                updateLottieAnimation();
                openClusterLayout.setVisibility(View.GONE);
                processingLayout.setVisibility(View.GONE);
                faceList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void resetPendingLoad() {
        super.resetPendingLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds it.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_face_classify, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases everything the constructor and refreshData set up: the EventBus registration,
        // the executor and any pending handler callbacks.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
            executor.shutdown();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 收到通知更新布局
     *
     * @param event 更新通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterManager.FaceClusterEvent event) {
        // Before the view exists only the head-list results are taken, to clear the request flag.
        if (clusterHeads == null || faceList == null) {
            if (event.type == 101 || event.type == 102 || event.type == 104 || event.type == 105) {
                clustering = false;
            }
            return;
        }
        // Type 101 carries the head list, 102 returns to processing, 104 shows the open button,
        // 105 only clears the flag, 106 carries the enable result and 108 the merge result.
        switch (event.type) {
            // 头像列表结果
            case 101: {
                clustering = false;
                // 成功时用返回的头像列表更新列表界面
                if (event.isSuccess() && event.data instanceof ArrayList) {
                    ArrayList<FaceClusterHeadData> headDataList = (ArrayList<FaceClusterHeadData>) event.data;
                    if (headDataList != null && !headDataList.isEmpty()) {
                        // Clearing, refilling and the state change all happen while holding the
                        // list's own monitor.
                        synchronized (clusterHeads) {
                            clusterHeads.clear();
                            clusterHeads.addAll(headDataList);
                            setState(103);
                        }
                        // The adapter receives the same list instance that the fragment keeps
                        // mutating.
                        clusterAdapter.setHeadList(clusterHeads);
                        clusterAdapter.notifyDataSetChanged();
                    } else {
                        synchronized (clusterHeads) {
                            clusterHeads.clear();
                            setState(104);
                        }
                    }
                    dataLoaded = true;
                }
                break;
            }
            case 102: {
                clustering = false;
                setState(101);
                break;
            }
            case 104: {
                clustering = false;
                setState(102);
                break;
            }
            case 105: {
                clustering = false;
                break;
            }
            // 开启人脸聚类结果
            case 106: {
                // A failure relabels the open button with the retry text and shows it again.
                if (!event.isSuccess()) {
                    openButton.setText(R.string.open_fail_try_again);
                    setState(102);
                } else {
                    setState(101);
                    startClustering();
                }
                break;
            }
            // 人脸聚类合并结果
            case 108: {
                // A failed merge only shows a tip. Success restarts processing and re-requests the
                // head list so the merged clusters appear.
                if (!event.isSuccess()) {
                    ToastUtils.showTopTipByRes(R.string.face_cluster_merge_failed, ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    // 人脸聚类合并成功
                    ReportFacade.addItem(81984);
                    setState(101);
                    startClustering();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null before the view exists; the next state change replays the animation through
        // updateLottieAnimation.
        if (loadingAnimation != null) {
            loadingAnimation.pauseAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String LOG = "onResume start isShowing = " + getUserVisibleHint2();
        // Refreshes only when getUserVisibleHint2 reports the tab as showing, so hidden tabs do no
        // work on resume.
        if (getUserVisibleHint2()) {
            refreshData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data must exist before views, because initViews binds the adapter and layout manager.
        initData();
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the view exists; refreshData's posted runnable then returns
        // early because the view is not alive.
        super.setUserVisibleHint(isVisibleToUser);
        String LOG = "setUserVisibleHint isVisibleToUser = " + isVisibleToUser;
        if (isVisibleToUser) {
            // 分类主页-人脸聚类-展示
            ReportFacade.addItem(81977);
            refreshData();
            // Because refreshData is asynchronous, this reads the state from before the refresh,
            // so the guide reflects the previously shown layout.
            showMergeGuide();
        }
    }


    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
    }

    /**
     * Only the five known states count, so leaving 101 for any other value does not finish the
     * progress bar.
     */
    private boolean isValidState(int state) {
        return state == 100 || state == 101
                || state == 102 || state == 103
                || state == 104;
    }
}
