/*
 * Static actions the big-photo viewer runs on one image: share, export, add to a cloud album,
 * download a cloud image, open the editor, draw or cut, and lock. Most of them check the image
 * first (null, file present, not video or GIF, not cloud) and show an orange bottom tip instead of
 * acting, and they record ReportFacade items on the paths that go ahead. Locking is a chain:
 * lockImage calls requireLoginToLock, whose LockStateCallback runs LockCheckRunnable on a pool
 * thread after login. That either starts gesture setup, which continues through
 * GestureResultCallback and verifyAndOpen, or goes straight on. Each branch ends in openImage,
 * which passes the image to GalleryActionUtils.lockPhotos.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureNotifier;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageActions {

    /**
     * Uses the fixed type 40; a missing file shows a tip, and in that case the cloud operation
     * report is skipped.
     */
    public static void shareImage(Activity activity, AbsImageInfo imageInfo) {
        // The report item is added before the load, so it is already recorded when the file turns
        // out to be missing.
        try {
            ReportFacade.addItem(80915);
            GalleryActionUtils.loadGifFromFile(activity, imageInfo.path, false, false, 40);

            CloudOperationReporter
                    .getInstance()
                    .reportOperation(activity, imageInfo, 0, 12);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showBottomTipByRes(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * If isBackupNameValid fails, a phone-number screen opens with a PhoneVerifyCallback, which
     * opens the image whether the user confirms or cancels. Otherwise openImage is posted straight
     * to the UI thread.
     */
    static void verifyAndOpen(final FragmentActivity activity, List<LockPatternView.Cell> cells, final AbsImageInfo info) {
        if(!AccountInfoManager.getInstance().isBackupNameValid()) {
            PhoneNumberActivity.Launcher phoneNumberBuilder =
                    PhoneNumberActivity.builder(activity);
            phoneNumberBuilder.setCallback(new PhoneVerifyCallback(activity, info));
            phoneNumberBuilder.launch();
        } else {
            // Posting keeps openImage on the UI thread whatever thread the verification callback
            // arrives on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageActions.openImage(activity, info);
                }
            });
        }
    }

    /**
     * Uploads one local image, to the default target when albumName is empty or to a new album
     * with that name otherwise. On success a green tip shows the uploaded count and then the
     * caller's callback, if any, is told. Null info does nothing.
     */
    public static void addToAlbum(final FragmentActivity activity, final AbsImageInfo mImageInfo , String albumName, final GalleryActionUtils.UploadProgressCallback callback) {
        if (null == mImageInfo) {
            return;
        }
        ArrayList<AbsImageInfo> selectedList = new ArrayList<>();
        // Only an image that is not ready and whose file exists on disk is selected. A ready image
        // or a missing file leaves the list empty, and the method then ends with no upload, tip or
        // report.
        if (!mImageInfo.isReady()) {
            File op = new File(mImageInfo.path);
            if (op.exists()) {
                selectedList.add(mImageInfo);
            }
        }

        if (selectedList.size() > 0) {
            if (TextUtils.isEmpty(albumName)) {
                GalleryActionUtils.uploadImagesWithCallback(activity, selectedList, 6, new GalleryActionUtils.UploadProgressCallback() {
                    @Override
                    public void onSuccess(int uploadedFileCount, long totalSize) {
                        ToastUtils.showBottomTip(String.format(GalleryActionUtils.getStringRes(R.string.cloud_album_add_to_fixed), uploadedFileCount), ToastUtils.TipType.TYPE_GREEN);
                        if (callback != null) {
                            callback.onSuccess(uploadedFileCount, totalSize);
                        }
                    }
                });
            } else {
                // Apart from the name, the album gets the same fixed id, share count and type on
                // every call.
                CloudAlbum cloudAlbum = new CloudAlbum();
                cloudAlbum.setAlbumId(0);
                cloudAlbum.setShareCount(1);
                cloudAlbum.setAlbumType(0);
                cloudAlbum.setAlbumName(albumName);

                GalleryActionUtils.uploadImages(activity, cloudAlbum, selectedList, 6, new GalleryActionUtils.UploadProgressCallback() {
                    @Override
                    public void onSuccess(int uploadedFileCount, long totalSize) {
                        ToastUtils.showBottomTip(String.format(GalleryActionUtils.getStringRes(R.string.cloud_album_add_to_fixed), uploadedFileCount), ToastUtils.TipType.TYPE_GREEN);
                        if (callback != null) {
                            callback.onSuccess(uploadedFileCount, totalSize);
                        }
                    }
                } , false);
            }

            // GIF uploads skip item 80131 but still record 80621.
            if (!ImageInfoUtils.isGif(mImageInfo)) {
                ReportFacade.addItem(80131);
            }
            ReportFacade.addItem(80621);
        }
    }

    /**
     * Only type 2 is checked. For it, a non-null GIF with a non-empty displayName is refused with
     * a tip and false. Any other type, a null image or an empty display name returns true.
     */
    public static boolean checkEncryptSupported(Activity activity, AbsImageInfo mImageInfo, int type) {
        // 是否是GIF
        if (type == 2
                && mImageInfo != null
                && !TextUtils.isEmpty(mImageInfo.displayName)
                && ImageInfoUtils.isGif(mImageInfo)) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.photo_not_support_encrypt), ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: an image that is null, video or GIF gets the cut tip, and a cloud
     * image gets the cloud tip. Otherwise startDrawMan runs, which still needs the file to exist
     * on disk.
     */
    public static void cutPhoto(Activity activity, AbsImageInfo mImageInfo) {
        if (!isEditable(mImageInfo)) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.photo_not_support_cut), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (mImageInfo != null) {
            if (mImageInfo.isCloud()) {
                ToastUtils.showBottomTipByRes(R.string.cloud_photo_not_support_rotate, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }

            startDrawMan(activity, mImageInfo, 32);
        }
    }

    /**
     * Every branch of the lock chain ends here. The image is wrapped in a one-element list for
     * lockPhotos, and null input does nothing.
     */
    public static void openImage(final FragmentActivity activity, AbsImageInfo mImageInfo) {
        if (null == mImageInfo) {
            return;
        }
        ArrayList<AbsImageInfo> selectedList = new ArrayList<>();
        selectedList.add(mImageInfo);
        GalleryActionUtils.lockPhotos(activity, selectedList);
    }

    public static void sendCloudImage(FragmentActivity activity, AbsImageInfo imageInfo) {
        // Only a non-null CloudImageInfo whose isCloud is true goes on; anything else returns
        // silently with no tip.
        if (imageInfo == null || (!(imageInfo instanceof CloudImageInfo)) || !imageInfo.isCloud()) {
            return;
        }
        ArrayList<CloudImageInfo> removeList = new ArrayList<CloudImageInfo>();
        removeList.add((CloudImageInfo) imageInfo);
        GalleryActionUtils.downloadCloudImages(activity, removeList);
        ReportFacade.addItem(80104);
        ReportFacade.addItem(80622);
    }

    public static void openPhotoEdit(Activity activity, AbsImageInfo mImageInfo) {
        if (mImageInfo == null) {
            return;
        }
        // The photo editor is PhotoBeautyActivity; -1 means no template.
        PhotoBeautyActivity.startEditWithImage(activity, -1, mImageInfo.path, 222);
        // The report item is recorded after the editor is started, and only for non-null input.
        ReportFacade.addItem(81958);
    }

    /**
     * Same checks and order as cutPhoto; only the first tip differs.
     */
    public static void drawOnPhoto(Activity activity, AbsImageInfo mImageInfo) {
        if (!isEditable(mImageInfo)) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.photo_not_support_draw), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (mImageInfo != null) {
            if (mImageInfo.isCloud()) {
                ToastUtils.showBottomTipByRes(R.string.cloud_photo_not_support_rotate, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }

            startDrawMan(activity, mImageInfo, 32);
        }
    }

    private static void startDrawMan(final Activity activity, AbsImageInfo mImageInfo, int action) {
        // Needs a non-null image with an existing file at its path; otherwise the file_not_exist
        // tip is shown and nothing is launched or reported.
        if (mImageInfo != null && new File(mImageInfo.path).exists()) {
            // Glide's memory cache is cleared before the drawing screen is launched.
            Glide.get(activity).clearMemory();

            DrawManActivity.startWithPath(activity, 333, mImageInfo.path, action);
            // The flag reads as true until it is first written; the first launch through here sets
            // it false, and later calls find it false and leave it.
            if(PrefStore.getInstance().getBoolean("D_M_F_U", true)) {
                PrefStore.getInstance().putBooleanValue("D_M_F_U", false);
            }

            ReportFacade.addItem(80261);

        } else {
            ToastUtils.showBottomTipByRes(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Null, video and GIF images are not editable.
     */
    private static boolean isEditable(AbsImageInfo info) {
        if (info == null) {
            return false;
        }

        return !ImageInfoUtils.isVideo(info) && !ImageInfoUtils.isGif(info);
    }

    private static void requireLoginToLock(FragmentActivity activity, AbsImageInfo info, int from) {
        // Shows a login prompt titled with the lock message; LockStateCallback carries the chain
        // on once login reports a result.
        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_lock));
        loginPrompt.show(new LockStateCallback(info, activity));
    }

    public static void lockImage(final FragmentActivity activity, final AbsImageInfo mImageInfo, final int type) {
        // An image refused here produces no report and no login prompt.
        boolean isSupported = checkEncryptSupported(activity, mImageInfo, type);
        if(!isSupported) {
            return;
        }

        // The reports and GestureNotifier.onResult(1) all run before the login prompt, so they are
        // recorded even if the user never logs in.
        CloudOperationReporter
                .getInstance()
                .reportOperation(activity, mImageInfo, 0, 7);
        ReportFacade.addItem(80658);
        GestureNotifier.onResult(1);
        if (ImageInfoUtils.isGif(mImageInfo)) {
            ReportFacade.addItem(80727);
        }

        requireLoginToLock(activity, mImageInfo, type);
    }

    public static void exportImage(Activity activity, AbsImageInfo mImageInfo, int type) {
        // Works like shareImage but uses the caller's type and skips the cloud operation report;
        // null info does nothing.
        if (mImageInfo != null) {
            try {
                ReportFacade.addItem(80915);
                GalleryActionUtils.loadGifFromFile(activity, mImageInfo.path, false, false, type);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showBottomTipByRes(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }
}
