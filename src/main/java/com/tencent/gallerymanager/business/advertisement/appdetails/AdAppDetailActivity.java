/*
 * Shows the details of one advertised app and lets the user download, install or open it. A caller
 * goes through launch, or startWithVideo, which opens the installed app at once or passes the ad
 * model and a come-from code to the activity in its extras. onCreate builds the views, reads the
 * extras and starts a background request for the app's details. The reply is posted back to the UI
 * thread and either fills the page or shows the empty state. Download progress arrives as
 * DownloadItem events on the event bus and drives the download button's text, and comeFrom decides
 * video mode, the button suffix and which report items are sent.
 */
package com.tencent.gallerymanager.business.advertisement.appdetails;

import TelnoNex.CSGetSoftDetail;
import TelnoNex.SCGetSoftDetail;
import TelnoNex.SnapShotPic;
import TelnoNex.SoftDetail;
import TelnoNex.SoftKeyV2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.business.advertisement.ads.VolumeBroadcastReceiver;
import com.tencent.gallerymanager.business.advertisement.videoad.SoftwareVideoController;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.DownloadItem;
import com.tencent.gallerymanager.service.downloadapp.DownloadItem.DownloadStatus;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils.TipType;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.SignatureUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告详情页
 */
public class AdAppDetailActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private static final String TAG = AdAppDetailActivity.class.getSimpleName();

    private ImageView backButton;
    private RoundedImageView appIcon;
    private TextView appNameText;
    private TextView scoreText;
    private TextView downloadTimesText;
    private TextView dateText;
    private TextView versionText;
    private TextView sizeText;
    private TextView detailText;
    private TextView officialText;//官方/非官方
    private TextView safeText;//安全/不安全
    private TextView noPhotoText;
    private RecyclerView photoRecycler;
    private AdAppDetailAdapter adapter;
    private GlideImageLoader imageLoader;//glide加载器
    private ViewStub noPhotoStub;//无内容时界面
    private ScrollView scrollView;
    private View noPhotoView;
    private View iconLeftView;
    private View iconRightView;
    private View verticalDivider;
    private View verticalDivider2;
    private LinearLayout dateVersionSizeLayout;
    private ImageView noPhotoImage;
    private RelativeLayout topNavLayout;
    private Button downloadButton;
    private RelativeLayout rootLayout;
    private LinearLayout seeAllLayout;
    private RelativeLayout bottomAppDetailLayout;
    private RelativeLayout topAppDetailLayout;
    private RelativeLayout bottomDownloadLayout;
    private String description, fileUrl;
    private ArrayList<String> snapShotUrls;

    private AdDisplayModel adModel;//详情对象
    /*广告视频控制类*/
    private NiceVideoPlayer videoPlayer;
    private SoftwareVideoController videoController;
    private LottieAnimationView loadingAnimation;
    private DownloadItem.DownloadStatus downloadStatus;//下载状态
    /**
     * Written by startWithVideo and read in initViews when the controller is built; nothing resets
     * it, so a later plain launch reuses the last value.
     */
    private static SoftwareVideoController.VideoAdCallback sVideoPlaybackConfig;
    private static int sVideoType;
    private VolumeBroadcastReceiver volumeReceiver;
    private int comeFrom = 0;

    /**
     * 功能描述: <br> 应用下载详情页面进来并且有视频
     * 〉
     */
    public static void startWithVideo(final Activity activity, final AdDisplayModel addDetail, final int videoType, final int comeFrom, SoftwareVideoController.VideoAdCallback playbackConfig) {
        // launch only hands the intent to the system, and the activity is created after it
        // returns, so setting the static fields after this call still happens before initViews
        // reads them. When the package is already installed, no activity starts and the fields are
        // stored anyway.
        launch(activity, addDetail, comeFrom);
        sVideoPlaybackConfig = playbackConfig;
        sVideoType = videoType;
    }

    /**
     * A null model still starts the activity; readIntentExtras2 then shows an error tip and
     * finishes.
     */
    public static void launch(final Context context, final AdDisplayModel addDetail, final int comeFrom) {
        if (addDetail != null && SignatureUtils.isPackageInstalled(context.getApplicationContext(), addDetail.P)) {//已经安装,直接打开
            PackageUtils.launchApp(context, addDetail.P);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_key", addDetail);
        bundle.putInt("come_from", comeFrom);
        intent.putExtras(bundle);
        intent.setClass(context, AdAppDetailActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity; CLEAR_TOP brings an existing instance to the top instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_app_detail);
        ReportFacade.addItem(82695);
        // The views must exist before readIntentExtras2, because it calls loadDetailFromServer,
        // which shows or hides them straight away.
        initViews();
        readIntentExtras2();
    }

    /**
     * 功能描述: <br> 从服务端拉取信息
     * 〉
     */
    private void loadDetailFromServer() {
        // Video mode needs both a non-zero comeFrom and a non-empty videoUrl. onBackPressed tests the
        // same condition to decide whether to show the exit dialog.
        if (comeFrom != 0 && !TextUtils.isEmpty(adModel.videoUrl)) {
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setUp(adModel.videoUrl, null);//网络的地址
            videoPlayer.start();
            topNavLayout.setVisibility(View.GONE);//去掉头部的返回和标题
            loadingAnimation.setVisibility(View.VISIBLE);
        } else {
            videoPlayer.setVisibility(View.GONE);
            topNavLayout.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
            // Outside video mode the scroll view is anchored below the top bar, so the restored
            // title bar does not cover the content.
            RelativeLayout.LayoutParams diyProLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();//滚动控件放在标题下面
            diyProLp.addRule(RelativeLayout.BELOW, R.id.rl_top_navigation);
        }

        // The request blocks, so it runs on the pool thread. Each outcome posts its UI work
        // through runOnUiThread and only when isActivityAlive holds, so no views are touched after
        // the page is gone.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                SoftKeyV2 softKey = new SoftKeyV2();
                softKey.pkgName = adModel.P;
                ArrayList<SoftKeyV2> softKeyList = new ArrayList<>();
                softKeyList.add(softKey);
                CSGetSoftDetail cs = new CSGetSoftDetail(softKeyList);
                SCGetSoftDetail sc = (SCGetSoftDetail) SharkSender.sendData(2237, cs, new SCGetSoftDetail());
                // Only a non-null reply with retCode 0 counts as success; anything else shows the
                // error tip and the empty state. A successful reply with an empty detail list
                // dismisses the loading indicator and shows the empty state.
                if (sc != null && sc.retCode == 0) {
                    if (CollectionUtils.isCollectionNotEmpty(sc.vecSoftDetail)) {
                        // Only the first entry is used, since the request asks for a single
                        // package.
                        final SoftDetail softDetail = sc.vecSoftDetail.get(0);
                        if (isActivityAlive()) {
                            AdAppDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every outcome dismisses the loading indicator that initViews
                                    // shows.
                                    dismissLoadingDialog();
                                    setNoContentState(false);
                                    bindSoftDetail(softDetail);
                                }
                            });
                        }
                    } else if (isActivityAlive()) {
                        AdAppDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                setNoContentState(true);
                            }
                        });
                    }
                } else {
                    if (isActivityAlive()) {
                        AdAppDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.showTopTip(getString(R.string.str_privacy_server_err_verify), TipType.TYPE_ORANGE);
                                setNoContentState(true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 功能描述: <br> 初始化控件
     * 〉
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.container);
        iconLeftView = findViewById(R.id.iv_icon_left);
        iconRightView = findViewById(R.id.iv_icon_right);
        verticalDivider = findViewById(R.id.view_vertical);
        verticalDivider2 = findViewById(R.id.view_vertical_2);
        appIcon = (RoundedImageView) findViewById(R.id.iv_app_icon);
        appNameText = (TextView) findViewById(R.id.tv_app_name);
        scoreText = (TextView) findViewById(R.id.tv_score);
        downloadTimesText = (TextView) findViewById(R.id.tv_download_times);
        dateText = (TextView) findViewById(R.id.tv_app_date);
        versionText = (TextView) findViewById(R.id.tv_app_version);
        sizeText = (TextView) findViewById(R.id.tv_app_size);
        detailText = (TextView) findViewById(R.id.tv_app_detail);
        officialText = (TextView) findViewById(R.id.tv_green_official);
        safeText = (TextView) findViewById(R.id.tv_green_safe);
        seeAllLayout = (LinearLayout) findViewById(R.id.ll_see_all_text_layout);
        dateVersionSizeLayout = (LinearLayout) findViewById(R.id.ll_date_version_size);
        seeAllLayout.setOnClickListener(this);
        downloadButton = (Button) findViewById(R.id.btn_download_app);
        downloadButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        topNavLayout = (RelativeLayout) findViewById(R.id.rl_top_navigation);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        noPhotoStub = (ViewStub) findViewById(R.id.vs_none_photo_layout);
        photoRecycler = (RecyclerView) findViewById(R.id.rv_app_detail_page);
        imageLoader = new GlideImageLoader<>(this);
        // snapShotUrls is still null here; the adapter starts with its own empty list and receives
        // the URLs later through addPhotos in bindSoftDetail.
        adapter = new AdAppDetailAdapter(AdAppDetailActivity.this, snapShotUrls, imageLoader);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(AdAppDetailActivity.this);
        linearLayoutManager.setModuleName("ad_app_detail_activity");
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(linearLayoutManager);
        photoRecycler.setAdapter(adapter);
        // Item spacing of 6.25dp on three sides and 0dp on the fourth, in the decoration's
        // argument order.
        EdgeSpacingDecoration edgeSpacingDecoration = new EdgeSpacingDecoration(GalleryActionUtils.dip2px(6.25f), GalleryActionUtils.dip2px(6.25f), GalleryActionUtils.dip2px(0f), GalleryActionUtils.dip2px(6.25f));
        photoRecycler.addItemDecoration(edgeSpacingDecoration);
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        /*顶部详情和底部按钮*/
        topAppDetailLayout = (RelativeLayout) findViewById(R.id.rl_top_app_detail);
        bottomAppDetailLayout = (RelativeLayout) findViewById(R.id.rl_bottom_app_detail);
        bottomDownloadLayout = (RelativeLayout) findViewById(R.id.rl_bottom_download);//底部下载
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.nvp_ad);//广告视频控件
        videoPlayer.setPlayerType(222);
        videoController = new SoftwareVideoController(AdAppDetailActivity.this, sVideoType, sVideoPlaybackConfig);
        videoPlayer.setController(videoController);
        // The progress ring is built in code and added to the root layout, so it can be pinned to
        // the video player's bottom right corner. It is 70dp square and hangs 5dp below the
        // player's bottom edge, and it stays hidden until video mode shows it.
        loadingAnimation = new LottieAnimationView(this);
        loadingAnimation.setImageAssetsFolder("images/ad_progress");
        loadingAnimation.setAnimation("lottie_ad_progress.json");
        loadingAnimation.setVisibility(View.GONE);
        int binderSize = GalleryActionUtils.dip2px(70f);
        RelativeLayout.LayoutParams process_lp = new RelativeLayout.LayoutParams(binderSize, binderSize);
        process_lp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        process_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        process_lp.bottomMargin = -GalleryActionUtils.dip2px(5f);// 广告进度的圆环靠近控制条
        rootLayout.addView(loadingAnimation, process_lp);
        // Pausing and resuming the video pauses and resumes the ring animation so the two stay in
        // step.
        videoController.setVideoEventListener(new SoftwareVideoController.VideoEventListener() {
            @Override
            public void onPause() {
                loadingAnimation.pauseAnimation();
            }

            @Override
            public void onResume() {
                loadingAnimation.resumeAnimation();
            }
        });
        // Refreshes the controller's volume icon on each system volume change; the receiver is
        // unregistered in onDestroy.
        volumeReceiver = new VolumeBroadcastReceiver(videoController::refreshVolumeIcon);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, intentFilter);
        // Visible until the server reply, or the failure, reaches one of the UI callbacks in
        // loadDetailFromServer.
        showLoading(getString(R.string.backup_loading));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The checks run in a set order: an installed package shows open, an existing APK file is
        // treated as a finished download and shows install, and otherwise the default download
        // text is shown. It runs on each resume, so the button is right again after the user
        // returns from installing.
        if (SignatureUtils.isPackageInstalled(getApplicationContext(), adModel.P)) {//已经安装,直接打开
            downloadButton.setText(getString(R.string.open));
        } else if (isApkDownloaded()) {
            updateDownloadStatus(new DownloadItem("", DownloadItem.DownloadStatus.STATUS_FINISH, 0));
        } else {
            updateDownloadButtonText();
        }
    }

    /**
     * 功能描述: <br> 判断apk是否下载完毕了
     * 〉
     */
    private boolean isApkDownloaded() {
        // The file name must match the one used by buildDownloadTask and matched in onEvent. Only
        // the file's existence is checked, not whether it is complete.
        final String filePath = StoragePaths.getApkDir() + File.separator + adModel.w + ".apk";
        final File file = new File(filePath);
        return file.exists();
    }

    /**
     * 功能描述: <br> 详情读取
     * 〉
     */
    private void readIntentExtras2() {
        // Registered before any early return, so even a page that finishes at once is unregistered
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reset first so a failed or empty extras read leaves the page in non-video mode.
        comeFrom = 0;
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                adModel = bundle.getParcelable("intent_key");
                comeFrom = bundle.getInt("come_from");
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        if (adModel == null) {
            ToastUtils.showTopTipByRes(R.string.ad_app_download_error_tips, TipType.TYPE_ORANGE);
            // Calling finish inside onCreate moves the activity straight to onDestroy, so
            // onResume, which dereferences adModel, never runs with a null model.
            finish();
            return;
        }
        loadDetailFromServer();
    }

    /**
     * 功能描述: <br> 绑定数据
     * 〉
     */
    private void bindSoftDetail(SoftDetail softDetail) {
        // A null detail leaves the page as setNoContentState(false) left it.
        if (softDetail == null) {
            return;
        }

        iconLeftView.setVisibility(View.VISIBLE);
        iconRightView.setVisibility(View.VISIBLE);
        verticalDivider.setVisibility(View.VISIBLE);
        verticalDivider2.setVisibility(View.VISIBLE);
        bottomDownloadLayout.setVisibility(View.VISIBLE);
        bottomAppDetailLayout.setVisibility(View.VISIBLE);
        imageLoader.displayUrlPriority(appIcon, softDetail.softCommon.logoUrl);
        appNameText.setText(softDetail.softKey.softName);
        DecimalFormat format = new DecimalFormat("#.##");
        scoreText.setText(getString(R.string.ad_app_rate, format.format(softDetail.averageRating / softDetail.ratingCount)));
        long downloadTimes = softDetail.softCommon.downloadTimes;
        String downloadStr;
        if (downloadTimes > 10000000) {
            downloadStr = getString(R.string.ad_app_download_times, format.format(downloadTimes / 100000000f));
        } else {
            downloadStr = getString(R.string.ad_app_download_times_s, format.format(downloadTimes));
        }
        downloadTimesText.setText(downloadStr);
        String officialStr;
        long flag = softDetail.softCommon.flag;
        // Bits 0 and 1 are added together: exactly one set bit gives 1 (official), both set give 2
        // (unofficial), and neither gives 0 (unknown). For example flag 0b01 gives 1 and flag 0b11
        // gives 2.
        int officialFlag = (int) ((flag & 0x01) + ((flag >> 1) & 0x01));
        if (officialFlag == 1) {//官方
            officialStr = getString(R.string.ad_app_official_text);
        } else if (officialFlag == 2) {//非官方
            officialStr = getString(R.string.ad_app_unofficial_text);
        } else {
            officialStr = getString(R.string.ad_app_unknow_text);
        }
        officialText.setText(officialStr);
        String safeStr;
        // The same two-bit sum on bits 2 and 3. Flag 0b0100 gives 1 (safe), 0b1100 gives 2
        // (unsafe), and 0b0000 gives unknown.
        int safeFlag = (int) (((flag >> 2) & 0x01) + ((flag >> 3) & 0x01));
        if (safeFlag == 1) {//安全
            safeStr = getString(R.string.ad_app_safe_text);
        } else if (safeFlag == 2) {//不安全
            safeStr = getString(R.string.ad_app_unsafe_text);
        } else {
            safeStr = getString(R.string.ad_app_unknow_text);
        }
        safeText.setText(safeStr);
        dateText.setText(softDetail.publishTime);
        versionText.setText(getString(R.string.ad_app_version, softDetail.softKey.versionName));
        sizeText.setText(getString(R.string.ad_app_size, FileSizeUtil.formatFileSize(softDetail.softCommon.fileSize)));
        detailText.setText(softDetail.description);
        // Kept so expandDescription can set the full text again after lifting the line limit.
        description = softDetail.description;
        // Used by buildDownloadTask only when the ad model has no download URL of its own.
        fileUrl = softDetail.softCommon.fileUrl;
        ArrayList<SnapShotPic> snapShotUrls = softDetail.snapShotUrls;
        this.snapShotUrls = new ArrayList<>();
        // Null snapshot entries are skipped, so the list may be shorter than the server's.
        for (SnapShotPic pic : snapShotUrls) {
            if (pic != null) {
                this.snapShotUrls.add(pic.rawUrl);
            }
        }
        // addPhotos appends to the adapter's list instead of replacing it.
        adapter.addPhotos(this.snapShotUrls);
    }

    private void startDownload() {
        DownloadAppUtils.startRetry(buildDownloadTask());
    }

    private void cancelDownload() {
        DownloadAppUtils.sendRemoveMessage(buildDownloadTask());
    }

    /**
     * 功能描述: <br> 先判断当前网络: 非WiFi网络则弹框再次确认，让用户手动确认开始下载。WiFi网络则直接开始下载动作
     * 〉
     */
    private void checkNetworkAndDownload() {
        // With no connection only a tip is shown. On a connection other than WiFi the download
        // waits for the user to confirm in the dialog, and cancelling or dismissing it does
        // nothing.
        if (NetworkUtils.isNetConnected(AdAppDetailActivity.this)) {
            if (NetworkUtils.getNetType(AdAppDetailActivity.this) != NetworkUtils.NetworkType2.WIFI) {
                String title = GalleryActionUtils.getStringRes(R.string.ad_app_download_tips_title);
                String subtitle = GalleryActionUtils.getStringRes(R.string.ad_app_download_tips_subtitle);
                String okConfirm = GalleryActionUtils.getStringRes(R.string.download_now);
                String cancel = GalleryActionUtils.getStringRes(R.string.download_cancel);
                CommonDialog.show(AdAppDetailActivity.this, title, subtitle, okConfirm, cancel, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            } else {//WiFi网络直接下载
                startDownload();
            }
        } else {
            ToastUtils.showBottomTipByRes(R.string.ad_app_download_no_connect_tips, TipType.TYPE_ORANGE);
        }
    }

    /**
     * 功能描述: <br> 构建下载任务
     * 〉
     */
    private DownloadAppInfo buildDownloadTask() {
        DownloadAppInfo downloadTask = new DownloadAppInfo();
        downloadTask.title = adModel.title;
        downloadTask.packageName = adModel.P;
        downloadTask.fileName = adModel.w + ".apk";
        // The ad's own URL takes precedence; fileUrl stays null until bindSoftDetail runs, so
        // before then an ad without one gets a null download URL.
        if (!TextUtils.isEmpty(adModel.O)) {
            // The download and source URLs are always set to the same value.
            downloadTask.downloadUrl = downloadTask.sourceUrl = adModel.O;
        } else {
            downloadTask.downloadUrl = downloadTask.sourceUrl = fileUrl;
        }
        downloadTask.adId = adModel.i;
        downloadTask.appName = adModel.w;
        return downloadTask;
    }

    /**
     * 功能描述: <br> 更新下载的状态
     * 〉
     */
    private void updateDownloadStatus(DownloadItem item) {
        // Stored so onClick can tell that a download is running and cancel it instead of starting
        // another.
        downloadStatus = item.status;
        if (downloadStatus == DownloadStatus.STATUS_IDLE) {
            // The idle state shows the same downloading text as a running download with no
            // progress yet.
            downloadButton.setText(getString(R.string.downloading));
        } else if (downloadStatus == DownloadStatus.STATUS_DOWNLOADING) {//下载中，处理进度
            if (item.progress > 0) {
                // The progress is shown only once it is above zero; at zero the plain downloading
                // text is shown.
                downloadButton.setText(String.format(Locale.getDefault(), getString(R.string.ad_app_download_process), item.progress));
            } else
                downloadButton.setText(getString(R.string.downloading));
        } else if (downloadStatus == DownloadStatus.STATUS_FINISH) {//下载完成
            downloadButton.setText(getString(R.string.install));
        } else if (downloadStatus == DownloadStatus.STATUS_FAIL || downloadStatus == DownloadStatus.STATUS_PAUSE) {
            downloadButton.setText(getString(R.string.download_continue));
        } else {
            // Any other status falls back to the default label, with the comeFrom suffix.
            updateDownloadButtonText();
        }
    }

    /**
     * 功能描述: <br> 更新下载按钮文字
     * 〉
     */
    private void updateDownloadButtonText() {
        String downLoadStr = getString(R.string.download);
        if (comeFrom != 0) {
            // A fixed suffix is appended whenever the page was opened with a non-zero comeFrom.
            downLoadStr += "领积分";
        }
        downloadButton.setText(downLoadStr);
    }

    private void setNoContentState(boolean show) {
        if (show) {
            // A ViewStub can be inflated only once, so the inflated view is cached, and the detail
            // sections are hidden only on that first inflate. Later calls only make the cached
            // view visible again.
            if (noPhotoView == null) {
                noPhotoView = noPhotoStub.inflate();
                noPhotoText = (TextView) noPhotoView.findViewById(R.id.none_photo_tv);
                noPhotoImage = (ImageView) noPhotoView.findViewById(R.id.none_photo_iv);
                noPhotoImage.setImageResource(R.mipmap.no_photo_timelist);
                topAppDetailLayout.setVisibility(View.GONE);
                bottomDownloadLayout.setVisibility(View.GONE);
                bottomDownloadLayout.setVisibility(View.GONE);
                seeAllLayout.setVisibility(View.GONE);
                dateVersionSizeLayout.setVisibility(View.GONE);
                noPhotoText.setText(R.string.ad_app_no_content);
            }
            if (noPhotoView.getVisibility() != View.VISIBLE) {
                noPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            // Every detail section is restored, whether or not the empty view was ever inflated.
            if (noPhotoView != null && noPhotoView.getVisibility() == View.VISIBLE)
                noPhotoView.setVisibility(View.GONE);
            topAppDetailLayout.setVisibility(View.VISIBLE);
            bottomDownloadLayout.setVisibility(View.VISIBLE);
            bottomDownloadLayout.setVisibility(View.VISIBLE);
            seeAllLayout.setVisibility(View.VISIBLE);
            dateVersionSizeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void expandDescription() {
        // The see-all entry is hidden for good, since the text is now shown in full.
        seeAllLayout.setVisibility(View.GONE);
        detailText.setMaxLines(Integer.MAX_VALUE);
        detailText.setText(description);
    }

    /**
     * 功能描述: <br> 页面点击事件
     * 〉
     */
    @Override
    public void onClick(View view) {
        // The download button checks in order: an installed package opens the app, a running
        // download is cancelled, an existing APK is installed, and otherwise a download starts
        // after the network check.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_see_all_text_layout) {
            expandDescription();
        } else if (id == R.id.btn_download_app) {
            if (SignatureUtils.isPackageInstalled(getApplicationContext(), adModel.P)) {//已经安装,直接打开
                PackageUtils.launchApp(AdAppDetailActivity.this, adModel.P);
                return;
            }
            if (downloadStatus == DownloadStatus.STATUS_DOWNLOADING) {//下载中,点击则取消
                cancelDownload();
                return;
            }
            //apk如果已经下载，则开始安装
            if (isApkDownloaded()) {
                DownloadAppUtils.installApk(StoragePaths.getApkDir() + File.separator + adModel.w + ".apk");
            } else {
                //未下载，开始下载
                checkNetworkAndDownload();
                // Reported when the user asks to download, even if the network check then stops it
                // or the user declines the dialog.
                ReportFacade.addItem(82696);
                if (comeFrom == 1) {
                    ReportFacade.addItem(83225);
                }
            }
        }
    }

    /**
     * 功能描述: <br> 返回按钮
     * 〉
     */
    @Override
    public void onBackPressed() {
        // Matches the video-mode condition in loadDetailFromServer, so the exit dialog appears
        // only when the page is playing a video. adModel is checked because the page may be
        // closing after a missing model.
        if (comeFrom != 0 && adModel != null && !TextUtils.isEmpty(adModel.videoUrl)) {
            videoController.showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded, because initViews or readIntentExtras2 may not have completed
        // for a page that is closing early.
        super.onDestroy();
        if (null != videoPlayer) {
            videoPlayer.release();
        }
        if (null != volumeReceiver) {
            unregisterReceiver(volumeReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /***********************************************************************************************
     * 事件总线
     *
     *************************************************************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadItem item) {
        // Runs on the main thread, so it can update the button directly.
        if (item == null) {
            return;
        }
        // Events for other downloads are ignored, matched by the same APK file name as
        // buildDownloadTask, case-insensitive.
        if (item.name == null || adModel == null || !item.name.equalsIgnoreCase(adModel.w + ".apk")) {
            return;
        }
        // The finish report depends on where the page was opened from; any comeFrom other than 1
        // or 2 sends no report.
        if (item.status == DownloadStatus.STATUS_FINISH) {
            if (comeFrom == 1) {
                ReportFacade.addItem(83160);
            } else if (comeFrom == 2) {
                ReportFacade.addItem(83188);
            }
        }
        updateDownloadStatus(item);
    }

}
