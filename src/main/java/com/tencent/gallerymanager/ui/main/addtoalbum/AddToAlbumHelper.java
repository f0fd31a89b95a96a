/*
 * Adds a chosen set of images to a cloud album, or creates a new album for them, and reports each
 * outcome to a dialog callback on the UI thread. addToCloudAlbum chooses a path by pos. Position 0
 * uploads the images through GalleryActionUtils. Position 1 copies cloud images, from a share
 * album through ShareManager or otherwise through TransferStationManager. Each path gets a small
 * callback object holding the activity, the AddCallback and the album, which posts its result with
 * runOnUiThread, so nothing reaches the AddCallback when the activity is null.
 * showCreateAlbumDialog asks for a new album name, checks it, creates the album through
 * CloudImageManager and hands the result to a SelectCallback; getCommonAlbumId and
 * isPlaceholderAlbum are standalone checks.
 */
package com.tencent.gallerymanager.ui.main.addtoalbum;

import BELVELIA.AgentInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.ShareManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.cloud.cache.MovePhotoHelper;
import com.tencent.gallerymanager.cloud.cache.PhotoMover;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.adapter.CloudAlbumAdapter;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.InputDialog;
import com.tencent.gallerymanager.ui.view.AddToAlbumDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AddToAlbumHelper {
    static final String TAG = "b";

    /**
     * Any pos other than 0 or 1 does nothing. With pos 1, onAlbumChosen is posted before the copy
     * starts, so the caller hears of the choice at once and receives onAddResult later from the
     * copy callback.
     */
    public static void addToCloudAlbum(final FragmentActivity activity, final CloudAlbum album, final ArrayList<AbsImageInfo> list, final int pos,
                                       final ShareAlbum shareAlbum, final AddToAlbumDialog.AddCallback callback) {
        if (pos == 0) {
            // The 97 and false are passed through unchanged. onAlbumChosen is reached here only
            // through UploadCallback.onSuccess; onError posts nothing, so a failed upload produces
            // no callback.
            GalleryActionUtils.uploadImages(activity, album, list, 97, new UploadCallback(activity, callback, album, list, pos), false);
        } else if (pos == 1) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAlbumChosen(album, list, pos);
                        }
                    }
                });
            }
            // Only CloudImageInfo entries are forwarded and any others are dropped, so a list of
            // three with one local image sends two; list.size() is just an upper bound for the
            // capacity.
            ArrayList<CloudImageInfo> tmpList = new ArrayList<>(list.size());
            for (AbsImageInfo info : list) {
                if (info instanceof CloudImageInfo) {
                    tmpList.add((CloudImageInfo) info);
                }
            }
            // A non-null shareAlbum makes the share album the source, with its owner uin and group
            // id packed into the AgentInfo; the true and 1 are passed as they stand.
            if (shareAlbum != null) {
                AgentInfo agentInfo = new AgentInfo(true, 1, shareAlbum.getOwnerUin(), shareAlbum.getGroupId());
                ShareManager.getInstance().addImages(shareAlbum.getAlbumId(), album.getAlbumId(), agentInfo, tmpList, new ShareAlbumTransmitCallback(activity, callback, album));
            } else {
                TransferStationManager.getInstance().uploadImages(album.getAlbumId(), tmpList, new UploadCountCallback(activity, callback, album), PhotoStatus.NORMAL);
            }
        }
    }

    /**
     * Keeps the album, list and position given to addToCloudAlbum so a successful upload can
     * replay the same onAlbumChosen call on the UI thread.
     */
    static final class UploadCallback extends GalleryActionUtils.UploadProgressCallback {
        final FragmentActivity activity;
        final AddToAlbumDialog.AddCallback callback;
        final CloudAlbum album;
        final ArrayList list;
        final int position;

        UploadCallback(FragmentActivity activity, AddToAlbumDialog.AddCallback callback, CloudAlbum album, ArrayList list, int position) {
            this.activity = activity;
            this.callback = callback;
            this.album = album;
            this.list = list;
            this.position = position;
        }

        @Override
        public void onSuccess(int uploadNum, long requestId) {
            String msg = "upload num = " + uploadNum + ",requestId = " + requestId;
            if (activity!=null) {
                activity.runOnUiThread(new UploadDoneRunnable(this));
            }
        }

        @Override
        public void onError(int error) {
            String msg = "onFail error = " + error;
        }

        /**
         * run() reads the enclosing instance through UploadCallback.this, so the outer field set
         * in the constructor does not change what is delivered.
         */
        class UploadDoneRunnable implements Runnable {
            final UploadCallback outer;

            UploadDoneRunnable(UploadCallback outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                UploadCallback outer = UploadCallback.this;
                if (outer.callback != null) {
                    outer.callback.onAlbumChosen(outer.album, outer.list, outer.position);
                }
            }
        }

    }

    /**
     * Turns share-album copy results into UI feedback; only the batch flagged as last leads to a
     * callback, dialog or tip.
     */
    static final class ShareAlbumTransmitCallback implements MovePhotoHelper.MoveCallback {
        final FragmentActivity activity;
        final AddToAlbumDialog.AddCallback callback;
        final CloudAlbum album;

        ShareAlbumTransmitCallback(FragmentActivity fragmentActivity, AddToAlbumDialog.AddCallback addCallback, CloudAlbum album2) {
            this.activity = fragmentActivity;
            this.callback = addCallback;
            this.album = album2;
        }

        @Override
        public void onResult(int retCode, boolean isLastBatch, ArrayList<CloudImageInfo> imageList) {
            if (activity!=null) {
                activity.runOnUiThread(new TransmitResultRunnable(this, isLastBatch, retCode, imageList));
            }
        }

        class TransmitResultRunnable implements Runnable {
            final ShareAlbumTransmitCallback outer;
            final boolean isLastBatch;
            final int retCode;
            final ArrayList images;

            TransmitResultRunnable(ShareAlbumTransmitCallback outer, boolean isLastBatch, int retCode, ArrayList images) {
                this.outer = outer;
                this.isLastBatch = isLastBatch;
                this.retCode = retCode;
                this.images = images;
            }

            @Override
            public void run() {
                // Batches not flagged as last are dropped without any UI effect. On code 0 the
                // success count is the last batch's size and the failure count is 0, e.g. a last
                // batch of 5 images gives onAddResult(album, 0, 5, 0).
                if (isLastBatch) {
                    switch (retCode) {
                        case 0:
                            ShareAlbumTransmitCallback shareAlbumTransmitCallback = ShareAlbumTransmitCallback.this;
                            if (shareAlbumTransmitCallback.callback != null) {
                                ShareAlbumTransmitCallback.this.callback.onAddResult(shareAlbumTransmitCallback.album, retCode, retCode == 0 ? this.images.size() : 0, retCode != 0 ? this.images.size() : 0);
                                return;
                            }
                            return;
                        // Code 1018 opens the space-upgrade dialog, 1021 the video-upgrade dialog,
                        // 1020 an authorization-failure tip, and any other nonzero code a generic
                        // failure tip; none of these branches calls the AddCallback.
                        case 1018:
                            GalleryActionUtils.showUpgradeSpaceDialog(ShareAlbumTransmitCallback.this.activity);
                            return;
                        case 1020:
                            ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_auth_fail, ToastUtils.TipType.TYPE_ORANGE);
                            return;
                        case 1021:
                            GalleryActionUtils.showUpgradeVideoDialog(ShareAlbumTransmitCallback.this.activity);
                            return;
                        default:
                            ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                            return;
                    }
                }
            }
        }
    }

    /**
     * Adds up success and failure counts across all batches of one TransferStationManager upload;
     * AtomicInteger keeps increments from whichever thread delivers onResult from being lost.
     */
    static final class UploadCountCallback implements PhotoMover.MoveCallback {
        final FragmentActivity activity;
        final AddToAlbumDialog.AddCallback callback;
        final CloudAlbum album;
        AtomicInteger successCount;
        AtomicInteger failedCount;

        UploadCountCallback(FragmentActivity activity, AddToAlbumDialog.AddCallback callback, CloudAlbum album) {
            this.activity = activity;
            this.callback = callback;
            this.album = album;
            successCount = new AtomicInteger(0);
            failedCount = new AtomicInteger(0);
        }

        @Override
        public void onResult(int retCode, boolean isLastBatch, ArrayList<CloudImageInfo> sucList) {
            String msg = " retCode = " + retCode + ",isLastBatch = " + isLastBatch + ",size = " + sucList.size();
            if (retCode == 0) {
                int count = successCount.addAndGet(sucList.size());
                String countMsg = "successCount = " + count;
            } else {
                int count = failedCount.addAndGet(sucList.size());
                String countMsg = "failedCount = " + count;
            }
            if (activity!=null){
                activity.runOnUiThread(new CountResultRunnable(this, retCode));
            }
        }

        class CountResultRunnable implements Runnable {
            final UploadCountCallback outer;
            final int retCode;

            CountResultRunnable(UploadCountCallback outer, int retCode) {
                this.outer = outer;
                this.retCode = retCode;
            }

            @Override
            public void run() {
                // The counters are read when the runnable runs, not when onResult posted it, so a
                // report can already include batches that arrived in between.
                UploadCountCallback uploadCountCallback = UploadCountCallback.this;
                if (uploadCountCallback.callback != null) {
                    uploadCountCallback.callback.onAddResult(uploadCountCallback.album, retCode, successCount.get(), failedCount.get());
                }
            }
        }

    }

    // Returns the album id shared by all images, or -1 if they differ.
    public static int getCommonAlbumId(ArrayList<AbsImageInfo> list) {
        // A null or empty list returns -1, as does a first entry that is not a CloudImageInfo.
        if (list!=null && list.size() >= 1) {
            AbsImageInfo image = list.get(0);
            if (image instanceof CloudImageInfo) {
                int albumId = ((CloudImageInfo) image).albumId;
                if (list.size() > 1) {
                    for (int i = 1; i < list.size(); i++) {
                        AbsImageInfo image2 = list.get(i);
                        // One non-cloud entry or one differing id anywhere ends the scan: ids [4,
                        // 4] give 4, ids [4, 4, 7] give -1.
                        if (!(image2 instanceof CloudImageInfo) || ((CloudImageInfo) image2).albumId != albumId) {
                            return -1;
                        }
                    }
                }
                String msg = "all is same album id = " + albumId;
                return albumId;
            }
        }
        return -1;
    }

    /**
     * Offline, only a toast is shown; with no activity nothing happens. name counts as an already
     * taken album name alongside those in cloudAlbumAdapter.
     */
    public static void showCreateAlbumDialog(final Activity activity, final ArrayList<AbsImageInfo> list, final int position, String name, final CloudAlbumAdapter cloudAlbumAdapter, final AddToAlbumDialog.SelectCallback callback, final Runnable uploadNoticeRunnable) {
        if (!NetworkUtils.isNetConnected(activity)) {
            ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.no_network_go_to_check), 1);
        } else if (activity != null) {
            String title = activity.getResources().getString(R.string.add_photo_to_cloud_new_album_name);
            final String hintInput = activity.getResources().getString(R.string.add_photo_to_cloud_input_new_album_name);
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setTitle(title);
            builder.setContentText(hintInput);
            // The confirm action is attached through setNegativeButton and cancel through
            // setPositiveButton below, so the builder's slot names do not match the labels.
            builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The cast depends on the dialog being an InputDialog, which the cast after
                    // createDialog(15) also assumes.
                    String inputStr = ((InputDialog) dialogInterface).getInputText();
                    if (TextUtils.isEmpty(inputStr) || TextUtils.isEmpty(inputStr.trim())) {
                        ToastUtils.showBottomTipByRes(R.string.album_name_null, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    // Emptiness is checked on the raw and the trimmed text. From here on the
                    // trimmed text is the name used for the duplicate check and the new album.
                    String inputStr2 = inputStr.trim();
                    // A null adapter skips the adapter check, but the comparison with name still
                    // applies; both compare against the trimmed input.
                    if ((cloudAlbumAdapter != null && cloudAlbumAdapter.containsAlbumName(inputStr2)) || TextUtils.equals(name, inputStr2)) {
                        ToastUtils.showBottomTipByRes(R.string.album_name_repeat, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    // The zeroed id, owner and counts describe an album not yet known to the
                    // cloud; queryAlbum reports back the album to use as cloudAlbum1.
                    CloudAlbum cloudAlbum = new CloudAlbum();
                    cloudAlbum.setSortOrder(0);
                    cloudAlbum.setShareCount(0);
                    cloudAlbum.setAlbumType(0);
                    cloudAlbum.setAlbumName(inputStr2);
                    cloudAlbum.setOwnerUin(0L);
                    cloudAlbum.setAlbumId(0);
                    // Use the last image with a path as the album cover
                    for (int i = list.size() - 1; i >= 0; i--) {
                        // Entries may be null and are skipped; scanning from the end, images [a
                        // with path, b without, c with path] pick c, and an empty list skips the
                        // loop.
                        AbsImageInfo image = (AbsImageInfo) list.get(i);
                        if (image!=null && !TextUtils.isEmpty(image.path)) {
                            cloudAlbum.setCoverPath(image.path);
                            cloudAlbum.setCoverId(image.displayName);
                            break;
                        }
                    }
                    // With no usable path the cover fields become empty strings rather than
                    // staying null.
                    if (cloudAlbum.getCoverPath() == null) {
                        cloudAlbum.setCoverPath("");
                        cloudAlbum.setCoverId("");
                    }
                    // The notice runs on the click thread before the album request is issued.
                    if (uploadNoticeRunnable != null) {
                        uploadNoticeRunnable.run();
                    }
                    CloudImageManager.getInstance().queryAlbum(cloudAlbum, (retCode, cloudAlbum1) ->
                            handleResult(activity, callback, list, position, retCode, cloudAlbum1));

                    // The keyboard is hidden after the request is issued; any exception is caught
                    // and printed, so a failure here cannot stop the album from being created.
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(((InputDialog) dialogInterface).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On success it forwards the returned album to onAlbumSelected and counts item
                // 80157. On any other code it records the failure, shows a tip and calls
                // onAlbumSelected with a null album so the caller can tell the creation failed.
                private void handleResult(Activity activity, AddToAlbumDialog.SelectCallback callback, ArrayList<AbsImageInfo> list, int pos, int retCode, CloudAlbum album) {
                    // 1017 is treated as success as well
                    if (retCode == 0 || retCode == 1017) {
                        if (activity != null && callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAlbumSelected(album, list, pos);
                                }
                            });
                        }
                        // The success item is counted even when the activity or callback is null
                        // and nothing is posted.
                        ReportFacade.addItem(80157);
                        return;
                    }
                    // Reporting runs on the thread that delivered the result, before the tip is
                    // posted to the UI thread.
                    AddToAlbumHelper.reportAddToAlbumResult(activity, retCode);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showBottomTipByRes(R.string.add_photo_to_cloud_new_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                                if (callback != null) {
                                    callback.onAlbumSelected((CloudAlbum) null, list, position);
                                }
                            }
                        });
                    }
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            // The length filter caps the raw input at 7 characters, so the trimmed name used above
            // is at most 7 characters as well.
            Dialog dialog = builder.createDialog(15);
            ((InputDialog) dialog).getInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            dialog.show();
        }
    }

    /**
     * Counts items 80158 and 80144 and adds a value for 80154 built from retCode, then sends an
     * album-backup failure to BeaconReporter. The photo-upload report needs a context and is
     * skipped without one; it carries only retCode and the "album" tag, with zeros and empty
     * strings in the other fields.
     */
    private static void reportAddToAlbumResult(@Nullable Context context, int retCode) {

        ReportFacade.addItem(80158);
        ReportFacade.addItem(80144);
        ReportFacade.addParamValues(80154,
                ReportKeys.buildVersionKey(0, retCode));
        BeaconReporter.reportAlbumBackup(false, retCode);

        if (context != null) {
            BeaconReporter.reportPhotoUpload(
                    context,
                    retCode,
                    0,
                    0,
                    "",
                    0L,
                    false,
                    "",
                    0L,
                    0L,
                    0L,
                    0L,
                    0,
                    "",
                    "album"
            );
        }


    }

    /**
     * Only an album with no photos and upload state 2 or -1 counts: count 0 with state 2 gives
     * true, count 3 with state 2 gives false. album must not be null, and the result comes back
     * boxed as a Boolean.
     */
    public static Boolean isPlaceholderAlbum(CloudAlbum album) {
        return album.getPhotoCount() <= 0 && (album.getUploadState() == 2 || album.getUploadState() == -1);
    }
}
