/*
 * Starts the coupon flow and turns an access-token request into one of three screen outcomes.
 * startCouponFlow checks the network and the login state, then creates a CouponTokenTask. The task
 * shows a loading dialog and requests the token on a pool thread. It reports the outcome by
 * posting a TitledCodeEvent with code 12, 13 or 14 to the default EventBus. The task is itself a
 * subscriber, registered in its constructor, and handles those codes on the main thread. Each path
 * ends in release(), which unregisters it, closes the dialog and drops the activity.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.GetWXAccessTokenReq;
import BELNONOR.GetWXAccessTokenResp;

import android.app.Activity;
import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.CouponCenterActivity;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.foundation.platform.app.base.context.AppContextHolder;

public class CouponLoginManager {
    //单例
    private static volatile CouponLoginManager instance;

    private CouponLoginManager() {
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock means
     * concurrent first callers still create only one instance.
     */
    public static CouponLoginManager getInstance() {
        if (instance == null) {
            synchronized (CouponLoginManager.class) {
                if (instance == null) {
                    instance = new CouponLoginManager();
                }
            }
        }
        return instance;
    }
    public void  startCouponFlow(final Activity activity) {
        // With no network the flow stops here with a toast, before any login prompt or request.
        if(!NetworkUtils.isNetConnected(activity)) {
            ToastUtils.showBottomTipByRes(R.string.str_login_error_network_fail, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            LoginPrompt prompt = LoginPrompt.fromActivity(activity);
            prompt.setTitle(Html.fromHtml(activity.getString(R.string.dialog_login_msg_open_payment)));
            // The callback goes on to the fetch without reading loginSuccess, so a failed login
            // still reaches onCouponLoggedIn.
            prompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean loginSuccess) {
                    onCouponLoggedIn(activity);
                }
            });
        } else {
            onCouponLoggedIn(activity);
        }
    }

    /**
     * Shared by the direct path, the prompt callback and the code-14 re-login path. It starts a
     * new token task, calls readAllCoupons and sets the couple_tencent_video preference to false.
     */
    private static void onCouponLoggedIn(Activity activity) {
        launchCouponFetch(activity);
        CouponApi.readAllCoupons();
        AccountPrefs.getInstance().putBoolean("couple_tencent_video", false);
    }

    static void launchCouponFetch(final Activity activity) {
        CouponTokenTask couponTokenTask = new CouponTokenTask(activity);
        couponTokenTask.start();
    }

    public static class CouponTokenTask {
        private LoadingDialog loadingDialog = null;
        /**
         * Read once when the task is built and later passed to CouponCenterActivity on success.
         */
        private String sourceTag = CloudConfigReader.getCloudAlbumConfigUrl();
        private Activity activity;
        CouponTokenTask(Activity activity) {
            this.activity = activity;
            // Registration must happen before start() submits the request, or the posted result
            // could arrive with no subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        /**
         * Unregistering comes first, so no later event reaches a task whose dialog and activity
         * are already gone. Calling this twice is harmless because every step checks its state
         * first.
         */
        private void release() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            activity = null;
        }

        private void showLoading(final Activity activity) {
            if (null == activity) {
                return;
            }
            // Any dialog still held is dismissed before the field is replaced, so at most one
            // loading dialog per task stays open.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            loadingDialog = (LoadingDialog) builder.createDialog(3);
            loadingDialog.setMessage(activity.getString(R.string.loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        private void start() {
            showLoading(activity);
            fetchAccessToken();
        }

        /**
         * Runs on a pool thread and reads the response straight after sendData returns. That
         * response is either a reply object or null, and each case posts exactly one event. A
         * result of 0 saves accessToken as the session key and posts code 12 with the token in
         * extra. Any other result is reported with its value and posts code 14. A null response
         * posts code 13. Before posting, it files one of two reports, depending on whether the
         * device is connected at that moment.
         */
        private void fetchAccessToken() {
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    GetWXAccessTokenReq req = new GetWXAccessTokenReq();
                    req.comm = DeviceInfoUtil.getCommInfo();
                    GetWXAccessTokenResp resp = (GetWXAccessTokenResp) SharkSender.sendData(7528, req, new GetWXAccessTokenResp());

                    if (null != resp) {
                        if (resp.result == 0) {
                            String url = resp.accessToken;
                            AccountInfoManager.getInstance().setSessionKey(url);
                            TitledCodeEvent event = new TitledCodeEvent(12, "coupon_dialog");
                            event.extra = url;
                            EventBus.getDefault().post(event);
                            ReportFacade.addParamValues(80154,
                                    ReportKeys.buildVersionedKey(18, 19,
                                            AccountInfoManager.getInstance().getLoginAccount())
                                            + "|" + AccountInfoManager.getInstance().getTouchSetTp());
                        } else {
                            ReportFacade.addParamValues(80154,
                                    ReportKeys.buildVersionedKey(18, 16,
                                            AccountInfoManager.getInstance().getLoginAccount() + "|"
                                            + AccountInfoManager.getInstance().getTouchSetTp() + "|" + resp.result));
                            TitledCodeEvent event = new TitledCodeEvent(14, "coupon_dialog");
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                            ReportFacade.addParamValues(80154,
                                    ReportKeys.buildVersionedKey(18, 17,
                                            AccountInfoManager.getInstance().getLoginAccount()) + "|"
                                            + AccountInfoManager.getInstance().getTouchSetTp());
                        } else {
                            ReportFacade.addParamValues(80154,
                                    ReportKeys.buildVersionedKey(18, 18,
                                            AccountInfoManager.getInstance().getLoginAccount()) + "|"
                                            + AccountInfoManager.getInstance().getTouchSetTp());
                        }
                        TitledCodeEvent event = new TitledCodeEvent(13, "coupon_dialog");
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }


        /**
         * ThreadMode.MAIN moves handling from the pool thread to the main thread, where the dialog
         * and activity calls below run. Codes other than 12, 13 and 14 are ignored and leave the
         * task registered.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(TitledCodeEvent event) {
            switch (event.code) {
                case 12:
                    String url = event.extra;
                    CouponCenterActivity.startCouponCenter(activity, true, sourceTag, url);
                    release();
                    break;
                case 13:
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.pay_error), ToastUtils.TipType.TYPE_ORANGE);
                    release();
                    break;
                // Only the dialog is closed here. Registration and the activity reference stay
                // until the login prompt reports back.
                case 14:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                    prompt.setTitle(Html.fromHtml(activity.getString(R.string.dialog_login_msg_open_payment)));
                    prompt.showWithoutPrompt(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean loginSuccess) {
                            // The activity is copied first because release() sets the field to
                            // null. The new flow starts a separate task.
                            Activity current = activity;
                            release();
                            onCouponLoggedIn(current);
                        }

                        @Override
                        public void onLoginSkipped() {
                            // Skipping the login ends the flow without retrying.
                            super.onLoginSkipped();
                            release();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
