/*
 * Shows a bottom-anchored dialog that uploads a set of images to a team album and reports progress
 * as thumbnails, a progress bar and a percentage line. shareImages drops entries with a repeated
 * fileId, fills the thumbnail grid and the fileId lookup map, and sizes the grid to at most three
 * rows. startUpload then registers mStub with TransmitServiceManager on a pool thread and hands
 * the images to CloudAlbumUploader. The mStub callbacks update each ThumbItem by fileId, add up
 * uploaded bytes and finished files, and post UI refreshes to mHandler. A timed fake progress
 * climbs to 40% until real byte progress passes it; a failure pauses with a retry button, and when
 * the finished count reaches the total a success dialog opens and this one closes.
 */
package com.tencent.gallerymanager.business.galsavia.ui;

import GalsaVia.AccountInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.galsavia.api.GalsaViaApi.ResultCallback;
import com.tencent.gallerymanager.galsavia.error.TeamErrorCode;
import com.tencent.gallerymanager.upload.convert.GalsaViaMapper;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.adapter.CloudMiniShareAdapter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.viewholder.ThumbItem;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.EnergyProgressBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.share.ShareHelper;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 分享到协作相册的进度弹窗
 */
public class ShareTeamProgressDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = ShareTeamProgressDialog.class.getSimpleName();

    private EnergyProgressBar mEnergyProgressBar;
    private RecyclerView mRecyclerView;
    private CloudMiniShareAdapter mCloudMiniShareAdapter;
    private TextView mTitleTV;
    private TextView mRetryTV;
    private ImageView mCloseIV;
    private TextView mSubTitle;
    private BaseDialog mExitDialog;
    private NCGridLayoutManager mGridLayoutManger;
    private String mDefaultImgPath;

    /**
     * Number of distinct files in the current attempt; notifyUploadFinished compares mOkCount
     * against it to detect completion.
     */
    private int mTotalCount;
    private int mOkCount;
    /**
     * Sum of the sizes of the distinct files; the denominator of the real percentage in
     * updateSize.
     */
    private long mTotalSize;
    private long mOkSize;
    private TeamAlbumInfoBean mTeamAlbumInfoBean;

    /**
     * Maps each fileId to its thumbnail item, so upload callbacks that carry only UploadPhotoInfo
     * can find and update the right cell; callbacks for fileIds not in the map are ignored.
     */
    private HashMap<String, ThumbItem> mHashMap;

    /**
     * The list passed to shareImages, kept so retry can upload the same images again.
     */
    private ArrayList<? extends AbsImageInfo> mAbsImageInfos;
    private ArrayList<ThumbItem> mCloudMiniShareItems;

    /**
     * Title set by setTitle, reapplied by shareImages so a retry replaces the pause title with it.
     */
    private String mCustomTitle;
    /**
     * Set on error or dismiss to stop the fake progress chain from being rescheduled; retry clears
     * it.
     */
    private boolean mIsStop = false;
    /**
     * Fake progress steps every 200 ms below 10% and every 500 ms from 10% up to 40%, where it
     * stops.
     */
    private static final long FAKE_PROGRESS_INTERVAL_1 = 200L;
    private static final long FAKE_PROGRESS_INTERVAL_2 = 500L;
    private static final int FAKE_PROGRESS_COUNT_1 = 10;
    private static final int FAKE_PROGRESS_COUNT_2 = 40;
    /**
     * Percentage on screen, shared by the fake progress and updateSize, and it only grows within
     * one attempt.
     */
    private int mTotalProgress = 0;

    public ShareTeamProgressDialog(Context context, TeamAlbumInfoBean teamAlbumInfoBean) {
        super(context);
        // initUI runs before mTeamAlbumInfoBean is set, and it already schedules the first fake
        // progress step.
        initUI();
        mTeamAlbumInfoBean = teamAlbumInfoBean;
        setCanceledOnTouchOutside(false);
    }

    private void initUI() {
        mWindow.setContentView(R.layout.dialog_cloud_share);
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(attributes);
        mEnergyProgressBar = (EnergyProgressBar) mWindow.findViewById(R.id.energy_bar);
        mEnergyProgressBar.setProgress(0, 100);
        mCloseIV = (ImageView) mWindow.findViewById(R.id.iv_close);
        mTitleTV = (TextView) mWindow.findViewById(R.id.title_tv);
        mRetryTV = (TextView) mWindow.findViewById(R.id.retry);
        mSubTitle = (TextView) mWindow.findViewById(R.id.loading_tv);
        mSubTitle.setText(GalleryActionUtils.getStringRes(R.string.please_wait));
        mCloseIV.setOnClickListener(this);
        mRetryTV.setOnClickListener(this);
        mCloudMiniShareAdapter = new CloudMiniShareAdapter(mContext, new GlideImageLoader<>(mContext));
        // Four columns with every item spanning one cell, so each row holds four thumbnails;
        // shareImages relies on this when sizing the grid.
        mGridLayoutManger = new NCGridLayoutManager(mContext, 4);
        mGridLayoutManger.setModuleName("CloudShareDialog");
        mGridLayoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRecyclerView = (RecyclerView) mWindow.findViewById(R.id.rv_upload_share);
        mRecyclerView.setAdapter(mCloudMiniShareAdapter);
        mRecyclerView.setLayoutManager(mGridLayoutManger);
        mRecyclerView.addItemDecoration(
                new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(mContext).getSpacing(), false));
        // The bar animation starts only once the window is shown, and the adapter is refreshed at
        // that point to draw items set before showing.
        setOnShowListener((DialogInterface dialog) -> {
            onShown(dialog);
        });
        postFakeProgress();
    }


    /**
     * Asks for confirmation instead of closing at once; the negative button only closes this
     * prompt so uploading continues, the positive one goes to onCancelConfirmed.
     */
    private void cancelTask() {
        DialogParams params = new DialogParams(mContext);
        params.cancelable = false;
        params.title = GalleryActionUtils.getStringRes(R.string.cancel_share);
        params.message = GalleryActionUtils.getStringRes(R.string.cancel_share_will_delete);
        params.negativeText = GalleryActionUtils.getStringRes(R.string.continue_share);
        params.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };
        params.positiveText = GalleryActionUtils.getStringRes(R.string.cancel_share);
        params.positiveListener = (dialog, which) -> {
            onCancelConfirmed(dialog, which);
        };
        mExitDialog = new ButtonDialog(mContext, params);
        mExitDialog.show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        // A confirmed cancel stops every transfer in TransmitServiceManager, not only this share's
        // files.
        TransmitServiceManager.getInstance().stopAllTransfers();
        // dismiss also stops the bar, sets mIsStop and clears every pending post on mHandler.
        dismiss();
        ReportFacade.addItem(81949);
    }

    private void onShown(DialogInterface dialog) {
        mCloudMiniShareAdapter.notifyDataSetChanged();
        mEnergyProgressBar.start();
    }

    private void showPausedState() {
        // Transfers are stopped even when the dialog is no longer showing; only the view changes
        // depend on isShowing.
        TransmitServiceManager.getInstance().stopAllTransfers();
        if (this.isShowing()) {
            mTitleTV.setText(R.string.upload_pause);
            mTitleTV.setTextColor(GalleryActionUtils.getColorCompat(R.color.font_color_fen_red));
            mRetryTV.setVisibility(View.VISIBLE);
            // Subtitle shows finished and total file counts, and the bar colours switch to red to
            // mark the pause.
            mSubTitle.setText(GalleryActionUtils.fromHtml(
                    String.format(GalleryActionUtils.getStringRes(R.string.uploading_share_pause), mOkCount,
                            mTotalCount)));
            mEnergyProgressBar.setLeftColor(GalleryActionUtils.getColorCompat(R.color.energy_red));
            mEnergyProgressBar.setRightColor(GalleryActionUtils.getColorCompat(R.color.standard_deep_yellow));
            mEnergyProgressBar.setProgressColor(GalleryActionUtils.getColorCompat(R.color.energy_red));
        }
    }

    private void onError() {
        // With mIsStop set, postFakeProgress refuses to reschedule, so at most one already-queued
        // fake step still runs.
        mIsStop = true;
        // Posted to mHandler because onError is called from the upload callback, which may run off
        // the UI thread.
        mHandler.post(() -> {
            showPausedState();
        });
    }

    public void delayShowCloseBtn() {
        // The close button stays hidden for the first 3 seconds of each attempt; the null check
        // guards the delayed run.
        mCloseIV.setVisibility(View.GONE);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCloseIV != null) {
                    mCloseIV.setVisibility(View.VISIBLE);
                }
            }
        }, 3000L);
    }

    @Override
    public void dismiss() {
        mEnergyProgressBar.stop();
        mIsStop = true;
        TransmitServiceManager.getInstance().stopAllTransfers();
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        if (mHandler != null) {
            // Passing null removes every pending fake progress step, close-button reveal and
            // adapter refresh posted to mHandler.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back opens the cancel confirmation rather than closing the dialog.
        cancelTask();
    }

    private void refreshAdapter() {
        // Refresh is skipped while the dialog is not showing, so callbacks arriving after dismiss
        // do not touch the views.
        if (this.isShowing()) {
            mCloudMiniShareAdapter.notifyDataSetChanged();
            updateSize();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_close:
            cancelTask();
            break;
        case R.id.retry:
            retry();
            break;
        default:
            break;
        }
    }

    private void retry() {
        // shareImages runs first and resets the bar and counters; mTotalProgress is cleared
        // afterwards because updateSize ignores any value not above it, and the fake chain is
        // restarted only once mIsStop is false again.
        shareImages(mAbsImageInfos);
        mIsStop = false;
        mTotalProgress = 0;
        postFakeProgress();
    }

    public void setTitle(String title) {
        // A null or empty title is ignored and the current title stays.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mCustomTitle = title;
        mTitleTV.setText(title);
    }

    public void shareImages(ArrayList<? extends AbsImageInfo> absImageInfoList) {

        // A null or empty list leaves the dialog and any running upload untouched.
        if (CollectionUtils.isCollectionEmpty(absImageInfoList)) {
            return;
        }

        if (!TextUtils.isEmpty(mCustomTitle)) {
            mTitleTV.setText(mCustomTitle);
        }
        // Each attempt hides the close button again and restores the running state: grey title, no
        // retry button, green bar at 0.
        delayShowCloseBtn();
        mTitleTV.setTextColor(GalleryActionUtils.getColorCompat(R.color.gray_03));
        mRetryTV.setVisibility(View.GONE);
        mSubTitle.setText(GalleryActionUtils.getStringRes(R.string.please_wait));
        mEnergyProgressBar.setLeftColor(GalleryActionUtils.getColorCompat(R.color.dark_green));
        mEnergyProgressBar.setRightColor(GalleryActionUtils.getColorCompat(R.color.light_green));
        mEnergyProgressBar.setProgressColor(GalleryActionUtils.getColorCompat(R.color.dark_green));
        mEnergyProgressBar.setProgress(0, 100);
        // Counters start from zero so byte and file totals from a failed attempt do not carry over
        // into a retry.
        mTotalCount = 0;
        mOkCount = 0;
        mTotalSize = 0;
        mOkSize = 0;
        mAbsImageInfos = absImageInfoList;
        mCloudMiniShareItems = new ArrayList<ThumbItem>(absImageInfoList.size());
        mHashMap = new HashMap<String, ThumbItem>(absImageInfoList.size());
        // The iterator runs over the caller's list itself, so removed duplicates disappear from
        // that list and from mAbsImageInfos.
        Iterator<? extends AbsImageInfo> it = mAbsImageInfos.listIterator();
        while (it.hasNext()) {
            AbsImageInfo absImageInfo = it.next();
            // Every entry whose file exists overwrites mDefaultImgPath, so the last such entry in
            // the list is kept.
            if (!TextUtils.isEmpty(absImageInfo.path) && FileUtils.fileExists(absImageInfo.path)) { //随便取一张图，作为默认展示图用
                mDefaultImgPath = absImageInfo.path;
            }
            ThumbItem item = new ThumbItem();
            item.imageInfo = absImageInfo;
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(absImageInfo);
            item.uploadInfo = uploadPhotoInfo;
            // A repeated fileId is removed and skipped before any counting; for example three
            // entries where two share a fileId give mTotalCount 2, and only the first entry's size
            // goes into mTotalSize.
            if (mHashMap.containsKey(uploadPhotoInfo.fileId)) {
                it.remove();
                continue;
            }
            mHashMap.put(uploadPhotoInfo.fileId, item);
            mCloudMiniShareItems.add(item);
            mTotalSize += absImageInfo.size;
            mTotalCount++;
        }

        mCloudMiniShareAdapter.setItems(mCloudMiniShareItems);

        // The size is taken after duplicates were removed. With four columns, 3 images give one
        // row of card height plus 2 dp, 6 images give two rows, and 20 images are capped at three
        // rows and scroll inside the grid.
        int size = mAbsImageInfos.size();
        if (0 <= size && 4 >= size)
        //只有一行
        {
            mRecyclerView.getLayoutParams().height =
                    ThumbLayoutConfig.getInstance(mContext).getCardWidthAlt() + GalleryActionUtils.dpToPxNoActivity(2.0F);
        } else if (4 < size && 8 >= size)
        //只有两行
        {
            mRecyclerView.getLayoutParams().height =
                    ThumbLayoutConfig.getInstance(mContext).getCardWidthAlt() * 2 + GalleryActionUtils
                            .dpToPxNoActivity(2.0F);
        } else {
            mRecyclerView.getLayoutParams().height =
                    ThumbLayoutConfig.getInstance(mContext).getCardWidthAlt() * 3 + GalleryActionUtils
                            .dpToPxNoActivity(2.0F);
        }
        // A fresh copy of the deduplicated list is uploaded, with the current account copied
        // together with this album's team id.
        startUpload(new ArrayList(mAbsImageInfos),
                GalsaViaMapper.copyAccountWithTeam(TeamAlbumManager.getInstance().getAccountInfo(),
                        mTeamAlbumInfoBean.teamId), mTeamAlbumInfoBean.albumId);
    }

    private void updateSize() {
        // For example 3 MB of 12 MB uploaded gives 0.25, so 25 percent.
        double percent = mOkSize / (double) mTotalSize;
        int currentProgress = (int) (percent * 100);
        // Real progress shows only when it passes the current value; with fake progress at 40, a
        // real 25 is ignored while a real 55 replaces it.
        if (currentProgress <= mTotalProgress) {
            return;
        }
        mTotalProgress = currentProgress;
        // Summed byte growth can pass mTotalSize, so the shown value is capped at 100.
        if (mTotalProgress > 100) {
            mTotalProgress = 100;
        }
        if (this.isShowing()) {
            mSubTitle.setText(GalleryActionUtils.fromHtml(String
                    .format(GalleryActionUtils.getStringRes(R.string.uploading_super_big_file),
                            "(" + mTotalProgress + "%)")));
            mEnergyProgressBar.setProgress(mTotalProgress, 100);
        }
    }

    /**
     * 定时推进人工进度，直到达到上限或被停止
     */
    private void postFakeProgress() {
        // Starting from 0, ten 200 ms steps reach 10 after about 2 s, then thirty 500 ms steps
        // reach 40 after about 15 s more, where the chain stops.
        if (mTotalProgress >= FAKE_PROGRESS_COUNT_2 || mIsStop) {
            return;
        }

        mHandler.postDelayed(() -> {
            advanceFakeProgress();
        }, (mTotalProgress < FAKE_PROGRESS_COUNT_1) ? (FAKE_PROGRESS_INTERVAL_1) : (FAKE_PROGRESS_INTERVAL_2));
    }

    private void advanceFakeProgress() {
        // A step that finds the dialog not showing returns without rescheduling, which ends the
        // chain.
        if (!isShowing()) {
            return;
        }

        // Real progress from updateSize may already have reached 40 or more, in which case fake
        // progress adds nothing.
        if (mTotalProgress >= FAKE_PROGRESS_COUNT_2) {
            return;
        }

        mTotalProgress++;
        if (mTotalProgress > 100) {
            mTotalProgress = 100;
        }
        mSubTitle.setText(GalleryActionUtils.fromHtml(String
                .format(GalleryActionUtils.getStringRes(R.string.uploading_super_big_file),
                        "(" + mTotalProgress + "%)")));
        mEnergyProgressBar.setProgress(mTotalProgress, 100);

        // Each step schedules the next, so one chain runs until 40, mIsStop, or the dialog stops
        // showing.
        postFakeProgress();
    }

    /**
     * Upload callbacks registered with TransmitServiceManager; each one matches reported files to
     * items by fileId, copies their state, and posts view updates through updateView.
     */
    private ShareUploadObserver.ShareUploadObserverStub mStub = new ShareUploadObserver.ShareUploadObserverStub() {
        @Override
        public void notifyUploadFailed(List<UploadPhotoInfo> absImageInfoList) {
            if (!CollectionUtils.isCollectionEmpty(absImageInfoList)) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The first failed item's errorCode is read as the team error code for
                        // the toast. It is posted to the main looper because this callback can run
                        // off the UI thread.
                        ToastUtils.showBottomTip(TeamErrorCode.to(absImageInfoList.get(0).errorCode).getErrorMsg(),
                                ToastUtils.TipType.TYPE_ORANGE);
                    }
                });

            }
            if (CollectionUtils.isCollectionEmpty(absImageInfoList)) {
                return;
            }
            for (UploadPhotoInfo absImageInfo : absImageInfoList) {
                // Reported files whose fileId is not in mHashMap are skipped.
                ThumbItem thumbItem = mHashMap.get(absImageInfo.fileId);
                if (thumbItem != null) {
                    thumbItem.uploadInfo.copyFrom(absImageInfo);
                }
            }
            // Any non-empty failure report pauses the whole share, not only the failed files.
            onError();
        }

        @Override
        public void notifyUploadProgress(List<UploadPhotoInfo> absImageInfoList) {
            if (CollectionUtils.isCollectionEmpty(absImageInfoList)) {
                return;
            }
            for (UploadPhotoInfo absImageInfo : absImageInfoList) {
                ThumbItem thumbItem = mHashMap.get(absImageInfo.fileId);
                if (thumbItem != null) {
                    // The uploadedSize field is read here as a running count of uploaded bytes. Only
                    // the growth since the last report is added to mOkSize. A report that goes
                    // backwards, such as a file restarting from zero, never lowers the total.
                    long okSizeTemp = thumbItem.uploadInfo.uploadedSize;
                    long tmpOk = absImageInfo.uploadedSize - okSizeTemp;
                    if (tmpOk > 0) {
                        mOkSize += tmpOk;
                    }
                    thumbItem.uploadInfo.copyFrom(absImageInfo);
                }
            }
            // View changes go through mHandler via updateView, which refreshes the grid and
            // recomputes the percentage.
            updateView();
        }

        @Override
        public void notifyUploadStarted(List<UploadPhotoInfo> absImageInfoList) {
            if (CollectionUtils.isCollectionEmpty(absImageInfoList)) {
                return;
            }
            for (UploadPhotoInfo absImageInfo : absImageInfoList) {
                ThumbItem thumbItem = mHashMap.get(absImageInfo.fileId);
                if (thumbItem != null) {
                    // A start report only copies state; bytes are counted in the progress and
                    // finish reports.
                    thumbItem.uploadInfo.copyFrom(absImageInfo);
                }
            }
            updateView();
        }

        @Override
        public void notifyUploadFinished(List<UploadPhotoInfo> absImageInfoList) {
            if (CollectionUtils.isCollectionEmpty(absImageInfoList)) {
                return;
            }
            for (UploadPhotoInfo absImageInfo : absImageInfoList) {
                ThumbItem thumbItem = mHashMap.get(absImageInfo.fileId);
                if (thumbItem != null) {
                    // Same byte growth rule as the progress report: a file's remaining bytes since
                    // its last report are added once it finishes.
                    long okSizeTemp = absImageInfo.uploadedSize - thumbItem.uploadInfo.uploadedSize;
                    if (okSizeTemp > 0) {
                        mOkSize += okSizeTemp;
                    }
                    // Counted once per reported item found in the map; for example a total of 3
                    // completes when the third finish report arrives.
                    mOkCount++;
                    thumbItem.uploadInfo.copyFrom(absImageInfo);
                }
            }
            updateView();
            // Equality with mTotalCount is the only completion trigger for the success dialog, the
            // team list reload and the dismiss.
            if (mOkCount == mTotalCount) {
                ReportFacade.addItem(85110);
                ((PhotoShareAndProcessActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUploadSuccessDialog();
                    }
                });
                // Posted on a new main-looper handler rather than mHandler, so the dismiss below,
                // which clears mHandler, does not cancel this reload.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TeamAlbumManager.getInstance().requestTeamList(TeamAlbumManager.getInstance().getAccountInfo(),
                                new ResultCallback<ArrayList<TeamInfoBean>>() {
                                    @Override
                                    public void onResult(int errorCode, ArrayList<TeamInfoBean> teamInfoBeans) {
                                        // Team albums are loaded only when the team list request
                                        // returns error code 0.
                                        if (errorCode == 0) {
                                            TeamAlbumManager.getInstance().loadTeamAlbums(
                                                    GalsaViaMapper.copyAccountWithTeam(
                                                            TeamAlbumManager.getInstance().getAccountInfo(),
                                                            mTeamAlbumInfoBean.teamId), null);
                                        }
                                    }
                                });
                    }
                }, 1000);
                ((PhotoShareAndProcessActivity) mContext).runOnUiThread(() -> ShareTeamProgressDialog.this.dismiss());
            }

        }

        private void showUploadSuccessDialog() {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mContext,
                    PhotoShareAndProcessActivity.class);
            builder.setTitle("上传成功");
            builder.setMessage("即将打开\"示例图库协作版\"小程序");
            // The positive button only closes the success dialog; the negative one opens the album
            // page.
            builder.setPositiveButton("暂不查看",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("去查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportFacade.addItem(85111);
                    // For example albumId 7 and teamId "abc" give
                    // "/pages/album/album?albumId=7&teamId=abc".
                    String path = String
                            .format("/pages/album/album?albumId=%d&teamId=%s", mTeamAlbumInfoBean.albumId,
                                    mTeamAlbumInfoBean.teamId);
                    ShareHelper.launchMiniProgram(path, "gh_placeholder", 0);
                    dialog.dismiss();
                }
            });
            builder.setCanceledOnTouchOutside(false);
            android.app.Dialog exceptionDialog = builder.createDialog(2);
            exceptionDialog.show();
        }

        @Override
        public String getStatusText() {
            return TeamAlbumManager.class.getSimpleName();
        }
    };

    /**
     * Blocks the calling thread: setMobileInfo is tried up to four times with 2 s sleeps between
     * failures, about 6 s at worst, and the callback is added even if every try failed.
     */
    private boolean addShareUploadObserver() {
        int tryCount = 3;
        while (!TransmitServiceManager.getInstance().setMobileInfo(MobileInfoFactory.buildMobileInfo(AccountProvider.getAccount()))) {
            tryCount--;
            if (tryCount >= 0) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // The result is only that of addCallback; when it is false, startUpload does not begin the
        // upload.
        return TransmitServiceManager.getInstance().addCallback(mStub);
    }

    private void updateView() {
        mHandler.post(() -> {
            refreshAdapter();
        });
    }

    public void startUpload(ArrayList<AbsImageInfo> images, AccountInfo accountInfo, int albumId) {
        if (images == null || images.isEmpty()) {
            return;
        }

        // mTotalCount is reset to the list size, which matches shareImages' count because that
        // list was already deduplicated.
        mTotalCount = images.size();
        for (AbsImageInfo absImageInfo : images) {
            ThumbItem item = new ThumbItem();
            item.imageInfo = absImageInfo;
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(absImageInfo);
            item.uploadInfo = uploadPhotoInfo;
            // Items already mapped by shareImages are kept, so the map entries the adapter shows
            // stay the ones callbacks update.
            if (mHashMap.containsKey(uploadPhotoInfo.fileId)) {
                continue;
            }
            mHashMap.put(uploadPhotoInfo.fileId, item);

        }
        // Runs on a pool thread because addShareUploadObserver may sleep for seconds.
        ThreadPoolManager.getInstance().submitWithPriority(10, new Runnable() {
            @Override
            public void run() {
                // A separate copy is passed to the uploader, so later changes to the caller's list
                // do not reach it.
                ArrayList<AbsImageInfo> shareImages = new ArrayList<>(images);
                if (!addShareUploadObserver()) {
                    return;
                }
                ReportFacade.addItem(85109);
                CloudAlbumUploader.getInstance().uploadTeamPhotos(shareImages, accountInfo, albumId);

            }
        }, "");
    }
}
