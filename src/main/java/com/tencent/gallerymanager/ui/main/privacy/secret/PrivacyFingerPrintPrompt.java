/*
 * Decides, from stored preference flags and the login account, whether to show a non-cancelable
 * dialog that offers fingerprint unlock, and builds that dialog. showFingerPrintGuideIfNeeded
 * reads a launch counter, two flags and the last seen account, may show the guide through
 * showGuideDialog, then advances the counter and stores the current account for the next call. The
 * dialog buttons write back the flags that stop later guides. requestSecurityProblem separately
 * sends a request carrying the device id through SharkSender with command 7603 and returns the
 * typed response.
 */
package com.tencent.gallerymanager.ui.main.privacy.secret;

import MMGR.GetSecurityProblemReq;
import MMGR.GetSecurityProblemResp;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.biometric.FingerprintHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

public class PrivacyFingerPrintPrompt {

    // Offers fingerprint unlock when the login account changed, and again on the second launch
    public static void showFingerPrintGuideIfNeeded(Activity activity) {
        FingerprintHelper mFingerPrintHelper = new FingerprintHelper(activity);
        // Defaults to 1 when never stored: the first call moves it to 2, the second may show the
        // guide and moves it to 3, and from 3 on neither branch runs, so the counter stays put.
        int fingerPrintDialogLaunchCount = PrefStore.getInstance().getInt("F_L_I_P", 1);
        boolean isFingerPrintEnabled = PrefStore.getInstance().getBoolean("F_R_S", false);
        boolean isFingerPrintHideEnabled = PrefStore.getInstance().getBoolean("F_R_S_O_N", false);
        String currentAccount = AccountInfoManager.getInstance().getLoginAccount();

        // "I_S_A" holds the account seen on the previous call; it is empty on the first call, so
        // any non-empty account counts as changed here.
        if (!currentAccount.equals(PrefStore.getInstance().getString("I_S_A", "")) && mFingerPrintHelper.isSupported() && mFingerPrintHelper.hasEnrolledFingerprints() && !isFingerPrintEnabled && !isFingerPrintHideEnabled) {
            showGuideDialog("FingerPrint", activity);
        }
        if (fingerPrintDialogLaunchCount == 1) {
            PrefStore.getInstance().putIntValue("F_L_I_P", fingerPrintDialogLaunchCount + 1);
        } else if (fingerPrintDialogLaunchCount == 2) {
            // Tests equality where the check above tests inequality, so a single call shows the
            // guide at most once.
            if (currentAccount.equals(PrefStore.getInstance().getString("I_S_A", "")) && mFingerPrintHelper.isSupported() && mFingerPrintHelper.hasEnrolledFingerprints() && !isFingerPrintEnabled && !isFingerPrintHideEnabled) {
                showGuideDialog("FingerPrint", activity);
            }
            PrefStore.getInstance().putIntValue("F_L_I_P", fingerPrintDialogLaunchCount + 1);
        }
        // Stored only after both comparisons so they see the previous account; storing it earlier
        // would make the changed-account check never pass.
        PrefStore.getInstance().putStringValue("I_S_A", currentAccount);
    }

    public static GetSecurityProblemResp requestSecurityProblem() {
        // The result is cast to the response type; a null result is returned as null.
        GetSecurityProblemResp respObject = (GetSecurityProblemResp) SharkSender.sendData(7603, new GetSecurityProblemReq(DeviceInfoUtil.getDeviceId()), new GetSecurityProblemResp());
        return respObject != null ? respObject : null;
    }

    /**
     * Only "FingerPrint" and "Password_Protected" fill in the texts; the positive listener treats
     * every name other than "FingerPrint" as the password-question case.
     */
    private static void showGuideDialog(final String dialogName, final Activity activity) {
        DialogParams params = new DialogParams(activity);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        params.cancelable = false;
        if (dialogName.equals("FingerPrint")) {
            params.title = GalleryActionUtils.getStringRes(R.string.finger_print_enable);
            params.message = GalleryActionUtils.getStringRes(R.string.finger_print_copywrite);
            params.negativeText = GalleryActionUtils.getStringRes(R.string.finger_print_enable_no);
            params.positiveText = GalleryActionUtils.getStringRes(R.string.finger_print_enable_ok);
        } else if (dialogName.equals("Password_Protected")) {
            params.title = GalleryActionUtils.getStringRes(R.string.suggest_bind_password_ques);
            params.message = GalleryActionUtils.getStringRes(R.string.password_ques_help_find_secret);
            params.negativeText = GalleryActionUtils.getStringRes(R.string.not_add);
            params.positiveText = GalleryActionUtils.getStringRes(R.string.go_to_add);
        }
        params.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (dialogName.equals("FingerPrint")) {
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.finger_print_has_enable), ToastUtils.TipType.TYPE_GREEN);
                    // Both guide checks require "F_R_S" to be false, so accepting stops every
                    // later guide.
                    PrefStore.getInstance().putBooleanValue("F_R_S", true);
                } else {
                    PrivacyAlbumSettingActivity.start(activity, "privacy_album_activity");
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Set by the negative button of either dialog kind, which also stops later
                // fingerprint guides.
                PrefStore.getInstance().putBooleanValue("F_R_S_O_N", true);
                dialog.dismiss();
            }
        };
        new ButtonDialog(activity, params).show();
    }
}
