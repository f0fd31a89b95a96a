/*
 * Runs after the login prompt closes and re-checks privilege 8. A user who holds it goes straight
 * to the fragment's save screen with the stored overwrite choice; anyone else is sent to payment.
 * Each branch records report items.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.util.ToastUtils;

class SaveLoginCallback extends LoginCallback {

    final LoginClickListener listener;

    SaveLoginCallback(LoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoginResult(boolean success) {
        ReportFacade.addItem(83215);
        // The success flag is not read; the privilege check alone decides, so a user who already
        // holds it saves even after a failed login.
        if (AccountInfoManager.getInstance().hasPrivilege(8)) {
            listener.fragment.openSaveFragment(listener.overwrite);
            ToastUtils.showBottomTip("你已经是会员，正在保存...",
                    ToastUtils.TipType.TYPE_GREEN);
            ReportFacade.addItem(83223);
        } else {
            PaymentManager.getInstance().startPay(listener.fragment.getActivity(), "moment_square");
            ReportFacade.addItem(83224);
            ReportFacade.addItem(83216);
        }
    }
}
