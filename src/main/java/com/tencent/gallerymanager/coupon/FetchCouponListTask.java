/*
 * Queue task that fetches the type-9 coupon list and, when the first coupon is unused, shows a
 * share prompt. The share button runs ShareClickListener, whose ShareRunnable either puts the
 * use-coupon dialog next in the queue or clears it. Closing the prompt any other way clears the
 * queue, and a missing list advances it.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.CouponResponseInfo;
import BELNONOR.GetCouponListResp;
import BELNONOR.ResponseWording;

import android.content.DialogInterface;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.lang.ref.WeakReference;

final class FetchCouponListTask extends CouponManager.CouponTask<GetCouponListResp> {
    /**
     * Weak so that the queued task does not keep the activity alive; ShareRunnable reads it
     * through ShareClickListener.
     */
    final WeakReference<BaseFragmentActivity> activityRef;

    FetchCouponListTask(final WeakReference<BaseFragmentActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public GetCouponListResp doInBackground() {
        return CouponApi.getCouponListType9();
    }

    @Override
    public void onPostExecute(GetCouponListResp getCouponListResp) {
        // A null list advances to the next task without a prompt.
        if (getCouponListResp != null) {
            // Marks that a coupon was found, which suppresses the album lock guide when both run
            // in the same startCouponFlow pass.
            CouponManager.hasCoupon = true;
            final BaseFragmentActivity activity = activityRef.get();
            // A collected activity clears the queue rather than advancing, dropping the later
            // tasks.
            if (activity == null) {
                CouponManager.getInstance().clearQueue();
                return;
            }
            // Only the first coupon of the list is looked at; a status other than 0 advances.
            final CouponResponseInfo info = getCouponListResp.couponList.get(0);
            if (info.couponInfo.status != 0) {
                CouponManager.getInstance().finishCurrent();
                return;
            }
            final ResponseWording wordInfo = info.wordInfo;
            // The prompt does not advance the queue on show; the negative button and cancel clear
            // it, and the share button decides through ShareRunnable.
            CommonDialog.show(activity, wordInfo.title, wordInfo.title2, GalleryActionUtils.getString(R.string.share_now), GalleryActionUtils.getString(R.string.no_share_now), R.mipmap.dialog_image_type_login, new ShareClickListener(this, info),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CouponManager.getInstance().clearQueue();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CouponManager.getInstance().clearQueue();
                        }
                    });
            // 记录显示过分享前往领取弹窗
            int uiShowFlag = PrefStore.getInstance().getInt("C_S_E_S_O_G_T" + AccountInfoManager.getInstance().getLoginAccount(), 0);
            // Bit 3 of the per-account mask of shown share dialogs; example: a stored 3 becomes
            // 11.
            uiShowFlag |= 1 << 3;
            PrefStore.getInstance().putInt("C_S_E_S_O_G_T" + AccountInfoManager.getInstance().getLoginAccount(), uiShowFlag);
            ReportFacade.addItem(81577);
        } else {
            CouponManager.getInstance().finishCurrent();
        }
    }
}
