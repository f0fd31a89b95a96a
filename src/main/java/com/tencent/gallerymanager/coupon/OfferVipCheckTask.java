/*
 * One-time free-VIP offer check for new installs. doInBackground reads a test type from prefs,
 * waiting once for up to two seconds if it is not there yet. onPostExecute shows the offer for
 * type 1, clears the queue for type 0 and advances for anything else. Accepting opens a login
 * prompt whose VipLoginCallback requests the storage trial.
 */
package com.tencent.gallerymanager.coupon;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.popup.CouponDialogFragment;

import java.lang.ref.WeakReference;

final class OfferVipCheckTask extends CouponManager.CouponTask<Integer> {
    final WeakReference<BaseFragmentActivity> activityRef;
    final BaseFragmentActivity activity;

    OfferVipCheckTask(final WeakReference<BaseFragmentActivity> activityRef, final BaseFragmentActivity activity) {
        this.activityRef = activityRef;
        this.activity = activity;
    }

    @Override
    public Integer doInBackground() {
        // Not a new install returns -1, which advances the queue.
        if (!VersionStateHelper.isNewInstall()) {
            return -1;
        }
        final boolean hasCheck = PrefStore.getInstance().getBoolean("A_O_V_H_C", false);
        if (hasCheck) {
            return -1;
        }
        // Marked checked before the type is read, so the check runs once per install even when no
        // type ever turns up.
        PrefStore.getInstance().putBoolean("A_O_V_H_C", true);
        int testType = PrefStore.getInstance().getInt("A_O_V_T", -1);
        // With no stored type yet, sleeps two seconds on the pool thread and reads once more.
        // Example: the first read gives -1, the pref becomes 1 during the sleep, and the second
        // read returns 1, so the offer shows.
        if (testType == -1) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            testType = PrefStore.getInstance().getInt("A_O_V_T", -1);
        }
        // Reports whether a type was found, even when it is one that shows nothing.
        if (testType != -1) {
            ReportFacade.addItem(84097);
        } else {
            ReportFacade.addItem(84096);
        }
        return testType;
    }

    @Override
    public void onPostExecute(Integer testType) {
        BaseFragmentActivity fragmentActivity = activityRef.get();
        // A collected activity advances without a dialog.
        if (fragmentActivity == null || testType == null) {
            CouponManager.getInstance().finishCurrent();
            return;
        }
        // Type 0 shows nothing and also clears the queue, so the later tasks do not run.
        if (testType == 0) {
            ReportFacade.addItem(84069);
            CouponManager.getInstance().clearQueue();
        } else if (testType == 1) {
            ReportFacade.addItem(84065);
            final BaseFragmentActivity activity = this.activity;
            // Accept opens the login prompt; decline and dismiss clear the queue.
            CouponDialogFragment.newInstance(activity, R.mipmap.img_dialog_get_vip_bg,
                    "立即免费领取", "霸气拒绝", v -> showOfferVipLogin(activity, v),
                    v -> CouponManager.getInstance().clearQueue(),
                    dialog -> CouponManager.getInstance().clearQueue());
        } else {
            CouponManager.getInstance().finishCurrent();
        }
    }

    /**
     * Opens a small login prompt; after any login result VipLoginCallback requests the storage
     * trial. The queue is cleared at once, without waiting for the login.
     */
    private void showOfferVipLogin(BaseFragmentActivity activity, View v) {
        ReportFacade.addItem(84066);
        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
        loginPrompt.setTitle("登录立即免费领取VIP");
        loginPrompt.show(new VipLoginCallback(this, activity));
        CouponManager.getInstance().clearQueue();
    }
}
