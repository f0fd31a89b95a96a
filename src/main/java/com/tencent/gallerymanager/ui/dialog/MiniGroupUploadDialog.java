/*
 * Uploads a list of images to an album through the MiniGroupPhotoUploader singleton, showing a
 * bottom-anchored grid of thumbnails and a progress bar. shareImages asks for consent on a
 * non-Wi-Fi network, then realShare builds one ThumbItem per distinct fileId, starts the upload
 * and starts a timed fake progress. Uploader callbacks go to onUploadProgress, which adds up
 * uploaded bytes and finished items and posts view updates through mHandler. When every item is
 * finished it opens the album timeline and closes. An error shows a pause state whose retry button
 * resubmits the saved list. mIsStop and mTotalProgress are shared by the fake and real progress
 * paths.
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
import com.tencent.gallerymanager.minigroup.MiniGroupPhotoUploader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.adapter.CloudMiniShareAdapter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.viewholder.ThumbItem;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.view.EnergyProgressBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传图片到小相册，显示上传进度
 */
public class MiniGroupUploadDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = MiniGroupUploadDialog.class.getSimpleName();

    private ImageView mCloseIV;
    private TextView mTitleTV;
    private TextView mRetryTV;
    private TextView mSubTitle;
    private RecyclerView mRecyclerView;
    private EnergyProgressBar mEnergyProgressBar;
    private CloudMiniShareAdapter mCloudMiniShareAdapter;

    private NCGridLayoutManager mGridLayoutManger;

    /**
     * The image list from the latest realShare, kept so retry can submit the same list again.
     */
    private ArrayList<AbsImageInfo> mAbsImageInfos;
    /**
     * Items shown in the grid, one per distinct fileId, in the order they first appear in the
     * input.
     */
    private ArrayList<ThumbItem> mCloudMiniShareItems;
    /**
     * mTotalCount counts distinct items and mOkCount counts items that reached progress 1. The
     * upload is complete when the two are equal.
     */
    private int mTotalCount, mOkCount;
    /**
     * Byte totals for the progress percentage: mTotalSize sums info.size over distinct items, and
     * mOkSize sums the positive per-item increases.
     */
    private long mTotalSize, mOkSize;
    private String mAlbumID;
    /**
     * The cancel confirmation from cancelTask, kept so dismiss can close it together with this
     * dialog.
     */
    private BaseDialog mExitDialog;

    // 虚拟进度条变量
    private static final long FAKE_PROGRESS_INTERVAL = 200;
    /**
     * The fake progress stops at this percent. At 200 ms per step it reaches 10% after about two
     * seconds.
     */
    private static final int FAKE_PROGRESS_COUNT = 10;

    /**
     * Maps fileId to item. realShare uses it to drop duplicates, and onUploadProgress uses it to
     * find the item a callback refers to.
     */
    private HashMap<String, ThumbItem> mHashMap;
    /**
     * Set by dismiss and onError. It halts fake ticks, sends later progress callbacks to onError
     * and blocks completion. Only retry clears it.
     */
    private boolean mIsStop = false;
    /**
     * The highest percent shown so far. Fake and real progress only ever raise it, so the bar
     * never moves back.
     */
    private int mTotalProgress = 0;
    /**
     * The original-quality choice of the current run. It is passed negated to uploadPhotos and
     * selects the subtitle text.
     */
    private boolean isOrigin = false;
    /**
     * Becomes true once the user agrees to continue on a mobile network, so later shareImages
     * calls, such as retry, skip the prompt.
     */
    private boolean isUseMobile = false;

    /**
     * Touching outside does not close the dialog; only the close icon or back button can, and both
     * go through the cancel confirmation.
     */
    public MiniGroupUploadDialog(Context context) {
        super(context);
        initUI();
        setCanceledOnTouchOutside(false);
    }

    /**
     * 取消任务
     */
    private void cancelTask() {
        // The negative button ("continue sharing") only closes this prompt. The positive button
        // ("cancel sharing") closes the upload dialog and cancels the uploads.
        DialogParams dialogParams = new DialogParams(mContext);
        dialogParams.canceledOnTouchOutside = false;
        dialogParams.title = GalleryActionUtils.getStringRes(R.string.cancel_share);
        dialogParams.message = GalleryActionUtils.getStringRes(R.string.cancel_share_will_delete);
        dialogParams.negativeText = GalleryActionUtils.getStringRes(R.string.continue_share);
        dialogParams.negativeListener = (dialog2, which) -> {
            dialog2.dismiss();
        };
        dialogParams.positiveText = GalleryActionUtils.getStringRes(R.string.cancel_share);
        dialogParams.positiveListener = (dialog2, which) -> {
            onCancelUploadConfirmed(dialog2, which);
        };
        this.mExitDialog = new ButtonDialog(mContext, dialogParams);
        mExitDialog.show();
    }

    /**
     * 初始化分享界面
     */
    private void initUI() {
        mWindow.setContentView(R.layout.dialog_cloud_share);
        ViewGroup.LayoutParams lp;

        //生成分享
        lp = mWindow.getAttributes();
        // The window's attributes are WindowManager.LayoutParams, which lets the gravity be set so
        // the dialog sits at the bottom at full width.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) lp;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(layoutParams);
        mEnergyProgressBar = (EnergyProgressBar) mWindow.findViewById(R.id.energy_bar);
        mEnergyProgressBar.setProgress(0, 100);
        mCloseIV = (ImageView) mWindow.findViewById(R.id.iv_close);
        mTitleTV = (TextView) mWindow.findViewById(R.id.title_tv);
        mTitleTV.setText(R.string.album_upload_text);
        mRetryTV = (TextView) mWindow.findViewById(R.id.retry);
        mSubTitle = (TextView) mWindow.findViewById(R.id.loading_tv);
        mSubTitle.setText(GalleryActionUtils.getStringRes(R.string.please_wait));
        mCloseIV.setOnClickListener(this);
        mRetryTV.setOnClickListener(this);
        mCloudMiniShareAdapter = new CloudMiniShareAdapter(mContext, new GlideImageLoader<>(mContext));

        // A four-column grid in which each thumbnail takes exactly one cell.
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
        mRecyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(mContext).getSpacing(), false));
        // The grid refresh and the progress bar animation wait until the window is actually shown.
        setOnShowListener(dialog -> onDialogShown(dialog));
    }

    private void onCancelUploadConfirmed(DialogInterface dialogInterface, int which) {
        // dismiss also releases the uploader before the pending uploads are cancelled.
        dismiss();
        MiniGroupPhotoUploader.getInstance().cancelAllUploads();
    }

    private void onDialogShown(DialogInterface dialog) {
        mCloudMiniShareAdapter.notifyDataSetChanged();
        mEnergyProgressBar.start();
    }

    @Override
    public void dismiss() {
        // Stops the animation and sets mIsStop before clearing mHandler, so no queued fake tick or
        // view update runs after the window closes.
        mEnergyProgressBar.stop();
        mIsStop = true;
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
        // Runs on every close path: empty input, abandoning on a mobile network, a confirmed
        // cancel and completion.
        MiniGroupPhotoUploader.getInstance().release();
    }

    private void onError() {
        mIsStop = true;
        // Posts the pause UI through mHandler rather than changing views from the callback
        // directly.
        mHandler.post(this::showPauseState);
    }

    @Override
    public void onBackPressed() {
        // The back button never closes the dialog directly; it shows the cancel confirmation
        // instead.
        cancelTask();
    }

    private void showPauseState() {
        // Switches to the pause look: a red title, a visible retry button, and a subtitle filled
        // with finished and total counts, for example 3 and 5.
        mTitleTV.setText(R.string.upload_pause);
        mTitleTV.setTextColor(GalleryActionUtils.getColorCompat(R.color.font_color_fen_red));
        mRetryTV.setVisibility(View.VISIBLE);
        mSubTitle.setText(GalleryActionUtils.fromHtml(AppContextHolder
                .getString(R.string.uploading_share_pause, mOkCount, mTotalCount)));
        mEnergyProgressBar.setLeftColor(GalleryActionUtils.getColorCompat(R.color.energy_red));
        mEnergyProgressBar.setRightColor(GalleryActionUtils.getColorCompat(R.color
                .standard_deep_yellow));
        mEnergyProgressBar.setProgressColor(GalleryActionUtils.getColorCompat(R.color
                .energy_red));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                cancelTask();
                break;
            case R.id.retry:
                retry();
            default:
                break;
        }
    }

    /**
     * A null or empty text leaves the current title unchanged.
     */
    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTitleTV.setText(text);
        }
    }

    public void shareImages(ArrayList<AbsImageInfo> infos, String albumID, boolean isOrigin) {
        // The prompt appears when Wi-Fi is not connected and no earlier consent was given. Its
        // negative button continues on the mobile network; its positive button abandons the upload
        // and closes both dialogs.
        if (!NetworkUtils.isWifiConnected(mActivity) && !isUseMobile) { // 3g网络弹提示框
            DialogParams dialogParams = new DialogParams(mActivity);
            dialogParams.canceledOnTouchOutside = false;
            dialogParams.title = GalleryActionUtils.getStringRes(R.string.dialog_title_share_upload_network);
            dialogParams.message = GalleryActionUtils.getStringRes(R.string.dialog_content_share_upload_network);
            dialogParams.negativeText = GalleryActionUtils.getStringRes(R.string.continue_share);
            dialogParams.negativeListener = (dialog, which) -> {
                onMobileNetworkConfirmed(infos, albumID, isOrigin, dialog, which);
            };
            dialogParams.positiveText = GalleryActionUtils.getStringRes(R.string.cancel_share);
            dialogParams.positiveListener = (dialog, which) -> {
                onUploadAbandoned(dialog, which);
            };
            ButtonDialog dialog = new ButtonDialog(mActivity, dialogParams);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } else { // WiFi 直接分享
            realShare(infos, albumID, isOrigin);
        }
    }

    private void onUploadAbandoned(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        dismiss();
    }

    private void realShare(ArrayList<AbsImageInfo> absImageInfos, String albumID, boolean isOrigin) {
        // An empty list closes the dialog without uploading anything.
        if (CollectionUtils.isCollectionEmpty(absImageInfos)) {
            dismiss();
            return;
        }
        // Restores the green uploading look, since a retry may arrive here from the red pause
        // state.
        mTitleTV.setText(R.string.album_upload_text);
        mTitleTV.setTextColor(GalleryActionUtils.getColorCompat(R.color.gray_03));
        mRetryTV.setVisibility(View.GONE);
        mSubTitle.setText(GalleryActionUtils.getStringRes(R.string.please_wait));
        mEnergyProgressBar.setLeftColor(GalleryActionUtils
                .getColorCompat(R.color.dark_green));
        mEnergyProgressBar.setRightColor(GalleryActionUtils.getColorCompat(R.color
                .light_green));
        mEnergyProgressBar.setProgressColor(GalleryActionUtils
                .getColorCompat(R.color.dark_green));
        mEnergyProgressBar.setProgress(0, 100);

        this.isOrigin = isOrigin;

        // The counters and the map are rebuilt for every run, so a retry starts counting from
        // zero.
        mTotalCount = 0;
        mOkCount = 0;
        mTotalSize = 0;
        mOkSize = 0;
        mAbsImageInfos = absImageInfos;
        mAlbumID = albumID;
        mCloudMiniShareItems = new ArrayList<>(absImageInfos.size());
        mHashMap = new HashMap<>(absImageInfos.size());
        // Only the first image with a given fileId is kept. For example, three images where two
        // share a fileId give mTotalCount 2, and only the two kept sizes are added to mTotalSize.
        for (AbsImageInfo info : mAbsImageInfos) {
            ThumbItem item = new ThumbItem();
            item.imageInfo = info;
            UploadPhotoInfo uploadPhotoInfo = UploadPhotoInfo.fromImageInfo(info);
            item.uploadInfo = uploadPhotoInfo;
            // 如果存在相同的任务  不允许加入上传列表中
            if (mHashMap.containsKey(uploadPhotoInfo.fileId)) {
                continue;
            }
            mHashMap.put(uploadPhotoInfo.fileId, item);
            mCloudMiniShareItems.add(item);
            mTotalSize += info.size;
            mTotalCount++;
        }
        mCloudMiniShareAdapter.setItems(mCloudMiniShareItems);
        // The height comes from the full list, duplicates included, at one card width per row plus
        // 2 dp. More than 8 images gives 3 rows, 5 to 8 give 2 rows and up to 4 give 1 row; for
        // example, 6 images give 2 rows.
        int count = mAbsImageInfos.size();
        if (count > 8) {
            mRecyclerView.getLayoutParams().height = ThumbLayoutConfig.getInstance(mContext)
                    .getCardWidthAlt() * 3 + GalleryActionUtils.dpToPxNoActivity(2);
        } else if (count > 4) {
            mRecyclerView.getLayoutParams().height = ThumbLayoutConfig.getInstance(mContext)
                    .getCardWidthAlt() * 2 + GalleryActionUtils.dpToPxNoActivity(2);
        } else {
            mRecyclerView.getLayoutParams().height = ThumbLayoutConfig.getInstance(mContext)
                    .getCardWidthAlt() + GalleryActionUtils.dpToPxNoActivity(2);
        }
        // Submits the full input list with an empty string and the negated isOrigin flag. Each
        // callback is forwarded with the albumID of this run.
        MiniGroupPhotoUploader.getInstance().uploadPhotos(absImageInfos, albumID, "", !isOrigin,
                new MiniGroupPhotoUploader
                .ProgressListener() {
                    @Override
                    public void onProgress(AbsImageInfo imageInfo, float value) {
                        onUploadProgress(albumID, imageInfo, value);
                    }
                });
        // Moves the bar before the first real byte counts arrive.
        postFakeProgress();
    }

    private void retry() {
        // Without any network a toast is shown and nothing is reset.
        if (!NetworkUtils.isNetworkConnected(mActivity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // Clearing these lets the fake progress and the callbacks run again. The request goes back
        // through shareImages, so the network check applies again.
        mTotalProgress = 0;
        mIsStop = false;
        shareImages(mAbsImageInfos, mAlbumID, isOrigin);
    }

    private void onMobileNetworkConfirmed(ArrayList<AbsImageInfo> infos, String albumID, boolean
            isOrigin, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Recording consent means a later retry on a mobile network skips the prompt.
        isUseMobile = true;
        realShare(infos, albumID, isOrigin);
    }

    private void advanceFakeProgress() {
        // Each tick adds 1 up to FAKE_PROGRESS_COUNT, so the bar goes 1, 2, ... 10 and stops. A
        // real percent above 10 set earlier also ends the ticks.
        if (mTotalProgress >= FAKE_PROGRESS_COUNT) {
            return;
        }
        mTotalProgress++;
        StringBuilder finalStr = new StringBuilder();
        if (mTotalProgress > 100) {
            mTotalProgress = 100;
        }
        finalStr.append("(").append(mTotalProgress).append("%)");
        // This always uses the original-quality subtitle, whatever isOrigin is.
        mSubTitle.setText(GalleryActionUtils.fromHtml(mContext.getString(R.string
                .uploading_super_big_file, finalStr.toString())));
        mEnergyProgressBar.setProgress(mTotalProgress, 100);
        postFakeProgress();
    }

    private void postFakeProgress() {
        // Schedules the next tick only while below the limit and not stopped. dismiss removes any
        // tick still pending.
        if (mTotalProgress < FAKE_PROGRESS_COUNT && !mIsStop) {
            mHandler.postDelayed(() -> advanceFakeProgress(), FAKE_PROGRESS_INTERVAL);
        }
    }

    private void onUploadProgress(String albumID, AbsImageInfo imageInfo, float progress) {
        // A null image, a progress of -1, or any callback after a stop sends the dialog to the
        // pause state.
        if (imageInfo == null || progress == -1 || mIsStop) {
            onError();
            return;
        }
        ThumbItem item = mHashMap.get(UploadPhotoInfo.fromImageInfo(imageInfo).fileId);
        // A callback whose fileId is not in the map changes no counts but still refreshes the
        // view.
        if (item != null) {
            // size times progress gives the amount done so far for this item, and uploadedSize
            // keeps the amount already counted. For example, 1000 at 0.4 gives 400; with 250
            // counted earlier, mOkSize grows by 150. Only increases are added.
            long length = (long) (item.uploadInfo.size * progress);
            long delLength = length - item.uploadInfo.uploadedSize;
            item.uploadInfo.uploadedSize = length;
            if (delLength > 0) {
                mOkSize += delLength;
            }
            // uploadState marks the item's state: 1 while uploading, 2 when finished. mOkCount
            // rises only on the first transition to 2, so repeated callbacks at 1.0 are not
            // double-counted.
            if (progress < 1) {
                item.uploadInfo.uploadState = 1;
            } else if (progress == 1) {
                if (item.uploadInfo.uploadState != 2) {
                    mOkCount++;
                }
                item.uploadInfo.uploadState = 2;
            }
        }
        updateView();
        // Completion is checked after every callback. The mIsStop test keeps a stopped run from
        // opening the timeline.
        if (mOkCount == mTotalCount && !mIsStop) {
            shareComplete(albumID);
            // Records a report item once all items are finished.
            ReportFacade.addItem(83567);

        }
    }

    private void updateView() {
        // The grid and text updates go through mHandler instead of running on the caller's thread.
        mHandler.post(() -> refreshProgressView());
    }

    private void refreshProgressView() {
        mCloudMiniShareAdapter.notifyDataSetChanged();
        updateSize();
    }

    private void updateSize() {
        StringBuilder finalStr = new StringBuilder();
        // Example: 150 of 1000 bytes gives 15. A value not above the current mTotalProgress is
        // ignored, so real progress of 7% while the fake progress shows 10% leaves the bar at 10%.
        double percent = (double) mOkSize / mTotalSize;
        int progress = (int) (percent * 100);
        if (progress <= mTotalProgress) {
            return;
        }
        mTotalProgress = progress;
        if (mTotalProgress > 100) {
            mTotalProgress = 100;
        }
        finalStr.append("(").append(mTotalProgress).append("%)");
        // The subtitle wording depends on whether originals or reduced-quality copies are
        // uploaded.
        if (isOrigin) {
            mSubTitle.setText(GalleryActionUtils.fromHtml(mContext.getString(R.string
                    .uploading_super_big_file, finalStr.toString())));
        } else {
            mSubTitle.setText(GalleryActionUtils.fromHtml(mContext.getString(R.string
                    .uploading_super_big_file_low, finalStr.toString())));
        }
        mEnergyProgressBar.setProgress(mTotalProgress, 100);
    }

    private void shareComplete(String albumID) {
        // Opens the album's timeline page, then closes the dialog, which also releases the
        // uploader.
        MiniGroupPhotoUploader.openTimelinePage(albumID);
        dismiss();
        ReportFacade.addItem(83606);
    }
}
