/*
 * Runs one photo action per menu click: download, delete, share, save, privacy lock, upload, add
 * to an album, or make a story. The action is picked by the request's type code. Each handler
 * works on request.images when that list is non-empty. Otherwise it first turns request.shareItems
 * into CloudImageInfo objects through an asynchronous loader, then moves back to the UI thread
 * before it touches dialogs or activities. Progress goes to menuListener.onItemClick as an
 * ItemViewState: code 1 as an action starts, 3 when it finishes, and 4 or 5 on a delete error or
 * cancel. Some handlers run only after a storage permission grant or a login prompt callback.
 */
package com.tencent.gallerymanager.ui.export;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.badge.PhotoViewHelper;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.loader.CloudTransferLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.loader.base.BaseLoader;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.BigPhotoMoreDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.addtoalbum.AddToAlbumDialogHelper;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend.SendPhoto2ShareAlbumManager;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateSelector;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.ui.view.MoreMenuDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.CloudCacheDownloader;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps no state of its own beyond the listener, so one instance can handle many clicks. Each call
 * works only from the ExportRequest it is given, although syncImages writes back into that
 * request.
 */
public class MoreMenuHandler {
    /**
     * May be null. Every handler checks it before reporting except notifyCompleted, which calls it
     * directly.
     */
    MoreMenuDialog.MoreMenuListener menuListener;

    /**
     * The listener passed here gets every progress report from every handler. Passing null turns
     * the reports off but not the actions.
     */
    public MoreMenuHandler(MoreMenuDialog.MoreMenuListener listener) {
        this.menuListener = listener;
    }


    /**
     * 下载云端照片
     */
    private Void uploadCloudImages(final ExportRequest request) {
        // Gets its Void return type so it fits the Function<ExportRequest, Void> that
        // requireStoragePermission calls after a grant. Downloads either the CloudImageInfo
        // entries of request.images, or the items that request.shareItems resolves to when images
        // is null or empty.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (request.images != null && !request.images.isEmpty()) {
            if (request.images.size() > 0) {
                if (null != menuListener) {
                    // Code 1 is sent before any early return, so a caller that gets code 1 may not
                    // get a matching 3 (see the transfer-center and Wi-Fi checks below).
                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
                }
                // If exactly one item is selected and its displayName already has an active
                // transfer, the download center opens instead of starting a second download. The
                // method returns here with no code 3 report.
                if (request.images.size() == 1 && TransmitStateManager.getInstance().isTransferActive(request.images.get(0).displayName)) {
                    TransmitCenterActivity.startDownloadCenter(request.activity, 6);
                    return null;
                }
                // Keeps only cloud entries. Null or local items are dropped without a message, so
                // a selection of only local photos downloads nothing and reports actionResult
                // false.
                ArrayList<CloudImageInfo> list = new ArrayList<>();
                for (AbsImageInfo item : request.images) {
                    if (item != null && item instanceof CloudImageInfo) {
                        list.add((CloudImageInfo) item);
                    }
                }
                boolean actionResult = false;
                if (list.size() > 0) {
                    // A spanCount of 0 downloads at once. Any other value goes through the
                    // storage-permission request, and spanCount is passed along as is.
                    if (request.spanCount == 0) {
                        actionResult = GalleryActionUtils.downloadCloudImages((FragmentActivity) request.activity, list);
                    } else {
                        actionResult = GalleryActionUtils.requestStoragePermissionThenDownload((FragmentActivity) request.activity, list, request.spanCount);
                    }

                }
                if (null != menuListener) {
                    // The finishing report carries the download result in isHeader, used here as a
                    // boolean flag rather than for a header. For example, a refused download gives
                    // code 3 with isHeader false.
                    ItemViewState viewState = new ItemViewState(request.type, 3);
                    viewState.isHeader = actionResult;
                    menuListener.onItemClick(null, request.type, viewState);
                }
            } else {
                // Cannot be reached in practice, because the enclosing check already requires a
                // non-empty list.
                ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips,
                        ToastUtils.TipType.TYPE_ORANGE);
            }

        } else {
            // Fallback when images is null or empty: the selection is given as shareItems that
            // must be loaded into CloudImageInfo objects first. With both empty nothing happens
            // and no report is sent.
            if (null != request.shareItems && !request.shareItems.isEmpty()) {
                if (request.shareItems.size() > 0) {
                    if (null != menuListener) {
                        menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
                    }
                    // The cast expects the request's activity to be a BaseFragmentActivity, which
                    // supplies showLoading and dismissLoadingDialog.
                    final BaseFragmentActivity activity = (BaseFragmentActivity) request.activity;
                    // If the Wi-Fi check returns false the flow stops here. The listener has
                    // already had code 1 and gets no 3.
                    if (GalleryActionUtils.checkWifiForTransfer((FragmentActivity) request.activity, 1)) {
                        // The loading dialog stays up during the asynchronous load and is closed
                        // in the callback below.
                        activity.showLoading(activity.getString(R.string.waiting_process));
                        CloudImageLoader cil = new CloudImageLoader(PhotoStatus.NORMAL);
                        cil.loadItems(request.shareItems, false, new ResultCallback<CloudImageInfo>() {
                            @Override
                            public void onResult(final ArrayList<CloudImageInfo> data) {
                                // The loader's result is moved onto the UI thread because the next
                                // steps close a dialog and start a download from the activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissLoadingDialog();
                                        boolean actionResult = false;
                                        // Same spanCount rule as the images branch: 0 downloads
                                        // directly, any other value asks for storage permission
                                        // first.
                                        if (request.spanCount == 0) {
                                            actionResult = GalleryActionUtils.downloadCloudImages(activity, data);
                                        } else {
                                            actionResult = GalleryActionUtils.requestStoragePermissionThenDownload(activity, data, request.spanCount);
                                        }
                                        if (null != menuListener) {
                                            ItemViewState viewState = new ItemViewState(request.type, 3);
                                            viewState.isHeader = actionResult;
                                            menuListener.onItemClick(null, request.type, viewState);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips,
                            ToastUtils.TipType.TYPE_ORANGE);
                }
            }
        }
        // Always null. The return value only exists to satisfy the Function signature.
        return null;
    }


    /**
     * 删除照片
     */
    private Void deleteImages(final ExportRequest request) {
        // Builds one DeleteCallback that all three delete paths share, then picks the path from
        // sourceType and sortOrder. Returns Void so it fits requireStoragePermission.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }

        PhotoDeleter deleter = new PhotoDeleter();
        // Turns the deleter's callbacks into listener codes: onResult gives 1, onSuccess 3,
        // onError 4 and onCancel 5. Each report carries the list in tag and its size in spanSize;
        // for example, three deleted items give spanSize 3.
        PhotoDeleter.DeleteCallback callback = new PhotoDeleter.DeleteCallback() {

            // Stays null until onResult runs. If a final callback arrives first, its report has a
            // null tag and spanSize 0.
            private ArrayList<AbsImageInfo> deletedImages;

            @Override
            public void onResult(ArrayList<AbsImageInfo> models) {
                // Saved so the later onSuccess, onError or onCancel report the same list that
                // onResult announced.
                this.deletedImages = models;
                if (null != menuListener) {
                    ItemViewState viewState = new ItemViewState(request.type, 1);
                    viewState.tag = models;
                    viewState.spanSize = (null == models) ? 0 : models.size();
                    menuListener.onItemClick(null, request.type, viewState);
                }
            }

            @Override
            public void onSuccess() {
                if (null != menuListener) {
                    ItemViewState viewState = new ItemViewState(request.type, 3);
                    viewState.tag = deletedImages;
                    viewState.spanSize = (null == deletedImages) ? 0 : deletedImages.size();
                    menuListener.onItemClick(null, request.type, viewState);
                }
            }

            @Override
            public void onError() {
                if (null != menuListener) {
                    ItemViewState viewState = new ItemViewState(request.type, 4);
                    viewState.tag = deletedImages;
                    viewState.spanSize = (null == deletedImages) ? 0 : deletedImages.size();
                    menuListener.onItemClick(null, request.type, viewState);
                }
            }

            @Override
            public void onCancel() {
                if (null != menuListener) {
                    ItemViewState viewState = new ItemViewState(request.type, 5);
                    viewState.tag = deletedImages;
                    viewState.spanSize = (null == deletedImages) ? 0 : deletedImages.size();
                    menuListener.onItemClick(null, request.type, viewState);
                }
            }
        };

        if (request.images != null && !request.images.isEmpty()) {
            // sourceType 1 shows the cloud confirmation, with the title formatted from the count
            // (four images put 4 into cloud_delete_title). sourceType 0 deletes locally. Any other
            // value does nothing: no dialog, no message and no report.
            if (request.sourceType == 1) {
                deleter.deleteWithTips(PhotoDeleter.PhotoSource.COMMON_CLOUD, false,
                        request.activity,
                        request.images,
                        String.format(GalleryActionUtils.getStringRes(R.string.cloud_delete_title), request.images.size()),
                        GalleryActionUtils.getStringRes(R.string.cloud_delete_sub_title),
                        callback);
            } else if (request.sourceType == 0) {
                // With sortOrder 17 local photos are deleted without a confirmation dialog and
                // with the boolean flag false. Every other sortOrder shows the default tips with
                // the flag true.
                if (request.sortOrder == 17) {
                    deleter.deleteQuietly(PhotoDeleter.PhotoSource.LOCAL, false,
                            request.activity,
                            request.images, callback);
                } else {
                    deleter.deleteWithDefaultTips(PhotoDeleter.PhotoSource.LOCAL, true,
                            request.activity,
                            request.images, callback);
                }

            }
        } else {
            if (null != request.shareItems && !request.shareItems.isEmpty()) {
                // Share items are loaded into cloud records before deletion. An empty or null
                // result ends the flow with no dialog and no report.
                CloudImageLoader cil = new CloudImageLoader(PhotoStatus.NORMAL);
                cil.loadItems(request.shareItems, false, new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(final ArrayList<CloudImageInfo> data) {
                        if (null != data && data.size() > 0) {
                            // Copies the loaded records into a list typed as AbsImageInfo, the
                            // element type used on the images path. The count in the title then
                            // comes from this copy.
                            final ArrayList<AbsImageInfo> absFei = new ArrayList<AbsImageInfo>(data.size());
                            absFei.addAll(data);
                            // The confirmation dialog is shown from the loader callback, so it is
                            // posted to the UI thread first.
                            request.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deleter.deleteWithTips(PhotoDeleter.PhotoSource.COMMON_CLOUD, false, request.activity,
                                            absFei,
                                            String.format(GalleryActionUtils.getStringRes(R.string.cloud_delete_title),
                                                    absFei.size()),
                                            GalleryActionUtils.getStringRes(R.string.cloud_delete_sub_title),
                                            callback);
                                }
                            });
                        }
                    }
                });
            } else {
                // Shown only when both images and shareItems are empty.
                ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips,
                        ToastUtils.TipType.TYPE_ORANGE);
            }
        }
        return null;
    }

    /**
     * 分享照片
     */
    private void shareImages(final ExportRequest request) {
        // Opens the share-and-process screen. sourceType 1 uses the cloud entry point; any other
        // value uses the plain one. On the images path codes 1 and 3 are sent straight after each
        // other around the start call. On the shareItems path code 3 follows the asynchronous
        // load.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }

        if (request.images != null && !request.images.isEmpty()) {
            GalleryActionUtils.checkNetwork(request.activity);
            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
            }
            // Copies the big-photo debug flag into a static field on the share screen before
            // launching it, so the screen reads the value current at launch.
            PhotoShareAndProcessActivity.traceEnabled = BigPhotoActivity.isDebugMode;
            if (request.sourceType == 1) {
                PhotoShareAndProcessActivity.startShareFromCloud(request.activity, request.images, true, true);
            } else {
                PhotoShareAndProcessActivity.startShare(request.activity, request.images);
            }

            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
            }
        } else {
            if (null != request.shareItems && !request.shareItems.isEmpty()) {
                GalleryActionUtils.checkNetwork(request.activity);
                if (null != menuListener) {
                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
                }
                PhotoStatus status = PhotoStatus.NORMAL;
                // sortOrder 26 loads the share items with PRIVACY status; every other sortOrder
                // uses NORMAL.
                if (request.sortOrder == 26) {
                    status = PhotoStatus.PRIVACY;
                }
                CloudImageLoader cil = new CloudImageLoader(status);
                cil.loadItems(request.shareItems, false, new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(final ArrayList<CloudImageInfo> data) {
                        // Widens the loaded records to AbsImageInfo one by one, to match the list
                        // type the share entry point receives on the images path.
                        final ArrayList<AbsImageInfo> absFei = new ArrayList<AbsImageInfo>();
                        for (AbsImageInfo item : data) {
                            absFei.add(item);
                        }
                        request.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Items from the loader are always cloud records, so this path
                                // uses the cloud share entry point whatever sourceType is.
                                PhotoShareAndProcessActivity.startShareFromCloud(request.activity, absFei, true, true);
                                if (null != menuListener) {
                                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                                }

                            }
                        });
                    }
                });
            } else {
                ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips,
                        ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    /**
     * 添加照片到宝宝相册
     */
    private void addToBabyAlbum(final ExportRequest request) {
        // Sends the selected images to the photo editor for the current cloud baby account. It
        // checks login, the account type and the upload allowance for videos first. Nothing
        // happens when images is empty; shareItems are not looked at here.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }

        if (request.images != null && !request.images.isEmpty()) {
            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
            }
            //1.如果没登录，提示登录
            if (!AccountInfoManager.getInstance().isLoggedIn()) {
                LoginPrompt login = LoginPrompt.fromActivity(request.activity);
                // The callback does not read succeed. It shows a loading dialog and starts polling
                // for a baby account either way.
                login.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(final boolean succeed) {
                        ((BaseFragmentActivity) request.activity).showLoading("请稍后…");
                        // 每秒轮询一次宝宝账号，最多五次
                        request.anchorView.postDelayed(new Runnable() {
                            // The same Runnable posts itself again, so pollCount survives between
                            // runs. The first check runs 1000 ms after login. Checks with
                            // pollCount 1 to 4 post again, and the check with pollCount 5 closes
                            // the dialog. That gives at most five checks about a second apart,
                            // ending with no code 3 report if no cloud account appears.
                            int pollCount = 1;
                            @Override
                            public void run() {
                                final BabyAccount info = BabyAlbumManager.getInstance().getCurrentAccount();
                                if (info instanceof BabyCloudAccount) {
                                    ((BaseFragmentActivity) request.activity).dismissLoadingDialog();
                                    BabyCloudAccount item = (BabyCloudAccount) info;
                                    // Once the account is found, the editor opens straight away.
                                    // This path skips the video-size check and the shared-album
                                    // lookup done further down.
                                    FeedInfo.launchEditor(request.activity, item.uin, item.albumId, request.images);
                                    if (null != menuListener) {
                                        menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                                    }
                                } else {
                                    if (pollCount < 5) {
                                        request.anchorView.postDelayed(this, 1000L);
                                    } else {
                                        ((BaseFragmentActivity) request.activity).dismissLoadingDialog();
                                    }
                                    pollCount++;
                                }
                            }
                        }, 1000L);
                    }
                });
                // Stops here so that, when not logged in, the flow continues only through the
                // polling Runnable.
                return;
            }

            //2.统计视频的总大小
            int cost = 0;
            // Adds up the size field of video items only. For example, videos of sizes 10 and 20
            // with one photo give cost 30.
            for (AbsImageInfo img : request.images) {
                if (ImageInfoUtils.isVideo(img)) {
                    cost += img.size;
                }
            }
            //3.检查登录的账号是否是云相册的账号
            final BabyAccount babyAccount = BabyAlbumManager.getInstance().getCurrentAccount();
            // An account that is not a BabyCloudAccount ends the flow with a sync message. The
            // listener then has code 1 but no 3.
            if (!(babyAccount instanceof BabyCloudAccount)) {
                ToastUtils.showBottomTipByRes(R.string.baby_album_data_sync, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }
            //4.获取宝宝账号对应的共享相册
            BabyCloudAccount item = (BabyCloudAccount) babyAccount;
            ShareAlbum shareAlbum = null;
            ShareManager manager = ShareManager.obtainInstance();
            ShareAlbumKey key = new ShareAlbumKey(item.uin, item.albumId);
            shareAlbum = manager.getAlbum(key);
            // If no shared album exists for the account's uin and albumId, the flow ends without a
            // message and without code 3.
            if (shareAlbum != null) {
                //5.有视频时先检查是否能上传
                if (cost > 0
                    && SelectTimelineFragment.checkAlbumUploadAllowed(request.activity, cost, true, shareAlbum, true, true, new HashSet<>(request.images))) {
                    // A true result from checkAlbumUploadAllowed ends the flow before the editor
                    // opens. With no videos (cost 0) that check is not called.
                    return;
                }

                //6.执行编辑流程
                FeedInfo.launchEditor(request.activity, item.uin, item.albumId, request.images);
                if (null != menuListener) {
                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                }
            }
        }
    }

    private void addPhotosToAlbum(final ExportRequest request) {
        // Runs showLockPhotoTips on request.images. Both the code 1 and code 3 reports carry those
        // images in tag. Code 3 is sent only when the tips call back through onAction. An empty or
        // null images list does nothing, with no message.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null != request.images && !request.images.isEmpty()) {
            if (null != menuListener) {
                ItemViewState viewState = new ItemViewState(request.type, 1);
                viewState.tag = request.images;
                menuListener.onItemClick(null, request.type, viewState);
            }
            GalleryActionUtils.showLockPhotoTips((FragmentActivity) request.activity, request.images, new GalleryActionUtils.ActionCallback() {
                @Override
                public void onAction() {
                    if (null != menuListener) {
                        ItemViewState viewState = new ItemViewState(request.type, 3);
                        viewState.tag = request.images;
                        menuListener.onItemClick(null, request.type, viewState);
                    }
                }
            });
        }
    }

    /**
     * Returns Unit so it can serve as the completion lambda for the share-album manager. It
     * reports code 3 only when the result is true, and it expects menuListener to be set because
     * it calls it without a check.
     */
    private Unit notifyCompleted(ExportRequest request, Boolean actionResult) {
        if (actionResult) {
            menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
        }
        return null;
    }


    private void dispatchShareAlbum(final ExportRequest request, final FeedSource feedSource, ArrayList<? extends AbsImageInfo> data) {
        // Copies the loaded records into an AbsImageInfo list, then hands it to the UI thread,
        // because the loader callback that calls this may run elsewhere.
        final ArrayList<AbsImageInfo> absFei = new ArrayList<AbsImageInfo>(data);
        request.activity.runOnUiThread(() -> {
            dispatchSendToAlbum(request, absFei, feedSource);
        });
    }

    private void sendToShareAlbum(final ExportRequest request, final ArrayList<AbsImageInfo> data, FeedSource feedSource) {
        // Adds the items to a shared album. The empty string and false are passed as is.
        // Completion goes through notifyCompleted, which reports code 3 only on a true result. No
        // code 1 is sent on this path.
        SendPhoto2ShareAlbumManager.INSTANCE.addToShareAlbumWithCallback(
                (FragmentActivity) request.activity,
                data,
                "",
                false,
                feedSource,
                (aBoolean) -> notifyCompleted(request, aBoolean));
    }

    private void dispatchSendToAlbum(final ExportRequest request, ArrayList<AbsImageInfo> data, FeedSource feedSource) {
        // Only forwards to sendToShareAlbum, with the same arguments.
        sendToShareAlbum(request, data, feedSource);
    }

    /**
     * 添加到云相册
     */
    private void uploadToCloudAlbum(final ExportRequest request) {
        // Opens the add-to-album dialog. Items come either from request.images directly or from
        // shareItems loaded first. The listener gets code 1 when an album is picked and code 3
        // when the add result returns. hasHeader and shareAlbum from the request are passed
        // through to the dialog.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null == request.images || request.images.isEmpty()) {
            if (null != request.shareItems && !request.shareItems.isEmpty()) {
                PhotoStatus status = PhotoStatus.NORMAL;
                // sortOrder 80 marks the share items as transfer-station entries and selects the
                // transfer loader below. Any other value uses the normal cloud loader.
                if (request.sortOrder == 80) {
                    status = PhotoStatus.TRANSFER_STATION;
                }
                // Shared by both loaders. It always opens the dialog with category 1, the cloud
                // category, because the loaded items are cloud records.
                ResultCallback<CloudImageInfo> onLoaded = new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(final ArrayList<CloudImageInfo> data) {
                        request.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wraps the loaded records in a new list before passing them to
                                // the dialog helper.
                                AddToAlbumDialogHelper.showAddToAlbumDialog(request.activity, new ArrayList<>(data), 1, new AddToAlbumDialogHelper.AddToAlbumResultListener() {
                                    @Override
                                    public void onAlbumSelected(CloudAlbum album) {
                                        if (null != menuListener) {
                                            menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
                                        }
                                    }

                                    @Override
                                    public void onAddResult(boolean hasPrivateImages) {
                                        if (null != menuListener) {
                                            menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                                        }
                                    }
                                }, request.hasHeader, request.shareAlbum);
                            }
                        });

                    }
                };
                if (status == PhotoStatus.TRANSFER_STATION) {
                    // The transfer-station loader takes the items' ids as transfer-station ids.
                    new CloudTransferLoader(status).loadItemInfos(request.shareItems, false,
                            outs -> {
                                // A null result ends the flow without a dialog, message or report.
                                if (outs != null) {
                                    onLoaded.onResult(new ArrayList<CloudImageInfo>(outs));
                                }
                            });
                } else {
                    // Always NORMAL here, since this branch runs only when status was not changed
                    // to TRANSFER_STATION.
                    new CloudImageLoader(PhotoStatus.NORMAL).loadItems(request.shareItems, false, onLoaded);
                }
            } else {
                // Shown only when both images and shareItems are empty.
                ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips,
                        ToastUtils.TipType.TYPE_ORANGE);
            }
        } else {
            // Dialog category: sourceType 1 gives 1 and any other value gives 0. For example,
            // sourceType 2 is treated like local with category 0.
            int category = (request.sourceType == 1) ? 1 : 0;
            AddToAlbumDialogHelper.showAddToAlbumDialog(request.activity, request.images,
                    category, new AddToAlbumDialogHelper.AddToAlbumResultListener() {
                        @Override
                        public void onAlbumSelected(CloudAlbum album) {
                            if (null != menuListener) {
                                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
                            }
                        }

                        @Override
                        public void onAddResult(boolean hasPrivateImages) {
                            if (null != menuListener) {
                                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                            }
                        }
                    }, request.hasHeader, request.shareAlbum);
        }
    }

    /**
     * 创建故事
     */
    public Void createStory(final ExportRequest request) {
        // Builds a story in one of three ways. Cloud images are downloaded to local files first.
        // Local images with an anchor view go through template preparation. Local images without
        // an anchor start the story screen directly. Returns Void so it fits
        // requireStoragePermission.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null != request.images && !request.images.isEmpty()) {
            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
            }
            if (request.sourceType == 1) {
                // Keeps only the cloud entries. Local items mixed into a cloud selection are not
                // part of the story.
                ArrayList<CloudImageInfo> cloudImageInfos = new ArrayList<>();
                for (AbsImageInfo item : request.images) {
                    if (item instanceof CloudImageInfo) {
                        cloudImageInfos.add((CloudImageInfo) item);
                    }
                }

                // Progress and error callbacks do nothing, so a failed download ends the flow
                // without a message or a code 3 report. Only onComplete continues.
                GalleryActionUtils.downloadCloudImagesToLocal((FragmentActivity) request.activity, cloudImageInfos, new CloudCacheDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onComplete(ArrayList<ImageInfo> localItems) {
                        // PhotoViewHelper needs the anchor view. Without it, the story starts with
                        // no template step and no code 3 report, with sortOrder in the argument
                        // slot that otherwise receives the prepared value.
                        if (null != request.anchorView) {
                            // A null template means nothing fits these images. The user is asked
                            // to retry with a network connection, and no code 3 is sent.
                            TemplateConfigItem templateConfig = MomentTemplateSelector.selectTemplateForImages(localItems);
                            if (templateConfig != null) {
                                // The template counts as still transferring when its resources are
                                // not yet downloaded. prepareTemplate receives that as a flag.
                                boolean isTransferring = !MomentResourceManager.isTemplateDownloaded(templateConfig);
                                PhotoViewHelper photoViewHelper = new PhotoViewHelper(request.anchorView);
                                // Reads tagIds from the first downloaded item, so localItems must
                                // not be empty here.
                                photoViewHelper.prepareTemplate((BaseFragmentTintBarActivity) request.activity,
                                        localItems.get(0).tagIds, templateConfig.templateId, isTransferring, (integer, integer2) -> {
                                            // Only the success code continues; any other result
                                            // does nothing. A non-zero sortOrder opens the
                                            // template variant, which also receives sortOrder.
                                            // Zero opens the plain variant with the prepared value
                                            // only.
                                            if (PhotoViewHelper.getSuccessCode() == integer) {
                                                if (request.sortOrder != 0) {
                                                    StoryMomentActivity.startWithImagesTemplate(request.activity, localItems, integer2, request.sortOrder);
                                                } else {
                                                    StoryMomentActivity.startWithImages(request.activity, localItems, integer2);
                                                }
                                                if (null != menuListener) {
                                                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                                                }
                                            }
                                            return null;
                                        });
                            } else {
                                ToastUtils.showBottomTip("资源加载失败，请联网后重试", ToastUtils.TipType.TYPE_ORANGE);
                            }
                        } else {
                            StoryMomentActivity.startWithImages(request.activity, localItems, request.sortOrder);
                        }
                    }
                });
            } else if (request.anchorView != null) {
                // Keeps only local ImageInfo entries. The first one's tagIds are read below, so at
                // least one must be present.
                ArrayList<ImageInfo> images = new ArrayList<>();
                for (AbsImageInfo item : request.images) {
                    if (item instanceof ImageInfo) {
                        images.add((ImageInfo) item);
                    }
                }
                TemplateConfigItem templateConfig = MomentTemplateSelector.selectTemplateForImages(images);
                if (templateConfig != null) {
                    boolean isTransferring = !MomentResourceManager.isTemplateDownloaded(templateConfig);
                    PhotoViewHelper photoViewHelper = new PhotoViewHelper(request.anchorView);
                    photoViewHelper.prepareTemplate((BaseFragmentTintBarActivity) request.activity,
                            images.get(0).tagIds, templateConfig.templateId, isTransferring, (integer, integer2) -> {
                                // Passes the template callback on to openStoryMoment, which makes
                                // the same success-code and sortOrder choice as the cloud path
                                // above.
                                return openStoryMoment(request, images, integer, integer2);
                            });
                } else {
                    ToastUtils.showBottomTip("资源加载失败，请联网后重试", ToastUtils.TipType.TYPE_ORANGE);
                }
            } else {
                // Passes the unfiltered request.images and reports code 3 straight after the story
                // screen is asked to start.
                GalleryActionUtils.startStoryMomentForImages((FragmentActivity) request.activity, request.images, request.sortOrder);
                if (null != menuListener) {
                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                }
            }

        } else {
            // Share items are loaded, then downloaded to local files, then opened as a story with
            // sortOrder and no template step. With both lists empty nothing happens.
            if (null != request.shareItems && !request.shareItems.isEmpty()) {
                BaseLoader<CloudImageInfo, CloudImageItem> cil = new CloudImageLoader(PhotoStatus.NORMAL);
                if (null != menuListener) {
                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
                }
                cil.loadItems(request.shareItems, false, new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(final ArrayList<CloudImageInfo> list) {
                        request.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 3 is reported when the download starts, not when the story
                                // opens. A failed download still leaves the listener with code 3.
                                if (null != menuListener) {
                                    menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                                }
                                GalleryActionUtils.downloadCloudImagesToLocal((FragmentActivity) request.activity, list, new CloudCacheDownloader.DownloadListener2() {
                                    @Override
                                    public void onProgress(int percent) {

                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }

                                    @Override
                                    public void onComplete(ArrayList<ImageInfo> newData) {
                                        StoryMomentActivity.startWithImages(request.activity, newData, request.sortOrder);
                                    }
                                });
                            }
                        });
                    }
                });

            }
        }
        // Always null; the return value is there only for the Function signature.
        return null;
    }

    /**
     * Returns Unit so it can be the result of the Kotlin-style prepareTemplate callback. integer
     * is compared with PhotoViewHelper's success code, and integer2 is forwarded to the story
     * screen. Any other code ends the flow without a report.
     */
    private Unit openStoryMoment(ExportRequest request, ArrayList<ImageInfo> images, Integer integer, Integer integer2) {
        if (PhotoViewHelper.getSuccessCode() == integer) {
            // A non-zero sortOrder selects the template entry point, which also receives
            // sortOrder. For example, sortOrder 0 calls startWithImages with only integer2.
            if (request.sortOrder != 0) {
                StoryMomentActivity.startWithImagesTemplate(request.activity, images, integer2, request.sortOrder);
            } else {
                StoryMomentActivity.startWithImages(request.activity, images, integer2);
            }

            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
            }
        }
        return null;
    }

    private void shareImageText(final ExportRequest request) {
        // Saves the selected local images to the album through saveImagesToAlbum. Cloud entries
        // and nulls are filtered out first. Codes 1 and 3 are sent around the save whatever its
        // outcome. Empty or null images do nothing; shareItems are not looked at here.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null != request.images && !request.images.isEmpty()) {

            ArrayList<ImageInfo> infos = new ArrayList<>();
            for (AbsImageInfo item : request.images) {
                if (item != null && item instanceof ImageInfo) {
                    infos.add((ImageInfo) item);
                }
            }

            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
            }
            if (infos.size() > 0) {
                // A non-null string from the save is shown as a green tip, and a null result shows
                // nothing.
                String errMsg = GalleryActionUtils.saveImagesToAlbum(infos);
                if (errMsg != null) {
                    ToastUtils.showBottomTip(errMsg, ToastUtils.TipType.TYPE_GREEN);
                }
            } else {
                // Shown when the selection contained no local ImageInfo at all, for example when
                // only cloud items were selected.
                ToastUtils.showBottomTipByRes(R.string.select_images_first, ToastUtils.TipType.TYPE_ORANGE);
            }
            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
            }
        }
    }


    /**
     * 保存同步
     */
    private void syncImages(final ExportRequest request) {
        // Chooses between the privacy lock and the album-tips flow by request.isCompleted. When
        // only shareItems are given, it loads them first and writes the result into request.images
        // so the chosen method sees a filled list.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null != request.images && !request.images.isEmpty()) {
            if (request.isCompleted) {
                lockPhotos(request);
            } else {
                addPhotosToAlbum(request);
            }
        } else {
            if (null != request.shareItems && !request.shareItems.isEmpty()) {
                CloudImageLoader cil = new CloudImageLoader(PhotoStatus.NORMAL);
                cil.loadItems(request.shareItems, false, new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(final ArrayList<CloudImageInfo> data) {
                        final ArrayList<AbsImageInfo> absFei = new ArrayList<AbsImageInfo>(data.size());
                        absFei.addAll(data);
                        request.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Changes the caller's request object, so after this runs
                                // request.images holds the loaded cloud records rather than the
                                // original value.
                                request.images = absFei;
                                if (request.isCompleted) {
                                    lockPhotos(request);
                                } else {
                                    addPhotosToAlbum(request);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 私有云
     */
    final void lockPhotos(final ExportRequest request) {
        // Moves the images into the privacy album. It asks for Wi-Fi consent (mode 2) and login,
        // then checks on a background thread whether a gesture password exists. Without one, the
        // setup screen runs and goes on to requirePhoneLogin. With one, it goes straight to
        // showPrivacyLockTips. Empty images or a refused Wi-Fi check do nothing.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (request.images != null && !request.images.isEmpty()
                && GalleryActionUtils.checkWifiForTransfer((FragmentActivity) request.activity, 2)) {
            // 隐私相册未设置手势密码时先设置密码，已设置过则直接添加到隐私相册
            LoginPrompt prompt = LoginPrompt.fromActivity(request.activity);
            prompt.setTitle(request.activity.getString(R.string.dialog_login_msg_lock));
            prompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean ok) {
                    // The login callback does not look at ok. The gesture-password check always
                    // runs on the common thread pool after the prompt returns.
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            if (!GesturePasswordHelper.isEnabled()) {
                                // The setup builder gets request code 26 and is told to show the
                                // main screen. Its quick-pass verify callback goes on to the
                                // phone-login step with the new pattern.
                                GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(request.activity, 26);
                                builder.setShowMain(true);
                                builder.setupQuickPass(new GesturePasswordActivity.VerifyListener() {
                                    @Override
                                    public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                                        requirePhoneLogin(request, pattern);
                                    }
                                });
                                builder.start();
                            } else {
                                // The tips dialog and the report event go back to the UI thread
                                // because this code runs on a pool thread.
                                request.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPrivacyLockTips(request);
                                        ReportFacade.addItem(80659);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    final void requirePhoneLogin(ExportRequest request, List<LockPatternView.Cell> pattern) {
        // When the account's backup name is not valid, a phone-number screen runs first. Both
        // cancel and confirm lead to the lock dialog, and the entered country code and phone are
        // not used here.
        if (!AccountInfoManager.getInstance().isBackupNameValid()) {
            PhoneNumberActivity.Launcher builder = PhoneNumberActivity.builder(request.activity);
            builder.setCallback(new PhoneNumberActivity.Callback2() {
                @Override
                public void onCancel2(Activity activity) {
                    super.onCancel2(activity);
                    request.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPrivacyLockTips(request);
                        }
                    });
                }

                @Override
                public void onConfirm(Activity activity, String countryCode, String phone) {
                    request.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPrivacyLockTips(request);
                        }
                    });
                }
            });
            builder.launch();
            // Returns so that the tips dialog is shown only once, from the phone-number callback,
            // and not also by the code below.
            return;
        }
        // Reached when the backup name is already valid, with no phone screen in between.
        request.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrivacyLockTips(request);
            }
        });

    }

    final void showPrivacyLockTips(final ExportRequest request) {
        // Code 1 is sent as the dialog opens. The listener gets code 3 only after the confirmed
        // download finishes. A cancel click sends nothing more.
        if (null != menuListener) {
            menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(request.activity, request.activity.getClass());
        builder.setTitleRes(R.string.privacy_lock_photo_tips_title);
        // The confirm label is on the negative button, and pressing it starts the privacy download
        // with a loading dialog.
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BaseFragmentTintBarActivity) request.activity).showLoading(request.activity.getString(R.string.encrypting_waiting));
                        // The callback does not check retCode or the failure lists. It closes the
                        // loading dialog and reports code 3 on the UI thread whatever the outcome.
                        PrivacySyncManager.getInstance().downloadFromCloud(request.images, new CloudAlbumUploader.UploadCallback() {
                            @Override
                            public void onResult(int retCode, boolean hasPrivateImage, ArrayList<CloudImageInfo> data, ArrayList<ImageInfo> customFailedImages) {
                                request.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BaseFragmentTintBarActivity) request.activity).dismissLoadingDialog();
                                        if (null != menuListener) {
                                            menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 3));
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
        // The cancel label is on the positive button, and its handler does nothing beyond the
        // dialog's own close.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // sourceType 1 uses the cloud-photo message; every other value uses the local-photo
        // message.
        if (request.sourceType == 1) {
            builder.setMessage(request.activity.getString(R.string.privacy_lock_cloud_photo_tips_content));
        } else {
            builder.setMessage(request.activity.getString(R.string.privacy_lock_photo_tips_content));
        }
        // The argument 2 is passed to the dialog factory as is.
        builder.createDialog(2).show();
    }

    public Void showBigPhotoMore(ExportRequest request) {
        // Opens the bottom "more" dialog for the first selected image only, and only if that image
        // is a local ImageInfo. Code 1 is sent first. If the first item is cloud, null, or the
        // dialog has no window, nothing else happens.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null != request.images && !request.images.isEmpty()) {
            if (null != menuListener) {
                menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
            }
            AbsImageInfo absImageInfo = request.images.get(0);
            ImageInfo photoInfo = null;
            if (null != absImageInfo && absImageInfo instanceof ImageInfo) {
                photoInfo = (ImageInfo) absImageInfo;
                // Built from the first image and sortOrder; any other selected images are not
                // passed on.
                BigPhotoMoreDialog dialog = new BigPhotoMoreDialog(request.activity, photoInfo, request.sortOrder);
                Window window = dialog.getWindow();
                if (null != window) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Anchors the dialog to the bottom edge at full screen width. The attributes
                    // are written back with setAttributes so the window picks them up.
                    params.gravity = Gravity.BOTTOM;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                    // The last menu item shows only for a static image and only when the
                    // lock-screen config check says the tip should show.
                    dialog.showLastItem(ImageInfoUtils.isStaticImage(absImageInfo)
                            && LockScreenConfig.shouldShowBelnoNorTip(request.activity));
                    dialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before reporting, and the clicked view goes
                            // to the listener in viewState.itemView.
                            dialog.dismiss();
                            if (null != menuListener) {
                                ItemViewState viewState = new ItemViewState(request.type, 3);
                                viewState.itemView = v;
                                menuListener.onItemClick(null, request.type, viewState);
                            }
                        }
                    });
                    // Shown only when a window exists, after its layout attributes have been set.
                    dialog.show();
                }
            }
        }
        return null;
    }


    private void requireStoragePermission(final Function<ExportRequest, Void> action, final ExportRequest request) {
        // Asks for the storage permission with request code 2 and runs action on the request only
        // when it is granted. A null request or activity does nothing. A denial skips the action
        // with no report, so the listener never even gets code 1.
        if (null != request && null != request.activity) {
            CommonPermissionActivity.requestPermission(request.activity,
                    2,
                    "请授予照片存储权限", "授予后方可使用此功能",
                    new CommonPermissionActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int requestCode, boolean result) {
                            if (result) {
                                action.apply(request);
                            }
                        }

                        @Override
                        public boolean shouldFinish() {
                            // Returning false keeps the calling activity open after the permission
                            // screen closes.
                            return false;
                        }
                    });
        }
    }

    private void transmitPhotos(final ExportRequest request) {
        // Uploads the selected images to the cloud after a login prompt. Code 1 is sent before the
        // images are checked, so even an empty selection reports 1 with no later 3.
        if (request.activity == null) {
            new Throwable("activity is null set!");
        }
        if (null != menuListener) {
            menuListener.onItemClick(null, request.type, new ItemViewState(request.type, 1));
        }
        if (null != request.images && !request.images.isEmpty()) {
            // If exactly one image is selected and its path is already uploading, the upload
            // center opens with sortOrder and the method returns without starting a second upload.
            if (request.images.size() == 1 && TransmitStateManager.getInstance().isUploadActive(request.images.get(0).path)) {
                TransmitCenterActivity.startUploadCenter(request.activity, request.sortOrder);
                return;
            }
            // Multi-select uses the small login view: it cannot be cancelled, has a close button,
            // and is driven through handleResult with maxCount. Single selection uses the standard
            // backup prompt.
            if (request.isMultiSelect) {
                LoginPrompt loginPrompt1 = LoginPrompt.fromActivity(request.activity);
                loginPrompt1.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
                loginPrompt1.setTips("检测到与手机管家登录的", "帐号不一致，请尽量统一");
                loginPrompt1.setShowCloseButton(true);
                loginPrompt1.setTitle("登录开通云空间");
                loginPrompt1.setCancelable(false);
                loginPrompt1.handleResult(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isLogin) {
                        CloudAlbum album = request.cloudAlbum;
                        boolean isShareAlbum = false;
                        // isShareAlbum is true only when cloudAlbum is a ShareAlbum. A null album
                        // counts as a normal cloud upload.
                        if (album == null) {
                            isShareAlbum = false;
                        } else {
                            isShareAlbum = album instanceof ShareAlbum;
                        }
                        // The upload callback does not look at isLogin and always starts the
                        // checked upload.
                        GalleryActionUtils.uploadImagesWithChecks((FragmentActivity) (request.activity), album, request.images,

                                request.sortOrder, new GalleryActionUtils.UploadProgressCallback() {
                                    @Override
                                    public void onSuccess(int state, long param) {
                                        if (null != menuListener) {
                                            ItemViewState viewState = new ItemViewState(request.type, 3);
                                            // onSuccess reports code 3 with the upload state in
                                            // spanSize and request.isSelectable in isHeader. Both
                                            // fields are reused as plain carriers.
                                            viewState.spanSize = state;
                                            viewState.isHeader = request.isSelectable;
                                            menuListener.onItemClick(null, request.type, viewState);
                                        }
                                    }
                                }, isShareAlbum, request.isPrivate);

                    }
                }, request.maxCount);
            } else {
                LoginPrompt loginPrompt1 = LoginPrompt.fromActivity(request.activity);
                loginPrompt1.setTitle(request.activity.getString(R.string.dialog_login_msg_backup));
                loginPrompt1.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isLogin) {
                        CloudAlbum album = request.cloudAlbum;
                        boolean isShareAlbum = false;
                        if (album == null) {
                            isShareAlbum = false;
                        } else {
                            isShareAlbum = album instanceof ShareAlbum;
                        }
                        // Same upload call as the multi-select branch: album, images, sortOrder,
                        // the share-album flag and isPrivate are passed unchanged.
                        GalleryActionUtils.uploadImagesWithChecks((FragmentActivity) (request.activity), album, request.images,
                                request.sortOrder, new GalleryActionUtils.UploadProgressCallback() {
                                    @Override
                                    public void onSuccess(int state, long param) {
                                        if (null != menuListener) {
                                            ItemViewState viewState = new ItemViewState(request.type, 3);
                                            viewState.spanSize = state;
                                            viewState.isHeader = request.isSelectable;
                                            menuListener.onItemClick(null, request.type, viewState);
                                        }
                                    }
                                }, isShareAlbum, request.isPrivate);
                    }
                });
            }
        }
    }

    public void onMenuItemClick(final ExportRequest request, int requestCode, int resultCode) {
        // A null request is ignored. requestCode and resultCode matter only for type 17.
        if (request == null) {
            return;
        }

        String message = "menuItemClick:" + request.type;
        // Codes 3, 7, 2, 6, 16, 17 and 10 run their handlers directly. Codes 1, 4, 5 and 9 first
        // need the storage permission. Any other type is ignored.
        switch (request.type) {
            case 3:
                shareImages(request);
                break;
            case 4:
                // A method reference works because createStory returns Void, which matches the
                // Function<ExportRequest, Void> that requireStoragePermission calls.
                requireStoragePermission(this::createStory, request);
                break;
            case 5:
                requireStoragePermission(this::deleteImages, request);
                break;
            case 7://同步、保存
                syncImages(request);
                break;
            case 1:
                // Wraps uploadCloudImages in a lambda with the same Function shape as the method
                // references nearby.
                requireStoragePermission(r -> uploadCloudImages(r), request);
                break;
            case 2:
                transmitPhotos(request);
                break;
            case 6:
                shareImageText(request);
                break;
            case 16: //保存到云相册
                if (request.activity == null) {
                    new Throwable("activity is null set!");
                }
                // uploadToCloudAlbum runs from the login callback whatever the success flag says.
                LoginPrompt addtoCloudPrompt = LoginPrompt.fromActivityWithType(request.activity, LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
                addtoCloudPrompt.setTitle(request.activity.getString(R.string.dialog_login_msg));
                addtoCloudPrompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        uploadToCloudAlbum(request);
                    }
                });

                break;
            case 17:
                // Picks the feed source from the codes; LOCAL_SMALL_PHOTO is the default. For
                // example, 2001/101 gives LOCAL_BIG_PHOTO and 2001/601 gives CLOUD_SMALL_PHOTO,
                // because the 601–604 test comes first. 2002 with any result gives
                // CLOUD_BIG_PHOTO. 10001/101 and any unmatched pair keep LOCAL_SMALL_PHOTO.
                FeedSource feedSource = FeedSource.LOCAL_SMALL_PHOTO;
                if (requestCode == 10001 && resultCode == 101) {
                    feedSource = FeedSource.LOCAL_SMALL_PHOTO;
                } else if (requestCode != 2002 && (resultCode == 601 ||
                        resultCode == 602 || resultCode == 603 ||
                        resultCode == 604)) {
                    feedSource = FeedSource.CLOUD_SMALL_PHOTO;
                } else if (requestCode == 2001 && resultCode == 101) {
                    feedSource = FeedSource.LOCAL_BIG_PHOTO;
                } else if (requestCode == 2002) {
                    feedSource = FeedSource.CLOUD_BIG_PHOTO;
                }

                // Share items are loaded first (PRIVACY status for sortOrder 26, NORMAL otherwise)
                // and then sent to the shared album on the UI thread. With no share items,
                // request.images is sent as it is.
                if (null != request.shareItems && !request.shareItems.isEmpty()) {
                    PhotoStatus status = PhotoStatus.NORMAL;
                    if (request.sortOrder == 26) {
                        status = PhotoStatus.PRIVACY;
                    }
                    // Copied into a new local because feedSource is reassigned above, and a lambda
                    // may only capture effectively final variables.
                    FeedSource finalFeedSource = feedSource;
                    CloudImageLoader cil = new CloudImageLoader(status);
                    cil.loadItems(request.shareItems, false, (ResultCallback<CloudImageInfo>) list -> {
                        dispatchShareAlbum(request, finalFeedSource, list);
                    });
                } else {
                    // Both sourceType branches pass request.images and the chosen feed source
                    // straight to sendToShareAlbum, with no loader step.
                    if (request.sourceType == 1) {
                        sendToShareAlbum(request, request.images, feedSource);
                    } else {
                        sendToShareAlbum(request, request.images, feedSource);
                    }
                }
                break;
            case 10:
                addToBabyAlbum(request);
                break;
            case 9:
                requireStoragePermission(this::showBigPhotoMore, request);
                break;
            default:
                break;
        }
    }
}
