/*
 * Static entry points for transfer-station items: checking and copying them to the cloud album,
 * picking local photos to upload, deleting, and downloading. Most actions first turn the given
 * items into CloudTransferStationImageInfo records through a CloudTransferLoader for
 * PhotoStatus.TRANSFER_STATION. They then return to the activity's UI thread to show dialogs or
 * toasts, or to start the work. prepareUpload passes through CloudListCallback and
 * UploadCheckRunnable. When the checks pass, it ends in copyToCloud, which reports the outcome to
 * the caller as a boolean on its ResultCallback.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.loader.CloudTransferLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.cloud.cache.PhotoMover;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferStationActionHelper {
    /**
     * Begins the upload check: the loaded records go to CloudListCallback, which runs
     * UploadCheckRunnable on the UI thread. resultCallback is called only if those checks reach
     * copyToCloud.
     */
    public static void prepareUpload(final BaseFragmentTintBarActivity activity, final ArrayList<? extends ItemInfo> uploadList, final GalleryActionUtils.UploadProgressCallback progressCallback, final com.tencent.gallerymanager.business.transferstation.callback.ResultCallback resultCallback) {
        // Empty list shared with the callback chain; UploadCheckRunnable fills it with the loaded
        // records before checking them.
        final ArrayList<CloudTransferStationImageInfo> collected = new ArrayList<>();
        new CloudTransferLoader(PhotoStatus.TRANSFER_STATION).loadItemInfos(uploadList, false, new CloudListCallback(activity, collected, progressCallback, uploadList, resultCallback));
    }

    /**
     * Opens the multi-select picker and uploads the chosen local photos; existCount is subtracted
     * from the 100000-item cap to get the number of free slots.
     */
    public static void selectForUpload(final BaseFragmentTintBarActivity tintActivity, final int existCount) {
        ReportFacade.addItem(83317);
        SelectPhotoManager.getInstance().setShowSort(false).setAlbumName(GalleryActionUtils.getStringRes(R.string.transfer_station_select_upload)).setMultiSelect(true).setShowCheckAll(true).setShowEdit(true).startCloudSelect(tintActivity, new SelectListener() {
            @Override
            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> mSelectImageInfoList) {
                // An empty selection does nothing and shows no tip.
                if (!CollectionUtils.isCollectionEmpty(mSelectImageInfoList)) {
                    // Cap check, worked example: with existCount 99990 there are 10 free slots.
                    // Selecting 11 items shows the limit dialog instead of uploading, while 10
                    // items pass.
                    if (mSelectImageInfoList.size() > 100000 - existCount) {
                        ReportFacade.addItem(83319);
                        TransferStationHelper.showOpenWxDialog(tintActivity, GalleryActionUtils.getStringRes(R.string.transfer_station_max_main_tips), GalleryActionUtils.getStringRes(R.string.transfer_station_max_sub_tips));
                        return;
                    }
                    ArrayList<ImageInfo> selectLocalDataList = new ArrayList<>();
                    // Only ImageInfo entries are kept; other AbsImageInfo kinds returned by the
                    // picker are dropped without notice.
                    for (AbsImageInfo info : mSelectImageInfoList) {
                        if (info instanceof ImageInfo) {
                            selectLocalDataList.add((ImageInfo) info);
                        }
                    }
                    ReportFacade.addItem(83318);
                    TransferStationActionHelper.startUpload(tintActivity, selectLocalDataList);
                }
            }
        });
    }

    /**
     * The activity parameter is not used; the toast is shown before the list is handed to
     * CloudAlbumUploader.
     */
    public static void startUpload(final FragmentActivity activity, ArrayList<ImageInfo> uploadPhotoList) {
        ToastUtils.showTipByRes(R.string.tansfer_station_upload_start_string, ToastUtils.TipType.TYPE_GREEN);
        CloudAlbumUploader.getInstance().uploadToTransferStation(uploadPhotoList);
    }

    /**
     * Deletes transfer-station items after confirmation. It builds the dialog texts first, loads
     * the cloud records, and then lets PhotoDeleter show its confirmation and delete the items on
     * the UI thread.
     */
    public static void delete(final Activity activity, ArrayList<? extends ItemInfo> deleteList, final PhotoDeleter deleter, final PhotoDeleter.DeleteCallback callback) {
        // A null or empty list only shows a tip.
        if (deleteList == null || deleteList.size() <= 0) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.photo_view_delete_photo_none_tips), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // The title counts the requested items, for example 3 for three selected, even if fewer
        // cloud records are found later.
        final String title = String.format(GalleryActionUtils.getStringRes(R.string.transfer_station_dialog_delete_title), new Object[]{Integer.valueOf(deleteList.size())});
        final String text = GalleryActionUtils.getStringRes(R.string.transfer_station_dialog_delete_text);
        new CloudTransferLoader(PhotoStatus.TRANSFER_STATION).loadItemInfos(deleteList, false, new ResultCallback<CloudTransferStationImageInfo>() {
            @Override
            public void onResult(ArrayList<CloudTransferStationImageInfo> transferList) {
                // With no matching cloud records there is nothing to delete, so an error tip is
                // shown instead of the dialog.
                if (transferList == null || transferList.size() <= 0) {
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.transfer_station_notification_move_error_tips), ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // Copied into an AbsImageInfo list because the deleter takes that element type.
                final ArrayList<AbsImageInfo> imagesDelete = new ArrayList<>(transferList.size());
                imagesDelete.addAll(transferList);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleter.deleteImagesWithFlag(PhotoDeleter.PhotoSource.TRANSFER_STATION, activity, imagesDelete, false, title, text, callback);
                    }
                });
            }
        });
    }

    /**
     * Copies transfer-station items to the cloud album and reports success or failure once through
     * callback. It returns without calling callback if activity is null, the list is empty, the
     * network check fails or callback is null.
     */
    public static void copyToCloud(final BaseFragmentTintBarActivity activity, ArrayList<? extends ItemInfo> transferList, final com.tencent.gallerymanager.business.transferstation.callback.ResultCallback callback) {
        if (activity != null && !CollectionUtils.isCollectionEmpty(transferList) && GalleryActionUtils.checkNetwork(activity) && callback != null) {
            ReportFacade.addItem(83342);
            new CloudTransferLoader(PhotoStatus.TRANSFER_STATION).loadItemInfos(transferList, false, new ResultCallback<CloudTransferStationImageInfo>() {
                @Override
                public void onResult(final ArrayList<CloudTransferStationImageInfo> copyList) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The network is checked again at this point, after the records have
                            // loaded; if it is down, only a tip is shown and callback is not
                            // called.
                            if (!NetworkUtils.isNetConnected(activity)) {
                                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.no_network_go_to_check), ToastUtils.TipType.TYPE_ORANGE);
                                return;
                            }
                            // The loading dialog stays up until the move result arrives and
                            // dismisses it.
                            activity.showLoading("");
                            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.transfer_station_copy_toast_tips), ToastUtils.TipType.TYPE_GREEN);
                            // The move result is posted back to the UI thread before the dialog is
                            // dismissed and callback is fired.
                            TransferStationManager.getInstance().fetchPhotoList(9200002, copyList, new PhotoMover.MoveCallback() {
                                @Override
                                public void onResult(final int result, final boolean isOverSpace, ArrayList<CloudImageInfo> arrayList) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.dismissLoadingDialog();
                                            // Only a result of 0 counts as success and adds a
                                            // report item. Any other code reports false, and
                                            // isOverSpace and the returned list are not consulted.
                                            if (result == 0) {
                                                ReportFacade.addItem(83343);
                                                callback.onResult(true);
                                                return;
                                            }
                                            callback.onResult(false);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads the cloud records for the items and starts downloading them on the UI thread. It does
     * nothing if activity is null, the list is empty or the network check fails.
     */
    public static void download(BaseFragmentTintBarActivity activity, ArrayList<? extends ItemInfo> list) {
        if (activity != null && !CollectionUtils.isCollectionEmpty(list) && GalleryActionUtils.checkNetwork(activity)) {
            final ArrayList<? extends ItemInfo> arrayList = list;
            final BaseFragmentTintBarActivity baseFragmentTintBarActivity = activity;
            new CloudTransferLoader(PhotoStatus.TRANSFER_STATION).loadItemInfos(arrayList, false, new ResultCallback<CloudTransferStationImageInfo>() {
                // This parameter shadows the captured list, so the download uses the loaded cloud
                // records rather than the original items.
                @Override
                public void onResult(final ArrayList<CloudTransferStationImageInfo> arrayList) {
                    baseFragmentTintBarActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReportFacade.addItem(83340);
                            GalleryActionUtils.downloadCloudImages(baseFragmentTintBarActivity, arrayList);
                        }
                    });
                }
            });
        }
    }
}
