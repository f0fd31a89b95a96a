/*
 * Turns a tapped reward task into its action. handleAction logs the task id, then switches on it
 * to open one of these: the photo picker for backup, the album cache cleaner, the login prompt, or
 * one of two ad flows. The picker path uploads whatever the user confirms. The video ad path
 * grants the task through GoldManager once the playback countdown ends. Both ad paths need a model
 * and a slot already held by AdManager, and they do nothing when either is missing.
 */
package app.gold.task;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.ads.AdManager;
import app.ads.GoldManager;
import app.gold.model.TaskInfo;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.advertisement.ads.VideoWebActivity;
import com.tencent.gallerymanager.business.advertisement.appdetails.AdAppDetailActivity;
import com.tencent.gallerymanager.business.advertisement.videoad.SoftwareVideoController;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdReporter;
import com.tencent.qqpim.discovery.AdSlot;

import java.util.List;

public class RewardActionDispatcher {
    /**
     * Host used for strings, the photo picker, the cleaner page and the login prompt; the ad pages
     * instead open on whatever activity is on top of ActivityStack.
     */
    private FragmentActivity activity;

    public RewardActionDispatcher(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 处理动作
     *
     * @param item 任务项
     */
    public void handleAction(TaskInfo item) {

        if (item == null)
            return;
        // Every non-null item is reported with its id before dispatch, so ids with no case below
        // are still logged but otherwise ignored.
        ReportFacade.reportValue(83170, String.valueOf(item.getTaskId()));

        switch (item.getTaskId()) {
            // 进入自动备份
            case 100002:
                startBackupTask(true);
                break;

            // 选择备份
            case 100004:
                startBackupTask(false);
                break;

            // 相册清理
            case 100005:
                openAlbumCacheClean();
                break;

            // 视频
            case 100006:
                showVideoAd();
                break;

            // 下载应用
            case 100007:
                showAppDetailAd();
                break;

            // 登录
            case 100001:
                openAccountPage();
                break;
        }
    }

    // 开启备份任务
    private void startBackupTask(boolean oneClick) {
        // One-click backup (true) uploads originals and tags the picker with source 10; selective
        // backup turns original upload off and uses source 5.
        boolean originalUpload = oneClick ? true : false;
        SelectPhotoManager.create().setConfirmText(activity.getString(R.string.go_backup_right_now)).setShowImages(true)
                .setShowVideo(true).setOriginalUpload(originalUpload).setFrom(oneClick ? 10 : 5).setShowSelectAll(true)
                .start(activity, new SelectListener() {
                    @Override
                    public void onConfirm(final FragmentActivity activity, List<AbsImageInfo> list) {
                        // Uploads through the dispatcher's own activity, not the picker activity
                        // given as the parameter of the same name; the green toast appears only
                        // when the upload reports success.
                        GalleryActionUtils.uploadImages(RewardActionDispatcher.this.activity, null, list, 73, new GalleryActionUtils.UploadProgressCallback() {
                            @Override
                            public void onSuccess(int uploadId, long hintSpace) {
                                ToastUtils.showRes(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                            }
                        }, false);
                        // Reported as soon as the upload is started, without waiting for its
                        // success callback.
                        ReportFacade.report(80579);
                    }
                });
        // Shown right after the picker is launched, before the user has confirmed any selection.
        ToastUtils.showText(activity.getResources().getString(R.string.jifen_task_backup_toast), ToastUtils.TipType.TYPE_GREEN);
    }

    // 跳转切页面
    private void openAlbumCacheClean() {
        AlbumCacheCleanActivity.launchPage(activity);
    }

    // 处理点击登录展示
    private void openAccountPage() {
        LoginPrompt.fromActivity(activity).show();
    }

    // 观看视频领取积分
    private void showVideoAd() {
        // Same value as the video task id, so accomplishTask marks that task done and the pages
        // get it as their position.
        final int position = 100006;
        AdDisplayModel modelh = AdManager.getInstance().getAdModel(92001008);
        final AdSlot needAd = AdManager.getInstance().getAdLoader(92001008);
        if (modelh != null && needAd != null) {
            modelh.setPreload(false);
            // Show, click and action 11 are all reported before any page opens, so they are sent
            // even if the user leaves before the countdown ends.
            needAd.reportShow(modelh);
            needAd.handleClick(modelh);
            AdReporter.reportAction(modelh.uniqueKey, modelh.positionId, 11);
            // A non-empty videoUrl plays in a web page; otherwise the app detail page plays the
            // ad's video, with the same callbacks in both branches.
            if (!TextUtils.isEmpty(modelh.videoUrl)) {
                VideoWebActivity.launch(ActivityStack.getInstance().getTopActivity(), 0, modelh.videoUrl, modelh.title, position, new SoftwareVideoController.VideoAdCallback() {
                    @Override
                    public void onCountdownFinished() {
                        // Only a finished countdown grants the task and flags slot 92001008 as
                        // rewarded.
                        GoldManager.getInstance().accomplishTask(position);
                        AdManager.getInstance().setAdRewarded(92001008, true);
                    }

                    @Override
                    public void onMoreCountdownFinished() {
                        // Asks for another video by running the whole flow again, which looks the
                        // model up again and does nothing if AdManager holds none.
                        showVideoAd();
                    }
                });
            } else {
                AdAppDetailActivity.startWithVideo(ActivityStack.getInstance().getTopActivity(), modelh, position, 1, new SoftwareVideoController.VideoAdCallback() {
                    @Override
                    public void onCountdownFinished() {
                        GoldManager.getInstance().accomplishTask(position);
                        AdManager.getInstance().setAdRewarded(92001008, true);
                    }

                    @Override
                    public void onMoreCountdownFinished() {
                        showVideoAd();
                    }
                });
            }
        }
    }

    // 下载应用积分
    private void showAppDetailAd() {
        // Unlike the video flow, no reward callback is attached here; this only reports show and
        // click for ad 92001007, then opens its detail page.
        AdSlot needAd = AdManager.getInstance().getAdLoader(92001007);
        AdDisplayModel adDisplayModel = AdManager.getInstance().getAdModel(92001007);
        if (adDisplayModel != null && needAd != null) {
            adDisplayModel.setPreload(false);
            needAd.reportShow(adDisplayModel);
            needAd.handleClick(adDisplayModel);

            AdAppDetailActivity.launch(ActivityStack.getInstance().getTopActivity(), adDisplayModel, 1);
        }
    }
}
