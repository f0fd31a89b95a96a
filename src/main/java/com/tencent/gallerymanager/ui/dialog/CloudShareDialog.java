/*
 * Uploads a set of photos and videos in a bottom sheet, then turns the upload into a WeChat share:
 * a web page for the timeline or a mini program card otherwise. shareImages is the entry point; it
 * dedupes items by upload file id, sizes the grid, and either reuses a share payload cached in
 * static soft references or starts the upload on a pool thread. mStub receives upload events,
 * updates the matching ThumbItem and calls shareXMH once every item has finished. Timed fake
 * progress and the real byte ratio both write mTotalProgress, and the higher value wins.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.adapter.CloudMiniShareAdapter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.moment.edit.view.sharedata.ShareDataObtainer;
import com.tencent.gallerymanager.ui.main.moment.edit.view.share.ShareServerInfo;
import com.tencent.gallerymanager.ui.main.moment.edit.view.share.WXH5Info;
import com.tencent.gallerymanager.ui.main.moment.edit.view.share.WXXCXInfo;
import com.tencent.gallerymanager.ui.main.moment.model.ShareInfo;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.view.EnergyProgressBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.viewholder.ThumbItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class CloudShareDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = CloudShareDialog.class.getSimpleName();
    /**
     * Together with sShareJsonStrRef, sShareLevel and sShareMsg, this caches the last successful
     * share across dialog instances. The soft references can be cleared by the garbage collector,
     * and then getLastShareStr reports no cache and the upload runs again.
     */
    private static SoftReference<ArrayList<? extends AbsImageInfo>> sImageInfosRef;
    private static SoftReference<String> sShareJsonStrRef;
    private static int sShareLevel;
    private static String sShareMsg;
    private CloudShareListener mCloudShareListener;
    private ImageView mCloseIV;
    private EnergyProgressBar mEnergyProgressBar;

    /**
     * Set by onError and dismiss. While true, postFakeProgress schedules no further fake steps.
     */
    private boolean mIsStop = false;
    private ShareInfo mMomentShareInfo;
    private int mTemplateID;
    private String mDefaultImgPath;
    private int mTotalCount;
    private int mOkCount;
    private long mTotalSize;
    private long mOkSize;
    private boolean mIsShareXMH = false;
    private boolean mIsTimeline;
    private int mAlbumID;
    private String mMessage = "";
    /**
     * Passed unchanged to ShareDataObtainer.requestShareData. It is only assigned in the first
     * constructor, so the other constructors leave it null.
     */
    private ArrayList<Integer> mTagIDS;
    private int mShareLevel = 1;
    /**
     * Maps each upload file id to its grid item. It is rebuilt by shareImages, which must run
     * before any observer callback, because every callback dereferences this map.
     */
    private HashMap<String, ThumbItem> mHashMap;
    private BaseDialog mExitDialog;
    private ArrayList<? extends AbsImageInfo> mAbsImageInfos;
    private MusicDataManager.MusicUrlParams mSongInfoForShareH5;
    private ArrayList<ThumbItem> mCloudMiniShareItems;
    private CloudMiniShareAdapter mCloudMiniShareAdapter;
    private TextView mTitleTV;
    private TextView mSubTitle;
    private TextView mRetryTV;

    private RecyclerView mRecyclerView;
    private NCGridLayoutManager mGridLayoutManger;
    private String mCustomTitle;
    /**
     * Stores the token from the last upload callback even when that callback failed. shareXMH
     * turns it into a String with the platform default charset, or an empty string when it is
     * null.
     */
    private static byte[] sAlbumToken;

    private static final long FAKE_PROGRESS_INTERVAL_1 = 200;
    private static final long FAKE_PROGRESS_INTERVAL_2 = 500;
    private static final int FAKE_PROGRESS_COUNT_1 = 10;
    private static final int FAKE_PROGRESS_COUNT_2 = 40;
    /**
     * Shared by the fake timer and updateSize, holding a value from 0 to 100. Fake steps only run
     * while it is below 40, and real progress only replaces it when it is larger.
     */
    private int mTotalProgress = 0;
    private boolean mIsMoment;

    /**
     * Looks up each reported file in mHashMap by fileId and ignores files that are not in the
     * current batch. UI work goes through updateView, because these callbacks can arrive off the
     * main thread.
     */
    private ShareUploadObserver.ShareUploadObserverStub mStub = new ShareUploadObserver.ShareUploadObserverStub() {
        @Override
        public String getStatusText() {
            return CloudShareDialog.class.getSimpleName();
        }

        @Override
        public void notifyUploadStarted(List<UploadPhotoInfo> addQueue) {
            if (CollectionUtils.isCollectionEmpty((addQueue))) return;
            for (UploadPhotoInfo uploadInfo : addQueue) {
                ThumbItem localUploadInfo = mHashMap.get(uploadInfo.fileId);
                if (localUploadInfo != null) {
                    localUploadInfo.uploadInfo.copyFrom(uploadInfo);
                }
            }
            updateView();
        }

        @Override
        public void notifyUploadFailed(List<UploadPhotoInfo> addQueue) {
            if (CollectionUtils.isCollectionEmpty((addQueue))) return;
            for (UploadPhotoInfo uploadInfo : addQueue) {
                ThumbItem localUploadInfo = mHashMap.get(uploadInfo.fileId);
                if (localUploadInfo != null) {
                    localUploadInfo.uploadInfo.copyFrom(uploadInfo);
                }
            }
            // onError posts the paused state and stops all transfers, so one failed file pauses
            // the whole batch.
            onError();
            if (mCloudShareListener != null) {
                mCloudShareListener.onError();
            }
        }

        @Override
        public void notifyUploadProgress(List<UploadPhotoInfo> list) {
            if (CollectionUtils.isCollectionEmpty((list))) return;
            for (UploadPhotoInfo uploadInfo : list) {
                ThumbItem localUploadInfo = mHashMap.get(uploadInfo.fileId);
                if (localUploadInfo != null) {
                    // Only a positive delta against the stored byte count (uploadedSize carries it) is added, so repeated
                    // or lower reports never shrink mOkSize. Example: stored 100, report 250 adds
                    // 150. copyFrom must run after this subtraction.
                    final long addSize = uploadInfo.uploadedSize - localUploadInfo.uploadInfo.uploadedSize;
                    if (addSize > 0) {
                        mOkSize += addSize;
                    }
                    localUploadInfo.uploadInfo.copyFrom(uploadInfo);
                }
            }
            updateView();
            if (mCloudShareListener != null) {
                mCloudShareListener.onProgress();
            }
        }

        @Override
        public void notifyUploadFinished(List<UploadPhotoInfo> list) {
            if (CollectionUtils.isCollectionEmpty(list)) return;
            for (UploadPhotoInfo uploadInfo : list) {
                ThumbItem localUploadInfo = mHashMap.get(uploadInfo.fileId);
                if (localUploadInfo != null) {
                    // The same delta rule as in progress, so bytes already counted by progress
                    // reports are not added twice. A finished file reporting 500 after a stored
                    // 400 adds only 100.
                    final long addSize = uploadInfo.uploadedSize - localUploadInfo.uploadInfo.uploadedSize;
                    if (addSize > 0) {
                        mOkSize += addSize;
                    }
                    // mOkCount rises once for each matched item in the list. When it reaches
                    // mTotalCount, shareXMH runs on this callback thread and posts its UI work to
                    // mHandler.
                    mOkCount++;
                    localUploadInfo.uploadInfo.copyFrom(uploadInfo);
                }
            }
            updateView();
            if (mOkCount == mTotalCount) {
                if (mCloudShareListener != null) {
                    mCloudShareListener.onComplete();
                }
                shareXMH();
            }
        }
    };

    /**
     * Marks the dialog as a share flow (mIsShareXMH) and stores the album, tags, message and
     * privacy level that shareXMH later sends with the share request.
     */
    public CloudShareDialog(Context context, boolean isTimeline, int albumID, String message, ArrayList<Integer> tagIDS, int shareLevel, MusicDataManager.MusicUrlParams songInfoForShareH5) {
        super(context);
        initUI();
        mIsShareXMH = true;
        mIsTimeline = isTimeline;
        mAlbumID = albumID;
        mMessage = message;
        mTagIDS = tagIDS;
        mShareLevel = shareLevel;
        mSongInfoForShareH5 = songInfoForShareH5;
        setCanceledOnTouchOutside(false);
    }

    public CloudShareDialog(Context context, boolean isTimeline, boolean isForQQShare, MusicDataManager.MusicUrlParams songInfoForShareH5, boolean isMoment) {
        super(context);
        mIsTimeline = isTimeline;
        mSongInfoForShareH5 = songInfoForShareH5;
        // mIsMoment is set before initUI because initUI reads it to hide the close button. In the
        // other constructors it stays false.
        mIsMoment = isMoment;
        initUI();
        setCanceledOnTouchOutside(false);
    }

    public CloudShareDialog(Context context, boolean isTimeline, boolean isForQQShare, MusicDataManager.MusicUrlParams songInfoForShareH5) {
        super(context);
        initUI();
        mIsTimeline = isTimeline;
        mSongInfoForShareH5 = songInfoForShareH5;
        setCanceledOnTouchOutside(false);
    }

    private void showShareFailed() {
        dismiss();
        ToastUtils.show(R.string.init_share_fail_please_retry, ToastUtils.TipType.TYPE_GREEN);
        if (mCloudShareListener != null) {
            mCloudShareListener.onShareFinished(false);
        }
    }

    /**
     * Runs on the main thread through updateView. It skips the redraw and the progress
     * recalculation while the sheet is hidden.
     */
    private void refreshAdapter() {
        if (isShowing()) {
            mCloudMiniShareAdapter.notifyDataSetChanged();
            updateSize();
        }
    }

    /**
     * Retries setMobileInfo every 2 seconds. Three retries follow the first attempt, so there are
     * at most four calls and about 6 seconds of sleep on the calling thread. An interrupt is only
     * printed, and the loop goes on. The callback is registered even if every attempt fails, so
     * only the result of addCallback decides success.
     */
    private boolean addShareUploadObserver() {
        int tryCount = 3; //最多重试3次
        while (!TransmitServiceManager.getInstance().setMobileInfo(
                MobileInfoFactory.create(AccountProvider.getAccount()))) {
            if (tryCount <= 0) {
                break;
            }
            tryCount--;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return TransmitServiceManager.getInstance().addCallback(mStub);
    }

    /**
     * Asks for confirmation before cancelling. The positive button only closes the prompt, so the
     * upload continues. The negative button goes to onCancelConfirmed.
     */
    private void cancelTask() {
        DialogParams params = new DialogParams(mContext);
        params.cancelable = false;
        params.title = GalleryActionUtils.getString(R.string.cancel_share);
        params.message = GalleryActionUtils.getString(R.string.cancel_share_will_delete);
        params.positiveText = GalleryActionUtils.getString(R.string.continue_share);
        params.positiveListener = (dialog, which) -> dialog.dismiss();
        params.negativeText = GalleryActionUtils.getString(R.string.cancel_share);
        params.negativeListener = this::onCancelConfirmed;
        mExitDialog = new ButtonDialog(mContext, params);
        mExitDialog.show();
    }

    /**
     * Returns the cached share JSON only when the cached item list holds the same keys as
     * mAbsImageInfos and the same number of items, and the share level and message also match.
     * Example: cached keys {a,b} against current {a,b} with the same level and message reuse the
     * cache, while current {a,b,c} fails on size. It compares every cached key against every
     * current key, so the cost grows with the product of the two list sizes.
     */
    private String getLastShareStr() {
        if (sShareJsonStrRef == null || sShareJsonStrRef.get() == null
                || sImageInfosRef == null || sImageInfosRef.get() == null) {
            return null;
        }
        boolean same = true;
        ArrayList<? extends AbsImageInfo> absImageInfos = sImageInfosRef.get();
        for (AbsImageInfo info : absImageInfos) {
            boolean find = false;
            for (AbsImageInfo imageInfo : mAbsImageInfos) {
                if (info.getKey().equals(imageInfo.getKey())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                same = false;
                break;
            }
        }
        if (absImageInfos.size() != mAbsImageInfos.size()) {
            same = false;
        }
        if (sShareLevel == mShareLevel && TextUtils.equals(sShareMsg, mMessage) && same) {
            return sShareJsonStrRef.get();
        }
        return null;
    }

    /**
     * Anchors the window to the bottom at full width and sets up a 4-column grid in which every
     * item takes one span. It also starts the fake progress chain.
     */
    private void initUI() {
        mWindow.setContentView(R.layout.dialog_cloud_share);
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(wl);
        mEnergyProgressBar = mWindow.findViewById(R.id.energy_bar);
        mEnergyProgressBar.setProgress(0, 100);
        mCloseIV = mWindow.findViewById(R.id.iv_close);
        mTitleTV = mWindow.findViewById(R.id.title_tv);
        mRetryTV = mWindow.findViewById(R.id.retry);
        mSubTitle = mWindow.findViewById(R.id.loading_tv);

        mSubTitle.setText(GalleryActionUtils.getString(R.string.please_wait));
        mCloseIV.setOnClickListener(this);
        mRetryTV.setOnClickListener(this);

        mCloudMiniShareAdapter = new CloudMiniShareAdapter(mContext, new GlideImageLoader<ThumbItem>(mContext));

        mGridLayoutManger = new NCGridLayoutManager(mContext, 4);
        mGridLayoutManger.setModuleName("CloudShareDialog");
        mGridLayoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        mRecyclerView = mWindow.findViewById(R.id.rv_upload_share);
        mRecyclerView.setAdapter(mCloudMiniShareAdapter);
        mRecyclerView.setLayoutManager(mGridLayoutManger);
        mRecyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(mContext).getItemSpacing(), false));

        // Each time the sheet is shown, it redraws the grid and starts the bar animation. dismiss
        // stops that animation again.
        setOnShowListener(this::onShowRefresh);

        postFakeProgress();
        if (mIsMoment) {
            mCloseIV.setVisibility(View.GONE);
        }
    }

    /**
     * Stops every transfer before dismissing, so the upload does not go on in the background.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        TransmitServiceManager.getInstance().stopAllTransfers();
        dismiss();
        ReportFacade.report(81949);
    }

    private void onShowRefresh(DialogInterface dialog) {
        mCloudMiniShareAdapter.notifyDataSetChanged();
        mEnergyProgressBar.start();
    }

    /**
     * Called when the upload set-up step reports back. It needs success, a non-null token, a
     * region and a URL prefix before it registers the upload observer, and any gap pauses the
     * sheet through onError.
     */
    private void onUploadInfoReady(boolean success, byte[] albumToken, String region, String bucket, String appId, String shareCacheFileName, String shareURLPreFix) {
        sAlbumToken = albumToken;
        if (!success || null == albumToken || TextUtils.isEmpty(region) || TextUtils.isEmpty(shareURLPreFix)) {
            onError();
            return;
        }
        if (!addShareUploadObserver()) {
            onError();
        }
    }

    /**
     * Can be called from worker threads, so the view update is posted to mHandler. The report id
     * depends on whether this is a timeline share.
     */
    private void onError() {
        mIsStop = true;
        mHandler.post(() -> showUploadPaused());
        ReportFacade.report(mIsTimeline ? 81955 : 81948);
    }

    /**
     * Steps are 200 ms apart until progress reaches 10, then 500 ms apart until 40. That reaches
     * 10% after 2 s and 40% after a further 15 s, and the fake progress never goes past 40.
     */
    private void postFakeProgress() {
        if (mTotalProgress < 40 && !mIsStop) {
            mHandler.postDelayed(() -> advanceFakeProgress(), mTotalProgress < 10 ? FAKE_PROGRESS_INTERVAL_1 : FAKE_PROGRESS_INTERVAL_2);
        }
    }

    /**
     * Stops transfers first, even when the sheet is already hidden, and only then skips the view
     * changes. The subtitle shows the finished and total item counts.
     */
    private void showUploadPaused() {
        TransmitServiceManager.getInstance().stopAllTransfers();
        if (!isShowing()) {
            return;
        }
        mTitleTV.setText(R.string.upload_pause);
        mTitleTV.setTextColor(GalleryActionUtils.getColor(R.color.font_color_fen_red));
        mRetryTV.setVisibility(View.VISIBLE);
        mSubTitle.setText(GalleryActionUtils.fromHtml(String.format(
                GalleryActionUtils.getString(R.string.uploading_share_pause),
                mOkCount, mTotalCount)));
        mEnergyProgressBar.setLeftColor(GalleryActionUtils.getColor(R.color.energy_red));
        mEnergyProgressBar.setRightColor(GalleryActionUtils.getColor(R.color.standard_deep_yellow));
        mEnergyProgressBar.setProgressColor(GalleryActionUtils.getColor(R.color.energy_red));
    }

    /**
     * Restarts the whole flow with the current list, which shareImages already deduped. It then
     * resets the stop flag and the fake progress so the timer chain starts again from 0.
     */
    private void retry() {
        shareImages(mAbsImageInfos, mIsShareXMH);
        mIsStop = false;
        mTotalProgress = 0;
        postFakeProgress();
    }

    /**
     * Adds 1% for each tick. If the sheet is not showing or progress is already at 40 or more, it
     * returns without rescheduling, and that ends the chain. Progress from updateSize above 40
     * also stops the fake ticks.
     */
    private void advanceFakeProgress() {
        if (!isShowing() || mTotalProgress >= 40) {
            return;
        }
        mTotalProgress++;
        if (mTotalProgress > 100) {
            mTotalProgress = 100;
        }

        if (mIsMoment){
            mSubTitle.setText(AppContextHolder.getString(R.string.have_finished_progress, mTotalProgress+"%"));
        } else {
            mSubTitle.setText(GalleryActionUtils.fromHtml(String.format(
                    GalleryActionUtils.getString(R.string.uploading_super_big_file), mTotalProgress + "%")));
        }
        mEnergyProgressBar.setProgress(mTotalProgress, 100);
        postFakeProgress();
    }

    /**
     * Runs on a worker thread, either from the finished-upload callback or from a task queued by
     * shareImages. It sends the previous share JSON, if still valid, together with the album token
     * and the share settings. A success caches the result for later reuse.
     */
    private void shareXMH() {
        String lastShareStr = getLastShareStr();
        int videoWidth = 0;
        int videoHeight = 0;
        // The loop keeps overwriting the size, so the last video in the list supplies the
        // dimensions. With no videos both stay 0.
        for (AbsImageInfo info : mAbsImageInfos) {
            if (ImageInfoUtils.isVideo(info)) { // 取最后一个视频
                videoWidth = info.width;
                videoHeight = info.height;
            }
        }

        ShareServerInfo shareServerInfo = ShareDataObtainer.requestShareData(
                lastShareStr, sAlbumToken != null ?
                        new String(sAlbumToken) : "", mTagIDS, mShareLevel, mDefaultImgPath, mTemplateID,
                videoWidth, videoHeight, mMessage, mAbsImageInfos.size(), mSongInfoForShareH5, mIsTimeline);

        if (shareServerInfo.isSuccess() && shareServerInfo.getCode() == 0) {
            sShareJsonStrRef = new SoftReference<>(shareServerInfo.getShareJsonStr());
            sImageInfosRef = new SoftReference<>(mAbsImageInfos);
            sShareLevel = mShareLevel;
            sShareMsg = mMessage;
            if (mIsTimeline) {
                WXH5Info wxh5Info = shareServerInfo.getWxH5Info();
                // Dismiss runs first to clear queued handler work and observers. The runnable that
                // is already running still goes on to launch the share.
                mHandler.post(() -> {
                    dismiss();
                    onWxH5Ready(wxh5Info);
                });
            } else {
                WXXCXInfo wxxcxInfo = shareServerInfo.getWxxcxInfo();
                mHandler.post(() -> {
                    dismiss();
                    onWxXcxReady(wxxcxInfo);
                });
            }
        } else {
            mHandler.post(() -> showShareFailed());
        }
    }

    /**
     * Copies the list so the uploader gets its own list object. The uploader's completion callback
     * goes on to onUploadInfoReady.
     */
    private void startUpload(boolean isOriginalQuality) {
        ArrayList<AbsImageInfo> photoVideos = new ArrayList<>(mAbsImageInfos);
        CloudAlbumUploader.getInstance().uploadSharePhotoVideos(photoVideos, isOriginalQuality, (success, albumToken, region, bucket, appId, shareCacheFileName, shareURLPrefix) -> onUploadInfoReady(success, albumToken, region,
                bucket, appId, shareCacheFileName, shareURLPrefix));
    }

    /**
     * Real progress is uploaded bytes divided by total bytes, truncated to a whole percent.
     * Example: 3 MB of 10 MB gives 30, which is ignored if the fake progress already shows 35.
     * When mTotalSize is 0, 0/0 gives NaN, which casts to 0, and a positive count over 0 gives
     * Infinity, which casts to Integer.MAX_VALUE and is clamped to 100.
     */
    private void updateSize() {
        double temp = mOkSize / (double) mTotalSize;
        int progress = (int) (temp * 100);
        if (progress <= mTotalProgress) { // 假进度大
            return;
        }

        mTotalProgress = progress;
        if (mTotalProgress > 100) {
            mTotalProgress = 100;
        }

        if (isShowing()) {
            if (mIsMoment) {
                mSubTitle.setText(AppContextHolder.getString(R.string.have_finished_progress, mTotalProgress + "%"));
            } else {
                mSubTitle.setText(GalleryActionUtils.fromHtml(String.format(
                        GalleryActionUtils.getString(R.string.uploading_super_big_file), mTotalProgress + "%")));
            }
            mEnergyProgressBar.setProgress(mTotalProgress, 100);
        }
    }

    /**
     * Moves the refresh onto the handler's thread, because observer callbacks can come from
     * transfer threads.
     */
    private void updateView() {
        mHandler.post(() -> refreshAdapter());
    }

    /**
     * Shares a web page to WeChat and passes the result of that call to the listener. A null info
     * counts as a failure and shows a toast.
     */
    private void onWxH5Ready(WXH5Info info) {
        if (info != null) {
            boolean isOK = ShareHelper.shareWebpageToWeChat(mContext, true,
                    info.getTitle(), info.getSubTitle(), info.getIcon(), info.getUrl(), false);
            if (mCloudShareListener != null) {
                mCloudShareListener.onShareFinished(isOK);
            }
            ReportFacade.report(84644);
        } else {
            ToastUtils.show(R.string.init_share_fail_please_retry, ToastUtils.TipType.TYPE_GREEN);
            if (mCloudShareListener != null) {
                mCloudShareListener.onShareFinished(false);
            }
        }
    }

    /**
     * Sends a mini program card built from the server info. A null info reports failure to the
     * listener and shows a toast.
     */
    private void onWxXcxReady(WXXCXInfo info) {
        if (info != null) {
            boolean isOK = ShareHelper.shareMiniProgram(info.getUrl(), info.getTitle(), "",
                    null, info.getImage(), info.getAppid());
            if (mCloudShareListener != null) {
                mCloudShareListener.onShareFinished(isOK);
            }
            ReportFacade.report(84643);
        } else {
            if (mCloudShareListener != null) {
                mCloudShareListener.onShareFinished(false);
            }
            ToastUtils.show(R.string.init_share_fail_please_retry, ToastUtils.TipType.TYPE_GREEN);
        }
    }

    /**
     * Hides the close button for 3 seconds so the user cannot cancel at once. In moment mode it
     * stays hidden.
     */
    public void delayShowCloseBtn() {
        mCloseIV.setVisibility(View.GONE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsMoment && mCloseIV != null) {
                    mCloseIV.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
    }

    @Override
    public void dismiss() {
        // 释放
        mEnergyProgressBar.stop();
        mIsStop = true;
        TransmitServiceManager.getInstance().removeShareObserver(mStub);
        TransmitServiceManager.getInstance().stopAllTransfers();
        if (null != mExitDialog && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        cancelTask();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            cancelTask();
        } else if (id == R.id.retry) {
            retry();
        }
    }

    public void setCloudShareListener(CloudShareListener listener) {
        mCloudShareListener = listener;
    }

    public void setMomentShareInfo(ShareInfo momentShareInfo) {
        mMomentShareInfo = momentShareInfo;
    }

    public void setTemplateID(int templateID) {
        mTemplateID = templateID;
    }

    /**
     * Empty titles are ignored. A title that is kept survives the resets in shareImages.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) return;
        mCustomTitle = title;
        mTitleTV.setText(title);
    }

    /**
     * Does nothing for a null or empty list. Otherwise it resets the counters and the paused
     * styling, so it also serves retry. Duplicates by fileId are removed from the caller's own
     * list through the iterator. mDefaultImgPath ends up as the last item with an existing file,
     * checked before dedupe.
     */
    public void shareImages(ArrayList<? extends AbsImageInfo> data, boolean isOriginalQuality) {
        if (CollectionUtils.isCollectionEmpty(data)) return;
        if (!TextUtils.isEmpty(mCustomTitle)) {
            mTitleTV.setText(mCustomTitle);
        } else {
            mTitleTV.setText(R.string.origin_quality_share);
        }
        delayShowCloseBtn();
        mTitleTV.setTextColor(GalleryActionUtils.getColor(R.color.gray_03));
        mRetryTV.setVisibility(View.GONE);
        mSubTitle.setText(GalleryActionUtils.getString(R.string.please_wait));
        mEnergyProgressBar.setLeftColor(GalleryActionUtils.getColor(R.color.dark_green));
        mEnergyProgressBar.setRightColor(GalleryActionUtils.getColor(R.color.light_green));
        mEnergyProgressBar.setProgressColor(GalleryActionUtils.getColor(R.color.dark_green));
        mEnergyProgressBar.setProgress(0, 100);

        mTotalCount = 0;
        mOkCount = 0;
        mTotalSize = 0L;
        mOkSize = 0L;
        mAbsImageInfos = data;
        mCloudMiniShareItems = new ArrayList<>(mAbsImageInfos.size());
        mHashMap = new HashMap<>(mAbsImageInfos.size());
        for (ListIterator<? extends AbsImageInfo> listIterator = mAbsImageInfos.listIterator();
             listIterator.hasNext(); ) {
            AbsImageInfo info = listIterator.next();
            if (!TextUtils.isEmpty(info.path) && FileUtils.fileExists(info.path)) {
                mDefaultImgPath = info.path;
            }

            ThumbItem item = new ThumbItem();
            item.imageInfo = info;
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(info);
            item.uploadInfo = uploadPhotoInfo;
            // 去掉重复的图片
            if (mHashMap.containsKey(uploadPhotoInfo.fileId)) {
                listIterator.remove();
                continue;
            }
            mHashMap.put(uploadPhotoInfo.fileId, item);
            mCloudMiniShareItems.add(item);
            mTotalSize += info.size;
            mTotalCount++;
        }
        mCloudMiniShareAdapter.setItems(mCloudMiniShareItems);

        // The grid height follows the count with 4 columns: more than 8 items show 3 rows and
        // scroll, 5 to 8 show 2 rows, and 4 or fewer show 1 row. Example: 6 items give two item
        // widths plus 2 dp.
        int sum = mAbsImageInfos.size();
        if (sum > 8) {
            mRecyclerView.getLayoutParams().height = ThumbLayoutConfig.getInstance(mContext).getAlbumItemWidth() * 3 + GalleryActionUtils.dip2px(2f);
        } else if (sum > 4) {
            mRecyclerView.getLayoutParams().height = ThumbLayoutConfig.getInstance(mContext).getAlbumItemWidth() * 2 + GalleryActionUtils.dip2px(2f);
        } else {

            mRecyclerView.getLayoutParams().height = ThumbLayoutConfig.getInstance(mContext).getAlbumItemWidth() + GalleryActionUtils.dip2px(2f);
        }
        String lastShareStr = getLastShareStr();
        // A valid cached share skips the upload and only asks the server for share data.
        if (lastShareStr == null) { //有缓存不用分享
            ThreadPoolManager.getInstance().addTypeTask(10, () -> startUpload(isOriginalQuality), "start_share_upload");
        } else {
            ThreadPoolManager.getInstance().addTask(() -> shareXMH(), "shareXMH");
        }
    }

    /**
     * Callbacks come from upload observer threads, except onShareFinished, which runs on the
     * handler's thread. onError is raised only for per-file upload failures, not for set-up
     * failures.
     */
    public interface CloudShareListener {
        void onProgress();

        void onComplete();

        void onError();

        void onShareFinished(boolean isSuccess);
    }
}
