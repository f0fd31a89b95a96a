/*
 * Shows a confirmation dialog for deleting a mix of local and cloud photos, then removes the
 * confirmed items on a background thread. Each public entry point funnels into showDeleteDialog,
 * which splits the selection into local and cloud items, fills default dialog text, and on
 * confirmation drops local items that are uploading or uploaded. It then packs the rest into
 * DeleteParams for a DeleteTask on a single-thread executor. DeleteTask sorts images into up to
 * eight groups, starts one operation per non-empty group, and waits on a CountDownLatch sized to
 * the group count. It then posts the outcome back through a handler to dismiss the loading dialog,
 * show tips and call the caller's DeleteCallback.
 */
package com.tencent.gallerymanager.ui.main.controller;

import BELVELIA.AgentInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.feature.chatfile.ClsInfoReader;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.ShareManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.push.data.PushDataHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances are not static, so each PhotoDeleter owns its own executor and paused flag; tasks from
 * different instances can run in parallel.
 */
public class PhotoDeleter {

    private static final String TAG = "d";
    /**
     * A single thread runs DeleteTasks one after another, and each task blocks on its latch until
     * all of its groups report. A later deletion therefore does not start until the earlier one
     * has finished.
     */
    private ExecutorService executor;
    /**
     * Read when the user confirms and passed to DeleteParams as the silent flag. Changing it after
     * a task is submitted has no effect on that task.
     */
    private boolean paused = false;

    public PhotoDeleter() {
        executor = Executors.newSingleThreadExecutor();
        paused = false;
    }

    /**
     * While paused, a confirmed deletion still runs and its loading dialog is still dismissed. The
     * final tips and the final onSuccess or onError of the caller's callback are skipped.
     */
    public void pauseSync() {
        paused = true;
    }

    public void resumeSync() {
        paused = false;
    }

    //========================================public interface=============================

    public void deleteImages(PhotoSource source, Activity activity, final List<AbsImageInfo> images, String title, String msg, final DeleteCallback callback) {
        // Goes through confirmAndDelete, so the items are classified as privacy-album items and no
        // agent is used.
        confirmAndDelete(source, false, activity, title, msg, images, callback);
    }

    /**
     * This is the only entry point that passes the caller's isPrivacyAlbum choice through;
     * confirmAndDelete always passes true and deleteWithAgent always passes false.
     */
    public void deleteImagesWithFlag(PhotoSource source, Activity activity, final List<AbsImageInfo> images, boolean isPrivacyAlbum, String title, String msg, final DeleteCallback callback) {
        showDeleteDialog(source, false, activity, title, msg, images, isPrivacyAlbum, null, callback);
    }

    /**
     * Null title and msg make showDeleteDialog build both texts from string resources, using the
     * local-only, cloud-only or mixed wording.
     */
    public void deleteWithDefaultTips(PhotoSource source, boolean isOneKey, Activity activity, final List<AbsImageInfo> images, final DeleteCallback callback) {
        confirmAndDelete(source, isOneKey, activity, null, null, images, callback);
    }

    /**
     * Caller text is used as given; an empty title or msg is still replaced by the default
     * wording.
     */
    public void deleteWithTips(PhotoSource source, boolean isOneKey, Activity activity, final List<AbsImageInfo> images, String title, String msg, final DeleteCallback callback) {
        confirmAndDelete(source, isOneKey, activity, title, msg, images, callback);
    }

    /**
     * Uses the default texts and non-privacy classification. When agentInfo.needAgent is true,
     * cloud items go to the agent group that DeleteTask hands to ShareManager.
     */
    public void deleteWithAgent(PhotoSource source, boolean isOneKey, Activity activity, final List<AbsImageInfo> images, AgentInfo agentInfo, final DeleteCallback callback) {
        showDeleteDialog(source, isOneKey, activity, null, null, images, false, agentInfo, callback);
    }

    /**
     * Takes the same path with the same arguments as deleteWithDefaultTips, so the confirmation
     * dialog is still shown.
     */
    public void deleteQuietly(PhotoSource source, boolean isOneKey, Activity activity, final List<AbsImageInfo> images, final DeleteCallback callback) {
        confirmAndDelete(source, isOneKey, activity, null, null, images, callback);
    }

    /**
     * Builds and shows the confirmation dialog; all deletion work happens inside the confirm
     * listener. The caller's callback gets onCancel from the cancel button or a dialog cancel. On
     * confirm it gets onResult with the list to be deleted, then, unless paused, onSuccess or
     * onError after the task finishes.
     */
    @SuppressLint("StringFormatInvalid")
    private void showDeleteDialog(PhotoSource source, boolean isOneKey, final Activity activity, String title, String msg,
                                  final List<AbsImageInfo> allImages, final boolean isPrivacyAlbum, AgentInfo agentInfo, final DeleteCallback callback) {
        // A null or empty list only shows a tip and returns; no callback method is called.
        if (allImages == null || allImages.size() <= 0) {
            ToastUtils.showBottomTip(activity.getString(R.string.photo_view_delete_photo_none_tips), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        // Copies the caller's list so the later iterator removal does not change it. The copy is
        // shallow, so item fields written below still change the caller's objects.
        final ArrayList<AbsImageInfo> images = new ArrayList<>(allImages);
        final ArrayList<CloudImageInfo> cloudImages = new ArrayList<>();
        final ArrayList<ImageInfo> localImages = new ArrayList<>();
        boolean showLoadingDialog = false;
        // Each item is either local ImageInfo, CloudImageInfo, or neither. An item in the last
        // case is in no count here, but it stays in images and reaches DeleteTask.
        for (AbsImageInfo item :
                images) {
            // A single null item aborts the whole request silently, with no tip and no callback.
            if (item == null) {
                return;
            }
            if (item instanceof ImageInfo && item.isLocal()) {
                localImages.add((ImageInfo) item);
            } else if (item instanceof CloudImageInfo) {
                // For the common-cloud source, every cloud item gets this albumType before
                // deletion, overwriting whatever it held.
                if (source == PhotoSource.COMMON_CLOUD) {
                    ((CloudImageInfo) item).albumType = 9000002;
                }
                cloudImages.add((CloudImageInfo) item);
            }
        }

        // allNums can exceed cloudNums + localNums when some items fit neither branch above.
        final int allNums = images.size();
        final int cloudNums = cloudImages.size();
        final int localNums = localImages.size();

        //设置提示语
        int dialogType;
        // dialogType picks the layout passed to createDialog: one value for one-key deletion,
        // another for every other case.
        if (isOneKey) {
            dialogType = 56;
        } else {
            dialogType = 2;
        }

        // Cloud items always get the loading dialog. Local-only deletions show it only for more
        // than one item. Example: two cloud items and one local item produce the mixed text with
        // allNums 3 and showLoadingDialog true.
        if (cloudImages.size() > 0) {
            if (localImages.size() > 0) {
                //说明本地和远程都有图片
                if (TextUtils.isEmpty(title)) {
                    title = String.format(activity.getString(R.string.photo_view_delete_both_photo), allNums);
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = String.format(activity.getString(R.string.photo_view_delete_both_photo), allNums);
                }
            } else {
                //没有本地，但有远程
                if (TextUtils.isEmpty(title)) {
                    title = String.format(activity.getString(R.string.photo_view_delete_cloud_photo_tips_title), cloudNums);
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = String.format(activity.getString(R.string.photo_view_delete_cloud_photo_tips_msg), allNums);
                }
            }
            ReportFacade.addItem(84775);
            showLoadingDialog = true;
        } else if (localImages.size() > 0) {
            // Local-only text counts only local items, while the cloud-only message above uses
            // allNums.
            if (TextUtils.isEmpty(title)) {
                title = String.format(activity.getString(R.string.photo_view_delete_local_photo_tips_title), localNums);
            }
            if (TextUtils.isEmpty(msg)) {
                msg = String.format(activity.getString(R.string.photo_view_delete_local_photo_tips_msg), localNums);
            }
            //本地删除超过一张才显示loading
            if (localImages.size() == 1) {
                // A single local deletion is expected to be quick, so only the spinner is skipped;
                // the dialog object is still created and later dismissed if showing.
                showLoadingDialog = false;
            } else {
                showLoadingDialog = true;
            }
        } else {
            // Reached when no item is a local ImageInfo or a CloudImageInfo, for example when all
            // are non-local ImageInfo.
            ToastUtils.showBottomTip(activity.getString(R.string.photo_view_delete_photo_none_tips), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }


        // The negative button carries the confirm label and the positive button carries the cancel
        // label, so deletion runs from setNegativeButton.
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, Activity.class);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        // Copied into a final local because the anonymous listener below can only capture
        // effectively final variables.
        final boolean isShowLoading = showLoadingDialog;
        dialogBuilder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // shownImages collects local items that are uploading or uploaded. It goes to
                // DeleteTask as selectedLocal and feeds the count in the partial-delete tip.
                ArrayList<ImageInfo> shownImages = new ArrayList<>();
                // With exactly one local item, that item being uploading or uploaded blocks the
                // whole request, even if cloud items were also selected; shownImages stays empty
                // in this branch.
                if (localImages.size() == 1) {
                    //正在上传或上传过的
                    if (localImages.get(0).isSuccess() || localImages.get(0).isShown()) {
                        ToastUtils.showBottomTip(activity.getString(R.string.str_can_not_delete_while_uploading), ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                } else if (localImages.size() > 1) {
                    // With several local items the request is refused only when every local item
                    // is uploading or uploaded. Example: three locals with one uploading put one
                    // item in shownImages, and the other two go on.
                    for (AbsImageInfo item : localImages) {
                        //正在上传或者已经上传的挑选处理
                        if (item.isSuccess() || item.isShown()) {
                            shownImages.add((ImageInfo) item);
                        }
                    }
                    // Because this refusal returns early, the caller's callback gets nothing.
                    if (shownImages.size() == localImages.size()) {
                        ToastUtils.showBottomTipByRes(R.string.photo_not_support_edit, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                }

                final boolean showLoadingDlg;
                // Unlike the outer showLoadingDialog, this flag only tracks whether cloud items
                // exist. It gates the network check and not the spinner.
                if (cloudImages.size() > 0) {
                    ReportFacade.addItem(84776);
                    showLoadingDlg = true;
                } else {
                    showLoadingDlg = false;
                }
                //没有网络，而且包含远程，就提示删除失败
                if (showLoadingDlg && !NetworkUtils.isNetConnected(activity)) {
                    // Without a network, a request that includes cloud items fails here, even if
                    // it also has local items that could be deleted offline.
                    ToastUtils.showBottomTip(activity.getString(R.string.delete_cloud_fail), ToastUtils.TipType.TYPE_ORANGE);
                    if (callback != null) {
                        callback.onError();
                    }
                    return;
                }
                // The same images list is handed to DeleteTask below. Local items that are
                // uploading or uploaded are removed here, so they are neither reported in onResult
                // nor deleted.
                Iterator<AbsImageInfo> iterator = images.iterator();
                // Uses the iterator's remove so items can be dropped during the loop without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    AbsImageInfo item = iterator.next();
                    //正在上传或者已经上传的不能删除
                    if (item.isLocal() && (item.isShown() || item.isSuccess())) {
                        iterator.remove();
                    }
                }
                // onResult fires before any deletion starts, so it reports what will be attempted,
                // not what succeeded.
                if (callback != null) {
                    callback.onResult(images);
                }

                // The dialog is always built because DeleteTask dismisses it in any case; only
                // isShowLoading decides whether it becomes visible.
                DialogParams params = new DialogParams(activity);
                params.message = GalleryActionUtils.getStringRes(R.string.please_wait);
                params.canceledOnTouchOutside = false;
                BaseDialog loadingDialog = new LoadingDialog(activity, params);
                if (isShowLoading) {
                    loadingDialog.show();
                }

                // shownImages fills the DeleteParams slot named localImages. The current paused
                // value becomes the task's silent flag, so a later pauseSync does not reach this
                // task.
                DeleteParams params1 = new DeleteParams(images, shownImages, isPrivacyAlbum, paused, source,
                        loadingDialog, agentInfo, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError() {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Extra reporting runs only when cloud items were part of the request; the
                        // caller's onSuccess is called first.
                        if (cloudImages.size() > 0) {
                            ReportFacade.addItem(84777);
                        }
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {
                        if (callback != null) {
                            callback.onResult(images);
                        }
                    }
                });

                //隐私相册
                params1.isPrivacy = isPrivacyAlbum;

                // The privacy flag set on params1 just above already matches the isPrivacyAlbum
                // passed to the DeleteParams constructor.
                final DeleteTask deleteTask = new DeleteTask(params1);
                // Submission returns at once; the dialog listener returns while the task runs on
                // the executor thread.
                executor.submit(deleteTask);

                // Counts from images after filtering, so skipped uploading items are not included.
                PushDataHelper.INSTANCE.setPackDeleteNum(images.size());

                ReportFacade.addItem(80085);
                ReportFacade.addItem(80548);
                BeaconReporter.reportUserOpTotal("deletePhotos", images.size());
            }
        });
        // Both the cancel button and a back-press cancel end in onCancel, and neither starts a
        // task.
        dialogBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // The dialog is created from the type chosen at the top. It is shown only after both
        // buttons and the cancel listener are attached.
        android.app.Dialog shareDeleteDialog = dialogBuilder.createDialog(dialogType);
        shareDeleteDialog.show();
    }

    /**
     * Always passes true for isPrivacyAlbum and null for agentInfo. Every caller of this method
     * therefore gets privacy classification in DeleteTask.
     */
    private void confirmAndDelete(PhotoSource source, boolean isOneKey, Activity activity, String title, String msg, final List<AbsImageInfo> images, final DeleteCallback deleteCallback) {
        showDeleteDialog(source, isOneKey, activity, title, msg, images, true, null, deleteCallback);
    }

    /**
     * Holds one deletion request. The constructor sorts images into groups and sizes the latch.
     * run() starts one operation per non-empty group, waits for all to report, then posts the
     * result.
     */
    private static class DeleteTask implements Runnable {

        /**
         * The filtered list from showDeleteDialog. It is only read here, to sort items into the
         * group lists below.
         */
        private ArrayList<AbsImageInfo> images;
        private ArrayList<CloudImageInfo> cloudImages = new ArrayList<>();
        private ArrayList<CloudImageInfo> agentCloudImages = new ArrayList<>();
        private ArrayList<CloudTransferStationImageInfo> transferStationImages = new ArrayList<>();
        private ArrayList<ImageInfo> localImages = new ArrayList<>();
        /**
         * The uploading or uploaded local items left out of deletion. It is non-empty only when
         * more than one local item was selected.
         */
        private ArrayList<ImageInfo> selectedLocal;
        private ArrayList<CloudImageInfo> privacyCloudImages = new ArrayList<>();
        private ArrayList<ImageInfo> privacyLocalImages = new ArrayList<>();
        private ArrayList<ImageInfo> secretLocalImages = new ArrayList<>();
        private ArrayList<ImageInfo> privacyLocalSafe = new ArrayList<>();
        private boolean isPrivacy = false;
        /**
         * When true, run() still dismisses the loading dialog but shows no tip and calls neither
         * onSuccess nor onError on callback.
         */
        private boolean silent = false;
        private PhotoSource source;
        private BaseDialog loadingDialog;
        /**
         * Its count must equal the number of groups that run() dispatches. If a group is added to
         * one place but not the other, the await never returns or returns before all groups
         * report.
         */
        private CountDownLatch latch;
        private DeleteCallback callback;
        private AgentInfo agentInfo;
        /**
         * Incremented in each group's onSuccess, so it counts groups that reported success. run()
         * treats zero as total failure.
         */
        private int failCount = 0;

        /**
         * Sorting must happen here, before run(), because the latch size depends on which groups
         * are non-empty.
         */
        public DeleteTask(DeleteParams params) {
            images = params.images;
            selectedLocal = params.localImages;
            isPrivacy = params.isPrivacy;
            silent = params.silent;
            loadingDialog = params.dialog;
            callback = params.callback;
            source = params.source;
            agentInfo = params.agentInfo;
            //判断是个空间内的图片
            for (AbsImageInfo item : images) {
                // In privacy mode, local items are split by ClsInfoReader.isClsFile. Every other
                // item is cast to CloudImageInfo without a check, so it must be one.
                if (isPrivacy) {
                    if (item instanceof ImageInfo && item.isLocal()) {
                        if (ClsInfoReader.isClsFile(item.path)) {
                            privacyLocalSafe.add((ImageInfo) item);
                        } else {
                            privacyLocalImages.add((ImageInfo) item);
                        }
                    } else {
                        // Non-local ImageInfo objects reach this cast too in privacy mode, since
                        // the instanceof test above also requires isLocal.
                        privacyCloudImages.add((CloudImageInfo) item);
                    }
                } else {
                    if (item instanceof ImageInfo && item.isLocal()) {
                        //判断是否隐私相册中图片
                        if (ClsInfoReader.isClsFile(item.path)) {
                            secretLocalImages.add((ImageInfo) item);
                        } else {
                            localImages.add((ImageInfo) item);
                        }
                    } else {
                        // A transfer-station item goes to its own group only with this albumType.
                        // The continue skips the cloud branches; other transfer-station items fall
                        // through as ordinary cloud items.
                        if (item instanceof CloudTransferStationImageInfo) {
                            CloudTransferStationImageInfo transfer = (CloudTransferStationImageInfo) item;
                            if (transfer.albumType == 9200002) {
                                transferStationImages.add(transfer);
                                continue;
                            }
                        }
                        //远程图片
                        if (agentInfo != null && agentInfo.needAgent) {
                            // Agent grouping applies only outside privacy mode, and only when
                            // agentInfo is non-null with needAgent set.
                            agentCloudImages.add((CloudImageInfo) item);
                        } else {
                            cloudImages.add((CloudImageInfo) item);
                        }
                    }
                }
            }

            // One count per non-empty group. Example: two cloud items and three plain local items
            // in non-privacy mode give typeNum 2.
            int typeNum = 0;
            if (cloudImages != null && cloudImages.size() > 0) {
                typeNum++;
            }
            if (agentCloudImages != null && agentCloudImages.size() > 0) {
                typeNum++;
            }
            if (transferStationImages != null && transferStationImages.size() > 0) {
                typeNum++;
            }
            if (localImages != null && localImages.size() > 0) {
                typeNum++;
            }
            if (privacyCloudImages != null && privacyCloudImages.size() > 0) {
                typeNum++;
            }
            if (privacyLocalImages != null && privacyLocalImages.size() > 0) {
                typeNum++;
            }
            if (secretLocalImages != null && secretLocalImages.size() > 0) {
                typeNum++;
            }
            if (privacyLocalSafe != null && privacyLocalSafe.size() > 0) {
                typeNum++;
            }
            // A request with no non-empty groups gets a latch of zero, so await returns at once
            // and failCount stays 0.
            latch = new CountDownLatch(typeNum);
        }

        /**
         * Sends privacy-safe local items to WeChatMediaSyncManager.moveToRecentDelete. onComplete
         * maps to onError and onFinish to onSuccess; onItemProcessed is ignored.
         */
        private void recyclePrivacyImages(ArrayList<ImageInfo> imageInfos, final DeleteCallback callback) {
            if (imageInfos != null && imageInfos.size() > 0) {
                // An empty or null list reports onError at once so the caller's latch still counts
                // down.
                WeChatMediaSyncManager.getInstance().moveToRecentDelete(imageInfos, new ImageManager.ImageOperationCallback() {

                    @Override
                    public void onComplete(ArrayList<ImageInfo> failedList) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onItemProcessed(ImageInfo image) {

                    }
                });
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        }

        /**
         * Sends privacy-album local items to ImageManager.deleteImagesToRecent and maps its
         * callback to onError or onSuccess like recyclePrivacyImages.
         */
        private void removeLocalImages(ArrayList<ImageInfo> imageInfos, final DeleteCallback callback) {
            if (imageInfos != null && imageInfos.size() > 0) {
                // Sets the H_U_R_D preference to true when it is not already set; the read first
                // avoids a write when it is.
                if (!PrefStore.getInstance().getBoolean("H_U_R_D", false)) {
                    PrefStore.getInstance().putBooleanValue("H_U_R_D", true);
                }
                // onComplete turns into onError and onFinish into onSuccess, regardless of what
                // failedList holds.
                ImageManager.getInstance().deleteImagesToRecent(imageInfos, new ImageManager.ImageOperationCallback() {
                    @Override
                    public void onItemProcessed(ImageInfo image) {
                    }

                    @Override
                    public void onComplete(ArrayList<ImageInfo> failedList) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        }

        /**
         * Moves privacy cloud items into the recycle area through RecycleDataManager, keyed by the
         * original source.
         */
        private void deletePrivacyCloud(final PhotoSource source, ArrayList<CloudImageInfo> imageInfos, final DeleteCallback callback) {
            if (imageInfos != null && imageInfos.size() > 0) {
                if (!PrefStore.getInstance().getBoolean("H_U_R_D", false)) {
                    PrefStore.getInstance().putBooleanValue("H_U_R_D", true);
                }
                // callback is called here without a null check. run() always passes a non-null
                // one.
                RecycleDataManager.getInstance().moveToRecycle(source, imageInfos, new CloudPhotoOperator.CloudOperationCallback() {
                    @Override
                    public void onCloudResult(int result, boolean isOver, ArrayList<CloudImageInfo> datas) {
                        // Only result 0 counts as success; 1010, 1002 and every other value all
                        // report onError.
                        if (result == 0) {
                            callback.onSuccess();
                        } else if (result == 1010) {
                            callback.onError();
                        } else if (result == 1002) {
                            callback.onError();
                        } else {
                            callback.onError();
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        }

        /**
         * Sends cls-file local items from non-privacy requests to
         * WeChatMediaSyncManager.deleteImagesPermanently, with the same onComplete and onFinish
         * mapping as the other local paths.
         */
        private void deletePrivacyLocal(ArrayList<ImageInfo> imageInfos, final DeleteCallback callback) {
            if (imageInfos == null || imageInfos.size() <= 0) {
                if (callback != null) {
                    callback.onError();
                }
            } else {
                WeChatMediaSyncManager.getInstance().deleteImagesPermanently(imageInfos, new ImageManager.ImageOperationCallback() {
                    @Override
                    public void onItemProcessed(ImageInfo image) {
                    }

                    @Override
                    public void onComplete(ArrayList<ImageInfo> failedList) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        }

        /**
         * Deletes plain local items through ImageManager.deleteImagesPermanently with a null
         * callback.
         */
        private void deleteLocalImages(ArrayList<ImageInfo> imageInfos, final DeleteCallback callback) {
            if (imageInfos == null) {
                if (callback != null) {
                    callback.onError();
                }
                return;
            }

            if (imageInfos.size() > 0) {
                // No callback is passed, so onSuccess below is reported as soon as this call
                // returns, not when the deletion finishes.
                ImageManager.getInstance().deleteImagesPermanently(imageInfos, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        }

        private void deleteCloudImages(ArrayList<CloudImageInfo> cloudImages, final DeleteCallback callback) {
            // Hands the cloud list to CloudImageManager.uploadCloudImages. The result code is
            // mapped to onSuccess for 0 and to onError for anything else; callback must be
            // non-null.
            CloudImageManager.getInstance().uploadCloudImages(cloudImages, new com.tencent.gallerymanager.cloud.cache.PhotoDeleter.DeleteCallback() {
                @Override
                public void onResult(int result, boolean isOver, ArrayList<CloudImageInfo> datas) {
                    if (result == 0) {
                        callback.onSuccess();
                    } else if (result == 1010) {
                        callback.onError();
                    } else if (result == 1002) {
                        callback.onError();
                    } else {
                        callback.onError();
                    }
                }
            });
        }

        private void deleteAgentCloudImages(ArrayList<CloudImageInfo> agentCloudImages, AgentInfo agent, final DeleteCallback callback) {
            // Hands agent cloud items and the AgentInfo to ShareManager.shareImages. Result 0 maps
            // to onSuccess and every other code to onError.
            ShareManager.getInstance().shareImages(agentCloudImages,
                    agent, new com.tencent.gallerymanager.cloud.cache.PhotoDeleter.DeleteCallback() {
                        @Override
                        public void onResult(int result, boolean isOver, ArrayList<CloudImageInfo> datas) {
                            if (result == 0) {
                                callback.onSuccess();
                            } else if (result == 1010) {
                                callback.onError();
                            } else if (result == 1002) {
                                callback.onError();
                            } else {
                                callback.onError();
                            }
                        }
                    });
        }

        private void deleteTransferImages(ArrayList<CloudTransferStationImageInfo> transferStationImages, final DeleteCallback callback) {
            // Hands transfer-station items to TransferStationManager.backupImages and maps result
            // 0 to onSuccess and all other codes to onError.
            TransferStationManager.getInstance().backupImages(transferStationImages, new com.tencent.gallerymanager.cloud.cache.PhotoDeleter.DeleteCallback() {
                @Override
                public void onResult(int result, boolean isOver, ArrayList<CloudImageInfo> datas) {
                    if (result == 0) {
                        callback.onSuccess();
                    } else if (result == 1010) {
                        callback.onError();
                    } else if (result == 1002) {
                        callback.onError();
                    } else {
                        callback.onError();
                    }
                }
            });
        }

        /**
         * Runs on the executor thread. Each group operation is started in turn and may finish
         * later on other threads, so the order of the starts does not fix the order of completion.
         */
        @Override
        public void run() {
            //删除远程图片
            if (cloudImages != null && cloudImages.size() > 0) {
                // Every group callback counts the latch down on onCancel, onError and onSuccess.
                // onResult is left empty because none of the group helpers call it.
                deleteCloudImages(cloudImages, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        // A success bumps failCount before countDown, so the count is in place
                        // before await can return for the last group.
                        ++failCount;
                        latch.countDown();
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            //删除共享过来的远程图片
            if (agentCloudImages != null && agentCloudImages.size() > 0) {
                deleteAgentCloudImages(agentCloudImages, agentInfo, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            // Transfer-station items are routed to this group only in non-privacy mode, by the
            // constructor.
            if (transferStationImages != null && transferStationImages.size() > 0) {
                deleteTransferImages(transferStationImages, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            //删除本地图片
            if (localImages != null && localImages.size() > 0) {
                deleteLocalImages(localImages, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }
            // Privacy groups are non-empty only when isPrivacy was set, and the non-privacy groups
            // are then all empty.
            if (privacyCloudImages != null && privacyCloudImages.size() > 0) {
                deletePrivacyCloud(source, privacyCloudImages, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                        // Privacy cloud and privacy local successes each add their own report item
                        // after the latch is counted down.
                        ReportFacade.addItem(81144);
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            if (privacyLocalImages != null && privacyLocalImages.size() > 0) {
                removeLocalImages(privacyLocalImages, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                        ReportFacade.addItem(81137);
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            // Privacy-mode cls files go to recent-delete through recyclePrivacyImages, not to
            // permanent deletion.
            if (privacyLocalSafe != null && privacyLocalSafe.size() > 0) {
                recyclePrivacyImages(privacyLocalSafe, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            // Non-privacy cls files are deleted permanently through deletePrivacyLocal.
            if (secretLocalImages != null && secretLocalImages.size() > 0) {
                deletePrivacyLocal(secretLocalImages, new DeleteCallback() {
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess() {
                        ++failCount;
                        latch.countDown();
                    }

                    @Override
                    public void onResult(ArrayList<AbsImageInfo> images) {

                    }
                });
            }

            // Blocks this executor thread until every started group has reported once. An
            // interrupt only prints the trace, then the result is posted with whatever failCount
            // holds.
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Posts the final step to the AppManager handler so the dialog dismissal, toasts and
            // caller callbacks run there instead of on the executor thread.
            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed only when it is showing, which covers the
                    // single-local case where it was never shown.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Silent mode returns after the dismissal, so neither the tip nor onSuccess or
                    // onError reaches the caller.
                    if (silent) {
                        return;
                    }
                    // No group succeeded: show the failure tip and call onError only.
                    if (failCount < 1) {
                        ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.delete_cloud_fail), ToastUtils.TipType.TYPE_ORANGE);
                        if (callback != null) {
                            callback.onError();
                        }
                        return;
                    } else {
                        //有图片正在上传的情况
                        int deletedLocal = localImages.size() + secretLocalImages.size() + privacyLocalImages.size() + privacyLocalSafe.size();
                        // Sums the four local groups. Example: three locals with one uploading
                        // give selectedLocal size 1 and deletedLocal 2, so the tip is formatted
                        // with 1 and 2.
                        if (selectedLocal != null && selectedLocal.size() > 0 && deletedLocal > 0) {
                            // This tip is shown only when some local items were skipped and at
                            // least one local item was in a deletion group, regardless of whether
                            // the local groups themselves succeeded.
                            String tips = String.format(GalleryActionUtils.getStringRes(R.string.str_delete_except_uploading), selectedLocal.size(), deletedLocal);
                            ToastUtils.showBottomTip(tips, ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                    // Reached whenever at least one group succeeded, even if other groups reported
                    // errors.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    //========================================public enum and interface=============================
    public interface DeleteCallback {
        /**
         * Called for the cancel button or a dialog cancel; nothing is deleted in that case.
         */
        void onCancel();

        void onError();

        void onSuccess();

        /**
         * showDeleteDialog calls this once before deletion, with the list that excludes uploading
         * or uploaded local items.
         */
        void onResult(ArrayList<AbsImageInfo> noSuccessImages);
    }

    /**
     * Each constant carries an int code for toInt and fromInt. showDeleteDialog checks
     * COMMON_CLOUD, and deletePrivacyCloud passes the source on to RecycleDataManager.
     */
    public enum PhotoSource {
        LOCAL(0),
        COMMON_CLOUD(1),
        PRIVACY(2),
        RECYCLE(3),
        TRANSFER_STATION(4),
        SHARE(5);

        /**
         * Set once by the constructor and read only through toInt.
         */
        int value = 0;

        PhotoSource(int value) {
            this.value = value;
        }

        /**
         * Linear scan over values(). Example: fromInt(3) returns RECYCLE, and a code with no
         * match, such as 7, returns null.
         */
        public static PhotoSource fromInt(int value) {
            PhotoSource[] sources = PhotoSource.values();
            for (PhotoSource photoSource : sources) {
                if (value == photoSource.toInt()) {
                    return photoSource;
                }
            }
            return null;
        }

        public int toInt() {
            return value;
        }
    }

    //========================================private class=============================
    private static class DeleteParams {
        /**
         * A plain holder carrying the request from showDeleteDialog to the DeleteTask constructor.
         * localImages holds the skipped uploading or uploaded items, not the locals to delete.
         */
        ArrayList<AbsImageInfo> images;
        ArrayList<ImageInfo> localImages;
        boolean isPrivacy;
        boolean silent;
        PhotoSource source;
        BaseDialog dialog;
        DeleteCallback callback;
        AgentInfo agentInfo;

        public DeleteParams(ArrayList<AbsImageInfo> images, ArrayList<ImageInfo> localImages,
                            boolean isPrivacy, boolean silent, PhotoSource source, BaseDialog dialog,
                            AgentInfo agentInfo, DeleteCallback callback) {
            // Stores references only; the lists are shared with showDeleteDialog and DeleteTask,
            // not copied.
            this.images = images;
            this.localImages = localImages;
            this.isPrivacy = isPrivacy;
            this.silent = silent;
            this.source = source;
            this.dialog = dialog;
            this.callback = callback;
            this.agentInfo = agentInfo;
        }
    }
}
