/*
 * Offers the images that ClassifyManager returns for 2000 for locking, and tracks how many were
 * already handled with a count stored under "C_L_H_C". showIdPhotoTip publishes the number beyond
 * that count to PushDataHelper and queues a tip. handleBackupNotification picks out the images
 * past the count and opens a login prompt. After login, LoginLockCallback and
 * GestureVerifyRunnable check for or set up a gesture password, and startLockFlow may ask for a
 * phone number through PhoneVerifyCallback. The chain ends in openPhotoSelector, where confirming
 * the lock resets the stored count to 0.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.push.data.PushDataHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class IdPhotoLockHelper {
    /**
     * The new count is the classified total minus the stored "C_L_H_C" count, floored at 0: 7
     * images with 5 stored gives 2, and 3 with 5 stored gives 0. PushDataHelper gets the count
     * even when activity is null. The tip needs a non-null activity, a positive count and the
     * "I_D_P_T_C" flag read as false.
     */
    public static void showIdPhotoTip(BaseFragmentActivity activity) {
        int newIdPhotoImageCount;
        ArrayList<AbsImageInfo> allIdPhotoImages = ClassifyManager.getInstance().getClassifiedImages(2000);
        if (CollectionUtils.isCollectionEmpty(allIdPhotoImages)) {
            return;
        }
        int lockNewIdPhotoCount = PrefStore.getInstance().getInt("C_L_H_C", 0);
        if (allIdPhotoImages.size() - lockNewIdPhotoCount > 0) {
            newIdPhotoImageCount = allIdPhotoImages.size() - lockNewIdPhotoCount;
        } else {
            newIdPhotoImageCount = 0;
        }
        PushDataHelper.INSTANCE.setIdCardNewNum(newIdPhotoImageCount);
        if (activity == null) {
            return;
        }
        boolean withText = PrefStore.getInstance().getBoolean("I_D_P_T_C", false);
        if (newIdPhotoImageCount > 0) {
            // The flag is read into withText before it is cleared here. A true flag therefore
            // suppresses only this one tip, and the next call with new images shows it.
            PrefStore.getInstance().putBooleanValue("I_D_P_T_C", false);
            if (!withText) {
                showIdPhotoTips(newIdPhotoImageCount);
            }
        }
    }

    /**
     * Does nothing for a null activity or an empty list. If AccountInfoManager reports the backup
     * name invalid, phone-number entry is launched first and PhoneVerifyCallback carries on to the
     * selector; otherwise the selector opens directly on the UI thread.
     */
    public static void startLockFlow(BaseFragmentTintBarActivity activity, ArrayList<AbsImageInfo> imageInfos) {
        if (activity == null || CollectionUtils.isCollectionEmpty(imageInfos)) {
            return;
        }
        if (!AccountInfoManager.getInstance().isBackupNameValid()) {
            PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
            launcher.setCallback(new PhoneVerifyCallback(activity, imageInfos));
            launcher.launch();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IdPhotoLockHelper.openPhotoSelector(imageInfos, activity);
            }
        });
    }

    /**
     * Acts only when the intent's "frame_path" extra equals "back_up_notification_id_photo" and
     * the classified count differs from the stored one. The new total is stored before the images
     * are filtered, so a second call with the same images returns at the equality check. Any
     * exception is caught and no dialog shows.
     */
    public static void handleBackupNotification(Intent intent, BaseFragmentTintBarActivity activity) {
        try {
            String action = intent.getStringExtra("frame_path");
            if (action != null && action.equals("back_up_notification_id_photo")) {
                ArrayList<AbsImageInfo> idPhotoImages = ClassifyManager.getInstance().getClassifiedImages(2000);
                int existedIdCount = PrefStore.getInstance().getInt("C_L_H_C", 0);
                if (!(idPhotoImages == null || idPhotoImages.size() <= 0 || existedIdCount == idPhotoImages.size())) {
                    PrefStore.getInstance().putIntValue("C_L_H_C", idPhotoImages.size());
                    // If the total shrank, for example 4 now against 6 stored, only the stored
                    // count drops to 4 and no dialog appears.
                    if (idPhotoImages.size() - existedIdCount > 0) {
                        // Images up to the previously recorded count are already known; keep only the new ones
                        ArrayList<AbsImageInfo> backupImages = new ArrayList<>();
                        // With 5 stored and 8 returned, indices 0 to 4 are collected and removed,
                        // leaving the last 3. With 0 stored, nothing is removed and all images are
                        // offered. removeAll drops every element equal to a collected one,
                        // wherever it sits.
                        for (int i = 0; i < existedIdCount; i++) {
                            backupImages.add(idPhotoImages.get(i));
                        }
                        idPhotoImages.removeAll(backupImages);
                        if (!CollectionUtils.isCollectionEmpty(idPhotoImages)) {
                            ReportFacade.addItem(82365);
                            showLoginLockDialog(idPhotoImages, activity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows the login prompt only when the activity is non-null, the list is non-empty and
     * GalleryActionUtils.checkWifiForTransfer(activity, 2) passes. The LoginLockCallback carries
     * the activity and list into the rest of the chain.
     */
    public static void showLoginLockDialog(ArrayList<AbsImageInfo> imageInfos, BaseFragmentTintBarActivity activity) {
        if (activity != null && !CollectionUtils.isCollectionEmpty(imageInfos) && GalleryActionUtils.checkWifiForTransfer(activity, 2)) {
            LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
            loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_lock));
            loginPrompt.show(new LoginLockCallback(activity, imageInfos));
        }
    }

    /**
     * The selector gets a copy of the list as preset images, with multi-select, swipe and preview
     * on. new Handler() binds to the calling thread's Looper, so this needs a Looper thread; each
     * call shown here runs on the UI thread.
     */
    public static void openPhotoSelector(ArrayList<AbsImageInfo> imageInfos, final BaseFragmentTintBarActivity activity) {
        if (activity != null && !CollectionUtils.isCollectionEmpty(imageInfos)) {
            final Handler handler = new Handler();
            SelectPhotoManager.getInstance().setPresetImages(new ArrayList<>(imageInfos)).setEnableSwipe(true).setMultiSelect(true).setAllowPreview(true).setAlbumName(GalleryActionUtils.getStringRes(R.string.privacy_add_photo)).startCloudSelect(activity, new SelectListener() {
                @Override
                public void onConfirm(FragmentActivity fragmentActivity, final List<AbsImageInfo> list) {
                    // The confirmed selection is handled 500 ms later on the handler's thread,
                    // with the activity captured from the outer call.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            GalleryActionUtils.showLockPhotoTips(activity, (ArrayList) list, new GalleryActionUtils.ActionCallback() {
                                @Override
                                public void onAction() {
                                    ReportFacade.addItem(82363);
                                    PrefStore.getInstance().putIntValue("C_L_H_C", 0);
                                    ToastUtils.showTopTip(GalleryActionUtils.getStringRes(R.string.begin_lock), ToastUtils.TipType.TYPE_GREEN);
                                }
                            });
                        }
                    }, 500L);
                }
            });
        }
    }

    /**
     * More than one image uses the plural string formatted with the count; otherwise the singular
     * string is used. The task is then reserved and queued in TransmitTipsManager under the same
     * 8388608L id.
     */
    private static void showIdPhotoTips(int newIdPhotoImageCount) {
        String string;
        if (newIdPhotoImageCount > 1) {
            string = MessageFormat.format(GalleryActionUtils.getStringRes(R.string.more_id_photo), Integer.valueOf(newIdPhotoImageCount));
        } else {
            string = GalleryActionUtils.getStringRes(R.string.one_id_photo);
        }
        TransmitTipsManager.getInstance().reserved(8388608L, newIdPhotoImageCount);
        TransmitTipsManager.getInstance().addTaskWithInfo(8388608L, 19, 268, 5, string);
    }
}
