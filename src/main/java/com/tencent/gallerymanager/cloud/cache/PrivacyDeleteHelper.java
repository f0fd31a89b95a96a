/*
 * Asks the user what to do with the privacy photos the transfer service still lists, and acts on
 * the answer. showDeleteConfirm leaves the main thread to read the download count; only when it is
 * positive is the dialog built and shown through the PrivacySyncManager handler. Every answer and
 * cancelling hand the complete-photo list to sendPrivacyPhotos, and only the button that passes
 * true also deletes the matching images permanently through ImageManager.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDeleteHelper {

    private static final String TAG = "e0";
    /**
     * The last dialog shown, kept so that a new prompt dismisses the previous one first.
     */
    private Dialog dialog;

    /**
     * Runs the removal on the PRIVACY executor when called on the main thread and inline
     * otherwise, so the transfer-service and image calls stay off the main thread.
     */
    private void removePrivacyPhotosAsync(final boolean isDelLocalPhoto) {
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.PRIVACY).submit(new Runnable() {
                @Override
                public void run() {
                    removePrivacyPhotos(isDelLocalPhoto);
                }
            });
        } else {
            removePrivacyPhotos(isDelLocalPhoto);
        }
    }

    /**
     * sendPrivacyPhotos gets the list in both branches, even when it is null. Only with
     * isDelLocalPhoto true is each item converted to an ImageInfo, and only if at least one exists
     * are they deleted permanently, with no callback.
     */
    private void removePrivacyPhotos(boolean isDelLocalPhoto) {
        List<PrivacyCompletePhotoInfo> completePhotoInfoList =
                TransmitServiceManager.getInstance().getPrivacyCompletePhotoList();
        if (isDelLocalPhoto) {
            TransmitServiceManager.getInstance().sendPrivacyPhotos(completePhotoInfoList);
            if (completePhotoInfoList != null) {
                ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>(completePhotoInfoList.size());
                for (PrivacyCompletePhotoInfo item : completePhotoInfoList) {
                    ImageInfo image = item.toImageInfo();
                    imageList.add(image);
                }
                if (imageList.size() > 0) {
                    ImageManager.getInstance().deleteImagesPermanently(imageList, null);
                }
            }
        }
        else {
            TransmitServiceManager.getInstance().sendPrivacyPhotos(completePhotoInfoList);
        }
    }


    private void showDeleteConfirmDialog(final Context context) {
        // Read on the calling thread; with zero downloads no dialog appears and nothing is sent or
        // deleted.
        final int count = TransmitServiceManager.getInstance().getDownloadCount();
        if (count > 0) {
            // The dialog is built on the PrivacySyncManager handler's thread, with count captured
            // for the title.
            PrivacySyncManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ReportFacade.addItem(83470);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, BaseFragmentActivity.class);
                    builder.setTitle(String.format(GalleryActionUtils.getStringRes(R.string.privacy_delete_dialog_title), count));
                    builder.setMessage(GalleryActionUtils.getStringRes(R.string.privacy_delete_dialog_content));
                    // Dismissing without a button acts like the positive button: photos are sent
                    // with false and nothing is deleted.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            removePrivacyPhotosAsync(false);
                        }
                    });
                    // This negative button carries the string named privacy_delete_dialog_postive
                    // and is the only choice that passes true, so it is the one that deletes
                    // images; it also reports 83471.
                    builder.setNegativeButton(GalleryActionUtils.getStringRes(R.string.privacy_delete_dialog_postive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ReportFacade.addItem(83471);
                                    removePrivacyPhotosAsync(true);
                                }
                            });
                    builder.setPositiveButton(GalleryActionUtils.getStringRes(R.string.privacy_delete_dialog_nagtive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    removePrivacyPhotosAsync(false);
                                }
                            });
                    dialog = builder.createDialog(2);
                    dialog.show();
                }
            });
        }
    }


    /**
     * From the main thread, reading the count and posting the dialog start on the PRIVACY
     * executor; from any other thread they run inline.
     */
    public void showDeleteConfirm(final Context context) {
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.PRIVACY).submit(new Runnable() {
                @Override
                public void run() {
                    showDeleteConfirmDialog(context);
                }
            });
        } else {
            showDeleteConfirmDialog(context);
        }
    }
}
