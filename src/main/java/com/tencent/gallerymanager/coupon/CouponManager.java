/*
 * Runs the app's promotional popups one at a time through a singly linked task queue: each
 * CouponTask gathers data on a pool thread in doInBackground, then decides on the main handler in
 * onPostExecute whether to show a dialog. enqueue appends and starts an idle queue, insertNext
 * puts a follow-up right after the running task, finishCurrent starts the next task and clearQueue
 * drops all pending ones. Each task must end, at once or from a dialog callback, in finishCurrent
 * or clearQueue. startCouponFlow queues the full launch sequence, and the static hasCoupon flag
 * lets earlier tasks suppress the album lock guide.
 */
package com.tencent.gallerymanager.coupon;

import BELVELIA.SpaceUpdateTipsReq;
import BELVELIA.SpaceUpdateTipsResp;

import BELNONOR.CheckCouponNewResp;
import BELNONOR.CheckInviteFriendGiftResp;
import BELNONOR.CouponInfo;
import BELNONOR.CouponResponseInfo;
import BELNONOR.GetCouponListResp;
import BELNONOR.InviteFriendInitResp;
import BELNONOR.RequestPushTipsActionReq;
import BELNONOR.RequestPushTipsActionResp;
import BELNONOR.ResponseWording;
import BELNONOR.UseCouponNewResp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.autobackup.AutoBackupPrompt;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.ui.AlbumLockMainActivity;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.eventreport.EventReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipSuccDialog;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.freeze.FreezeDialogs;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceNotifyBusiness;
import com.tencent.gallerymanager.ui.popup.CouponDialogFragment;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 管理cloud的弹框流程任务，避免同时弹出多个弹框
 */

public class CouponManager {
    static final String TAG = "a0";
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance
     * publishes a fully built instance to other threads.
     */
    private static volatile CouponManager instance;

    /**
     * Completion hook passed through the clipboard coupon flow. onDone fires after a successful
     * use-now result dialog is shown or after the add-to-pack request returns; a failed use or a
     * cancelled dialog does not call it.
     */
    public interface CouponCallback {
        void onDone();
    }

    /**
     * Task currently running; null means the queue is idle, so the next enqueue starts work at
     * once. Each task links to its successor through CouponTask.next.
     */
    private CouponTask head = null;
    /**
     * Last task in the queue. When the last task finishes, head becomes null while tail stays set;
     * enqueue still starts the next task because it only checks head.
     */
    private CouponTask tail = null;

    /**
     * Set by the tasks that receive a coupon or a push offer, reset at the start of
     * startCouponFlow, and read by the album lock task of that flow, which shows nothing while it
     * is true.
     */
    static boolean hasCoupon;

    public static CouponManager getInstance(){
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists,
        // and the second check inside the lock stops two threads that both saw null from building
        // two instances.
        if (instance == null){
            synchronized (CouponManager.class){
                if (instance == null){
                    instance = new CouponManager();
                }
            }
        }
        return instance;
    }


    private CouponManager(){
    }

    /**
     * Last task of startCouponFlow. It has no background work and only looks at the activity: a
     * FrameActivity that already shows a dialog clears the queue, anything else, including a
     * collected activity, advances it.
     */
    private static void checkFrameTasks(final BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new CouponTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                BaseFragmentActivity fragmentActivity = activityRef.get();
                if (fragmentActivity instanceof FrameActivity) {
                    FrameActivity frameActivity = (FrameActivity) fragmentActivity;
                    if (!frameActivity.isDialogShowing()) {
                        getInstance().finishCurrent();
                    } else {
                        getInstance().clearQueue();
                    }
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }

    /**
     * Picks the source of the push dialog from the A_V_C_T pref, default 1: 0 uses the server push
     * tips request, any other value the VIP coupon SDK path in requestOfferTips.
     */
    public static void requestPushTips(final BaseFragmentActivity activity, final int scene) {
        int controlType = PrefStore.getInstance().getInt("A_V_C_T", 1);
        if (controlType == 0) {
            requestCouponTips(activity, scene);
        } else {
            requestOfferTips(activity, scene);
        }
    }

    /**
     * Queues a push-tips dialog for a scene. Scene 0 comes from startCouponFlow and checkCoupons,
     * 1 from showPushTipsFirst and 2 from showPushTipsSecond; scenes 1 and 2 are one-shot and must
     * be re-armed in AccountPrefs before they show again.
     */
    public static void requestCouponTips(final BaseFragmentActivity activity, final int scene) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new CouponTask<RequestPushTipsActionResp>() {
            @Override
            public RequestPushTipsActionResp doInBackground() {
                // Logged-out users get nothing; a null result just advances the queue in
                // onPostExecute.
                if (!AccountInfoManager.getInstance().isLoggedIn()) {
                    return null;
                }
                // 首次进入时，推弹框需要判断是否展示过
                if (scene == 1 || scene == 2) {
                    // Scenes 1 and 2 read a per-scene flag that defaults to false, so they show
                    // nothing until it is set; resetPushFlag sets the one for scene 1.
                    boolean canShow = AccountPrefs.getInstance().getBoolean("A_N_C_P_C" + scene, false);
                    if (!canShow) {
                        return null;
                    }
                    // The flag is cleared before the request goes out, so the scene is used up
                    // even when the request or the image download then fails.
                    AccountPrefs.getInstance().putBoolean("A_N_C_P_C" + scene, false);
                }

                RequestPushTipsActionReq requestPushTipsActionReq = new RequestPushTipsActionReq();
                // The request is sent synchronously on this pool thread with the scene in
                // pushScene; a null reply later advances the queue.
                requestPushTipsActionReq.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
                requestPushTipsActionReq.funcStr = "GetCoupon";
                requestPushTipsActionReq.pushScene = scene;
                RequestPushTipsActionResp resp = (RequestPushTipsActionResp) SharkSender.sendData(7611, requestPushTipsActionReq, new RequestPushTipsActionResp());
                // 本地缓存图片，判断图片是否存在， 如果不存在则不显示
                if (resp != null && !TextUtils.isEmpty(resp.bgUrl) && activityRef.get() != null) {
                    try {
                        // Glide's submit().get() blocks this pool thread until the background
                        // image is downloaded, so the dialog never opens without its image; a
                        // missing file or a failed or interrupted download returns null and the
                        // queue advances. When the activity is already gone the download is
                        // skipped, and onPostExecute then clears the queue.
                        File backImageFile = (File) Glide.with(activityRef.get()).download(resp.bgUrl).submit().get();
                        boolean canShow = backImageFile.exists();
                        if (!canShow) {
                            return null;
                        }
                    } catch (ExecutionException ex) {
                        return null;
                    } catch (InterruptedException ex) {
                        return null;
                    }
                }
                return resp;
            }

            @Override
            public void onPostExecute(RequestPushTipsActionResp requestPushTipsActionResp) {
                // Only retcode 0 counts; any other code or a null reply advances to the next task.
                if (requestPushTipsActionResp != null && requestPushTipsActionResp.retcode == 0) {
                    // Set before any early exit, so even a reply without a button suppresses the
                    // album lock guide later in the same startCouponFlow run.
                    hasCoupon = true;
                    final BaseFragmentActivity activity = activityRef.get();
                    // A collected activity clears the queue rather than advancing, so the
                    // remaining tasks of this run are dropped.
                    if (activity == null) {
                        getInstance().clearQueue();
                        return;
                    }
                    // A reply without positive button text counts as nothing to show.
                    if (TextUtils.isEmpty(requestPushTipsActionResp.buttonYes)) {
                        getInstance().finishCurrent();
                        return;
                    } else {
                        if (!TextUtils.isEmpty(requestPushTipsActionResp.actionId)) {
                            // Each non-empty actionId shows at most once while PrefStore keeps the
                            // flag, because the flag is written before the dialog opens. Example:
                            // the first reply with actionId x1 stores C_S_A_H_S_x1 as true and
                            // shows; later replies with x1 just advance. An empty actionId skips
                            // this check and always shows.
                            boolean isShow = PrefStore.getInstance().getBoolean("C_S_A_H_S_" + requestPushTipsActionResp.actionId, false);
                            if (isShow) {
                                getInstance().finishCurrent();
                                return;
                            } else {
                                PrefStore.getInstance().putBoolean("C_S_A_H_S_" + requestPushTipsActionResp.actionId, true);
                            }
                        }
                        // 支持预约进来的单独上报
                        if (scene == 2) {
                            ReportFacade.addItem(82452);
                        } else if (scene == 0) {
                            ReportFacade.addItem(81420);
                            ReportFacade.addItem(81421);
                        }
                        if (!TextUtils.isEmpty(requestPushTipsActionResp.itemEventReportContext)) {
                            EventReporter.reportEvent(requestPushTipsActionResp.itemEventReportContext, /* 原始弹窗曝光 */10001020);
                        }
                        // 命名事件 上报原始弹窗曝光
                        ReportFacade.addParamValues(83461, ReportKeys.buildNamedEventKey(scene, requestPushTipsActionResp.actionId));
                        // The dialog takes over the queue: its positive, negative and dismiss
                        // handlers each clear it and nothing here calls finishCurrent, so no later
                        // task of this run starts once the dialog shows.
                        CouponDialogFragment.newInstanceWithTips(activity,
                                requestPushTipsActionResp.title, requestPushTipsActionResp.tips, requestPushTipsActionResp.tips2, requestPushTipsActionResp.tips3, requestPushTipsActionResp.bgUrl,
                                requestPushTipsActionResp.buttonYes, requestPushTipsActionResp.buttonNo,
                                v -> {
                                    ReportFacade.addParamValues(83462, ReportKeys.buildNamedEventKey(scene, requestPushTipsActionResp.actionId));
                                    if (!TextUtils.isEmpty(requestPushTipsActionResp.itemEventReportContext)) {
                                        EventReporter.reportEvent(requestPushTipsActionResp.itemEventReportContext, /* 点击按钮上报 */10001030);
                                    }
                                    if (scene == 2) {
                                        ReportFacade.addItem(82453);
                                    } else if (scene == 0) {
                                        ReportFacade.addItem(81422);
                                    }
                                    // The URL is used only when jumpUrl is set and
                                    // itemEventReportContext is empty; otherwise the click starts
                                    // payment with the coupon code and that context. Example:
                                    // jumpUrl set with an empty context jumps; jumpUrl and context
                                    // both set pays.
                                    boolean jumpByUrl = !TextUtils.isEmpty(requestPushTipsActionResp.jumpUrl) && TextUtils.isEmpty(requestPushTipsActionResp.itemEventReportContext);
                                    if (jumpByUrl) {
                                        UniJumper.jumpToUrl(activity, requestPushTipsActionResp.jumpUrl);
                                    } else {
                                        PaymentManager.getInstance().startPayWithParams(activity, "coupon_dialog", requestPushTipsActionResp.couponCode, requestPushTipsActionResp.itemEventReportContext);
                                    }
                                    getInstance().clearQueue();
                                },
                                v -> {
                                    ReportFacade.addParamValues(83463, ReportKeys.buildNamedEventKey(scene, requestPushTipsActionResp.actionId));
                                    getInstance().clearQueue();
                                },
                                dialog -> {
                                    ReportFacade.addParamValues(83463, ReportKeys.buildNamedEventKey(scene, requestPushTipsActionResp.actionId));
                                    getInstance().clearQueue();
                                });
                    }
                } else {
                    getInstance().finishCurrent();
                }
            }

            @Override
            public String getTag() {
                return "RequestCouponWithScene";
            }
        });
    }


    /**
     * Only scene 0 has an SDK variant; scenes 1 and 2 queue nothing in this mode, so their
     * one-shot flags in AccountPrefs are left untouched.
     */
    public static void requestOfferTips(final BaseFragmentActivity activity, final int scene) {
        if (scene != 0) {
            return;
        }
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new RequestCouponTask(activityRef, scene));
    }

    /**
     * Queues the screenshot push task: images are gathered on the pool thread, and only a
     * FrameActivity with a non-empty list shows them.
     */
    private static void loadImageList(final BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new CouponTask<List<ImageInfo>>() {
            @Override
            public List<ImageInfo> doInBackground() {
                ShotPushManager pushManager = new ShotPushManager();
                return pushManager.getPushImages();
            }

            @Override
            public void onPostExecute(List<ImageInfo> imageInfoList) {
                BaseFragmentActivity fragmentActivity = activityRef.get();
                if (fragmentActivity instanceof FrameActivity && imageInfoList != null && !imageInfoList.isEmpty()) {
                    FrameActivity frameActivity = (FrameActivity) fragmentActivity;
                    // On this path the task does not advance the queue itself; it stays current
                    // until other code calls finishCurrent or clearQueue.
                    frameActivity.showShotPushImages(imageInfoList);
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }

    /**
     * Puts a dialog for a just-shared coupon right after the running task; the share paths call it
     * and then finishCurrent so that it runs next. It takes a weak reference so the queued task
     * does not keep the activity alive.
     */
    static void showUseCouponDialog(final WeakReference<BaseFragmentActivity> activityRef, final CouponResponseInfo response) {
        getInstance().insertNext(new CouponTask<CouponResponseInfo>() {
            @Override
            public CouponResponseInfo doInBackground() {
                try {
                    // Waits 800 ms on the pool thread before fetching the coupon; an interrupt is
                    // only logged and the fetch goes ahead.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CouponInfo couponInfo = response.couponInfo;
                return CouponApi.getCouponInfo(couponInfo.couponCode, couponInfo.couponId);
            }

            @Override
            public void onPostExecute(CouponResponseInfo couponResponseInfo) {
                final BaseFragmentActivity activity = activityRef.get();
                if (activity == null) {
                    getInstance().finishCurrent();
                    return;
                }
                // A null coupon reply advances without a dialog.
                if (couponResponseInfo != null) {
                    ResponseWording wordInfo = couponResponseInfo.wordInfo;
                    // The first button redeems the coupon, the second opens the coupon list and
                    // the cancel listener stops the queue.
                    CommonDialog.show(activity, wordInfo.title, wordInfo.title2, "立即使用", "我的优惠券", R.mipmap.dialog_image_type_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The redeem request is inserted after the current task; the spinner
                            // then shows and the finishCurrent below starts the request, whose
                            // result callback dismisses the spinner.
                            getInstance().insertNext(new CouponTask<UseCouponNewResp>() {
                                @Override
                                public UseCouponNewResp doInBackground() {
                                    CouponInfo couponInfo = couponResponseInfo.couponInfo;
                                    return CouponApi.useCoupon(couponInfo.couponId, couponInfo.couponCode);
                                }

                                @Override
                                public void onPostExecute(UseCouponNewResp getVipNewResp) {
                                    // A null redeem reply advances without a result dialog; the
                                    // spinner shown at the click is not dismissed on that path.
                                    if (getVipNewResp != null) {
                                        final BaseFragmentActivity act = activityRef.get();
                                        if (act == null) {
                                            getInstance().clearQueue();
                                            return;
                                        }
                                        act.dismissLoadingDialog();
                                        DialogBuilder builder2 = new DialogBuilder(act, act.getClass());
                                        builder2.setMessage((CharSequence) getVipNewResp.couponInfo.wordInfo.title);
                                        builder2.setContentText(getVipNewResp.couponInfo.wordInfo.title2);
                                        builder2.setPositiveButton(GalleryActionUtils.getString(R.string.i_known), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                getInstance().clearQueue();
                                            }
                                        });
                                        builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                getInstance().clearQueue();
                                            }
                                        });
                                        Dialog dialog = builder2.create(24);
                                        dialog.setCanceledOnTouchOutside(false);
                                        // A back key release clears the queue; returning false
                                        // leaves the key to the dialog, whose cancel listener
                                        // clears it again, and a second clearQueue only sets the
                                        // same null links.
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                                    getInstance().clearQueue();
                                                }
                                                return false;
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        getInstance().finishCurrent();
                                    }
                                }
                            });
                            activity.showCancelableLoading(GalleryActionUtils.getString(R.string.please_wait), true);
                            getInstance().finishCurrent();
                            ReportFacade.addItem(81645);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the coupon fetch screen and drops the rest of the queue.
                            CouponLoginManager.getInstance().launchCouponFetch(activity);
                            getInstance().clearQueue();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getInstance().clearQueue();
                        }
                    });
                    // Per-account bit mask of the share-to-get dialogs that have shown: bit 0
                    // here, bit 1 in startCouponFlow and bit 3 in FetchCouponListTask. Example: a
                    // stored 2 becomes 3.
                    int uiShowFlag = PrefStore.getInstance().getInt("C_S_E_S_O_G_T" + AccountInfoManager.getInstance().getLoginAccount(), 0);
                    uiShowFlag |= 1 << 0;
                    PrefStore.getInstance().putInt("C_S_E_S_O_G_T" + AccountInfoManager.getInstance().getLoginAccount(), uiShowFlag);
                    ReportFacade.addItem(81406);
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }

    /**
     * Shows the congratulation dialog for a usable clipboard coupon. It is not a queued task and
     * does not advance on show; each button inserts its own follow-up task after the running one
     * and advances into it. resp.couponInfo and its nested couponInfo are read without checks;
     * callers pass replies that passed the retcode 0, couponInfo and status 0 test.
     */
    static void showCouponDialog(final BaseFragmentActivity activity, final CheckCouponNewResp resp, final CouponCallback callback) {
        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder.setPositiveButton(GalleryActionUtils.getString(R.string.use_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getInstance().insertNext(new CouponTask<UseCouponNewResp>() {
                    @Override
                    public UseCouponNewResp doInBackground() {
                        // Redeems by the clipboard string that the check task stored on the reply.
                        return CouponApi.useCouponByString(resp.couponInfo.couponInfo.couponString);
                    }

                    @Override
                    public void onPostExecute(UseCouponNewResp getVipNewResp) {
                        if (getVipNewResp != null) {
                            if (activity == null) {
                                getInstance().clearQueue();
                                return;
                            }
                            activity.dismissLoadingDialog();
                            DialogBuilder builder2 = new DialogBuilder(activity, activity.getClass());
                            builder2.setMessage((CharSequence) getVipNewResp.couponInfo.wordInfo.title);
                            builder2.setContentText(getVipNewResp.couponInfo.wordInfo.title2);
                            builder2.setPositiveButton(GalleryActionUtils.getString(R.string.i_known), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getInstance().clearQueue();
                                }
                            });
                            builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    getInstance().clearQueue();
                                }
                            });
                            Dialog dialog = builder2.create(24);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                        getInstance().clearQueue();
                                    }
                                    return false;
                                }
                            });
                            dialog.show();
                            // onDone runs only after a successful redeem has shown its result
                            // dialog.
                            if (callback != null) {
                                callback.onDone();
                            }
                            // Reports by coupon code for three known codes; any other code reports
                            // nothing here.
                            if ("union_activity_code_500M".equals(getVipNewResp.couponInfo.couponInfo.couponCode)) {
                                ReportFacade.addItem(81430);
                            } else if ("union_activity_code_1G".equals(getVipNewResp.couponInfo.couponInfo.couponCode)) {
                                ReportFacade.addItem(81426);
                            } else if ("union_activity_code_3G".equals(getVipNewResp.couponInfo.couponInfo.couponCode)) {
                                ReportFacade.addItem(81428);
                            }
                        } else {
                            // A null reply shows a toast, drops the spinner and advances to the
                            // next task.
                            ToastUtils.show("使用没成功，请稍后重试", ToastUtils.TipType.TYPE_ORANGE);
                            activity.dismissLoadingDialog();
                            getInstance().finishCurrent();
                        }
                    }

                    @Override
                    public String getTag() {
                        return "getCouponByString";
                    }
                });
                activity.showCancelableLoading(GalleryActionUtils.getString(R.string.please_wait), true);
                // The clipboard is cleared at the click, so checkCoupon, which queues nothing for
                // an empty clipboard, does not offer the same code again.
                CouponApi.clearClipboard();
                ReportFacade.addItem(81296);
                getInstance().finishCurrent();
            }
        });
        builder.setNegativeButton("添加到卡包", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The add-to-pack reply is ignored: whatever comes back, the task calls onDone,
                // advances, dismisses the spinner and opens the coupon fetch screen.
                getInstance().insertNext(new CouponTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        CouponInfo couponInfo = resp.couponInfo.couponInfo;
                        return CouponApi.getCouponInfoByString(couponInfo.couponCode, couponInfo.couponId, couponInfo.couponString);
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        if (callback != null) {
                            callback.onDone();
                        }
                        getInstance().finishCurrent();
                        activity.dismissLoadingDialog();
                        CouponLoginManager.getInstance().launchCouponFetch(activity);
                    }
                });
                CouponApi.clearClipboard();
                activity.showLoading(activity.getString(R.string.please_wait));
                ReportFacade.addItem(81297);
                getInstance().finishCurrent();
            }
        });
        // Cancel and a back key release advance rather than clear, so queued popups after this one
        // can still run.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getInstance().finishCurrent();
            }
        });

        builder.setMessage((CharSequence) GalleryActionUtils.getString(R.string.congratulation));
        builder.setContentText(resp.couponInfo.wordInfo.title);

        Dialog dialog = builder.create(25);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getInstance().finishCurrent();
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // One exposure report for every showing, plus one more for each of the three known codes.
        ReportFacade.addItem(81295);
        if ("union_activity_code_500M".equals(resp.couponInfo.couponInfo.couponCode)) {
            ReportFacade.addItem(81429);
        } else if ("union_activity_code_1G".equals(resp.couponInfo.couponInfo.couponCode)) {
            ReportFacade.addItem(81425);
        } else if ("union_activity_code_3G".equals(resp.couponInfo.couponInfo.couponCode)) {
            ReportFacade.addItem(81427);
        }
    }

    /**
     * Shows a login prompt for a clipboard coupon; CouponLoginCallback checks the code again after
     * any login result. Callers advance the queue right after calling this.
     */
    private static void loginForCoupon(BaseFragmentActivity activity, String code, CouponCallback callback) {
        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTitle("登录后可兑换优惠券哦");
        loginPrompt.show(new CouponLoginCallback(code, activity, callback));
    }



    /**
     * Starts the task at head: doInBackground on a common pool thread, then onPostExecute with its
     * result, posted to the app's main handler. head is copied into a local first, so later queue
     * changes do not change which task this run delivers to. Only enqueue calls it, while holding
     * the manager's lock.
     */
    private void runHeadTask() {
        final CouponTask task = head;
        ThreadPoolManager.getInstance().submitCommon(() -> {
            if (task != null) {
                Object o = task.doInBackground();
                AppManager.getInstance().getHandler().post(() -> {
                    if (task != null){
                        task.onPostExecute(o);
                    }
                });
            }
        }, "coupon_go_"+task.getTag());
    }

    /**
     * One queued step. next is the queue link that enqueue and insertNext maintain; tasks never
     * set it themselves.
     */
    public abstract static class CouponTask<T> {
        CouponTask next;

        /**
         * Only names the worker thread, for example coupon_go_RequestCouponWithScene.
         */
        public String getTag() {
            return "unknown";
        }

        /**
         * Tasks that only show UI keep this default, and their onPostExecute then receives null.
         */
        public T doInBackground() {
            return null;
        }

        /**
         * Runs on the main handler. It must end, now or from a dialog callback, in finishCurrent
         * or clearQueue: enqueue only starts work while head is null, so otherwise the queue stays
         * on this task.
         */
        @UiThread
        public abstract void onPostExecute(T t);
    }

    /**
     * Drops the running task and everything pending. Dialogs already on screen stay, a later
     * finishCurrent does nothing, and the next enqueue starts a fresh queue. Calling it twice has
     * no further effect.
     */
    public synchronized void clearQueue() {
        head = null;
        tail = null;
    }

    /**
     * Moves head to its successor and runs that task the same way runHeadTask does. With no
     * successor head becomes null and the queue goes idle; with head already null nothing happens.
     * Example: A then B then C with A current; the call makes B current and runs it, and once C
     * calls it head becomes null.
     */
    public synchronized void finishCurrent() {
        if (head != null) {
            final CouponTask task = head.next;
            head = task;
            if (task != null) {
                ThreadPoolManager.getInstance().submitCommon(() -> {
                    Object o = task.doInBackground();
                    AppManager.getInstance().getHandler().post(() -> {
                        if (task != null) {
                            task.onPostExecute(o);
                        }
                    });
                }, "coupon_endEvent_" + head.getTag());
            }
        }
    }


    /**
     * Queues the invite dialog for the top activity from ActivityStack; it shows only when the
     * C_I_G_V_E_A_P_D_S pref is set and InviteFriendApi allows it, otherwise the null result
     * advances.
     */
    public static void showInviteGift() {
        getInstance().enqueue(new CouponTask<InviteFriendInitResp>() {
            @Override
            public InviteFriendInitResp doInBackground() {
                boolean isOpenShow = PrefStore.getInstance().getBoolean("C_I_G_V_E_A_P_D_S", false);
                if (isOpenShow && InviteFriendApi.shouldShowInvite()) {
                    return InviteFriendApi.getInviteFriendInit();
                }
                return null;
            }

            @Override
            public void onPostExecute(InviteFriendInitResp initResp) {
                if (initResp != null && initResp.retcode == 0) {
                    BaseFragmentActivity activity = null;
                    if (ActivityStack.getInstance() != null) {
                        activity = ActivityStack.getInstance().getTopActivity();
                    }
                    if (activity == null) {
                        getInstance().finishCurrent();
                        return;
                    }
                    InviteGetVipDialog.show(activity, initResp, null, null, (short) 1);
                    // Stores the show time and increments the show count under the same keys that
                    // the invite task of startCouponFlow updates.
                    PrefStore.getInstance().putLong("C_I_G_V_L_T", System.currentTimeMillis());
                    int count = PrefStore.getInstance().getInt("C_I_G_V_C", 0);
                    PrefStore.getInstance().putInt("C_I_G_V_C", count + 1);
                    // Advances right after showing, so the next task can open while the invite
                    // dialog is still up.
                    getInstance().finishCurrent();
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }

    /**
     * Re-arms the one-shot flag of push scene 1, used by showPushTipsFirst; scene 2's flag is not
     * touched here.
     */
    public static void resetPushFlag() {
        AccountPrefs.getInstance().putBoolean("A_N_C_P_C1", true);
    }

    /**
     * Shows the free-VIP failure dialog. It is not a queue task, so it neither advances nor clears
     * the queue. The failure report is sent even when the activity is no longer alive and no
     * dialog shows.
     */
    static void showReceiveFailDialog(final BaseFragmentActivity activity, final int retcode) {
        ReportFacade.addItem(84068);
        if (!activity.isActivityAlive()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = "";
                // Example: 5003 shows the already-a-member tip; 1, or any code not listed, falls
                // to the generic network tip.
                if (retcode == 5000) {
                    tip = "您已经领取过\n每个账号仅限领取1次见面礼";
                } else if (retcode == 5003) {
                    tip = "您已是尊贵会员\n此活动仅针对新用户";
                } else if (retcode == -1000) {
                    tip = "此活动仅针对新用户";
                } else {
                    tip = "网络异常，请稍后重试";
                }
                DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
                builder.setTitle("领取失败");
                builder.setMessage((CharSequence) tip);
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                Dialog dialog = builder.create(2);
                dialog.show();
            }
        });
    }

    /**
     * Queues the invite check first, then the scene 0 push tips, so they run in that order.
     */
    public static void checkCoupons(BaseFragmentActivity c) {
        checkInviteGift(c);
        requestPushTips(c, 0);
    }

    /**
     * No binding needed (bindStatus 0 or no bindMobile) shows the coupon dialog directly. 1 asks
     * the user to switch the bound mobile through BindMobileClickListener. 2 verifies the given
     * mobile, then shows the coupon. Any other status shows nothing. In every case the queue
     * advances without waiting for the dialogs.
     */
    static void handleBindStatus(final BaseFragmentActivity activity, final CheckCouponNewResp resp, final CouponCallback callback) {
        // An empty bindMobile counts as no binding even when bindStatus is 1 or 2.
        if (resp.bindStatus == 0 || TextUtils.isEmpty(resp.bindMobile)) {
            showCouponDialog(activity, resp, callback);
            getInstance().finishCurrent();
            return;
        }
        if (resp.bindStatus == 1) {
            // The positive button starts the verify-then-rebind chain through
            // BindMobileClickListener; the negative button and cancel do nothing.
            CommonDialog.show(activity, "提示", "您的安全手机号与体验领取手机号不一致更换绑定即可领取体验", "立即更换", "考虑一下", R.mipmap.dialog_image_type_login,
                    new BindMobileClickListener(activity, resp, callback),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            getInstance().finishCurrent();
        } else if (resp.bindStatus == 2) {
            // Verifies the reply's mobile; the coupon dialog opens only when the phone screen
            // confirms.
            PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
            launcher.forPhoneVerify(new PhoneNumberActivity.Callback2() {
                @Override
                public void onConfirm(Activity phoneActivity, String mobile, String verify) {
                    showCouponDialog(activity, resp, callback);
                }
            }, resp.bindMobile);
            launcher.launch();
            getInstance().finishCurrent();
        } else {
            getInstance().finishCurrent();
        }
    }


    /**
     * Queues the new-user backup prompt. Only a new install counts; doInBackground returns type
     * and count, worked out from the timeline images that are neither ready nor videos.
     */
    public static void checkBackupGuide(BaseFragmentActivity c) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(c);
        getInstance().enqueue(new CouponTask<Integer[]>() {
            @Override
            public Integer[] doInBackground() {
                if (!VersionStateHelper.isNewInstall()){
                    return null;
                }
                ArrayList<ImageInfo> list = ImageManager.getInstance().getTimelineImages();
                int count = 0;
                long size = 0;
                // Counts the pending photos and sums their sizes in bytes into a long.
                for (AbsImageInfo info: list) {
                    if (info.isReady() || ImageInfoUtils.isVideo(info)){
                        continue;
                    }
                    count++;
                    size += info.size;
                }
                // Once the guide has run, N_U_N_G_B is false and the count is forced to 0.
                if (!PrefStore.getInstance().getBoolean("N_U_N_G_B", true)) {
                    count = 0;
                }
                // Fewer than 10 pending photos count as none.
                if (count < 10) {
                    count = 0;
                }
                // type is 0 without pending photos, else 4 above 500 MiB (524,288,000 bytes) and 1
                // otherwise. Example: 12 photos of 300 MB give type 1, count 12; 12 photos of 600
                // MB give type 4, count 12; 9 photos give 0, 0.
                return new Integer[]{count > 0 ? (size > 500 * 1024 * 1024 ? 4 : 1) : 0,count};
            }

            @Override
            public void onPostExecute(Integer[] type) {
                BaseFragmentActivity activity = activityRef.get();
                // A non-new install returns null and advances here without clearing the flag.
                if (activity == null || type == null) {
                    getInstance().finishCurrent();
                    return;
                }
                int t = type[0];
                int count = type[1];
                // Cleared for every result that reaches this point, type 0 included, so the guide
                // is worked out only once.
                PrefStore.getInstance().putBoolean("N_U_N_G_B", false);
                if (t == 3) {
                    ReportFacade.addItem(83727);
                } else if (t == 4) {
                    ReportFacade.addItem(83726);
                } else if (t == 1) {
                    ReportFacade.addItem(83722);
                } else if (t == 2) {
                    ReportFacade.addItem(83721);
                }
                // Only types 1 and 3 open the dialog; type 4 reports and advances with no dialog.
                // Every dialog exit advances, so later tasks still run.
                if (t == 1 || t == 3) {
                    ReportFacade.addItem(83584);
                    // count fills the format placeholder of the title.
                    CommonDialog.show(c,
                            String.format(c.getString(R.string.new_user_guide_backup_title),count),
                            c.getString(R.string.new_user_guide_backup_tips),
                            c.getString(R.string.new_user_guide_backup_dialog_yes_btn),
                            c.getString(R.string.new_user_guide_backup_dialog_no_btn),
                            R.mipmap.dialog_image_type_backup,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GalleryActionUtils.startBackupWithType(c, t == 1 ? 86 : 85, true, false);
                                    ReportFacade.addItem(83585);
                                    if (t == 1) {
                                        ReportFacade.addItem(83724);
                                    }
                                    getInstance().finishCurrent();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getInstance().finishCurrent();
                                    ReportFacade.addItem(83586);
                                    if (t == 1) {
                                        ReportFacade.addItem(83723);
                                    } else if (t == 3) {
                                        ReportFacade.addItem(83728);
                                    }
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    getInstance().finishCurrent();
                                    ReportFacade.addItem(83586);
                                    if (t == 1) {
                                        ReportFacade.addItem(83723);
                                    } else if (t == 3) {
                                        ReportFacade.addItem(83728);
                                    }
                                }
                            });
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }


    /**
     * The check needs a login. A null reply and any retcode but 0 advance. retcode 0 starts a chain:
     * fetch invite init data, then a dialog task. Each is inserted right after the current task
     * and started by the finishCurrent that follows it.
     */
    public static void checkInviteGift(final BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new CouponTask<CheckInviteFriendGiftResp>() {
            @Override
            public CheckInviteFriendGiftResp doInBackground() {
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    return InviteFriendApi.checkInviteFriendGift();
                }
                return null;
            }

            @Override
            public void onPostExecute(final CheckInviteFriendGiftResp resp) {
                if (resp != null) {
                    // retcode 3001 advances just as any other non-zero code does.
                    if (resp.retcode == 3001) {
                        getInstance().finishCurrent();
                        return;
                    }
                    if (resp.retcode == 0) {
                        getInstance().insertNext(new CouponTask<InviteFriendInitResp>() {
                            @Override
                            public InviteFriendInitResp doInBackground() {
                                return InviteFriendApi.getInviteFriendInit();
                            }

                            @Override
                            public void onPostExecute(final InviteFriendInitResp initResp) {
                                if (initResp != null) {
                                    // isInvitor 0 picks the success dialog, any other value the
                                    // invite dialog with type 3; both tasks have no background
                                    // work and advance only when their dialog is dismissed.
                                    if (resp.isInvitor == 0) {
                                        getInstance().insertNext(new CouponTask() {

                                            @Override
                                            public void onPostExecute(Object integer) {
                                                // A collected activity advances instead of showing.
                                                if (activityRef.get() == null) {
                                                    getInstance().finishCurrent();
                                                    return;
                                                }
                                                BaseFragmentActivity activityHaha = activityRef.get();
                                                InviteGetVipSuccDialog.show(activityHaha, initResp, resp, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        getInstance().finishCurrent();
                                                    }
                                                });
                                            }
                                        });
                                        getInstance().finishCurrent();
                                    } else {
                                        getInstance().insertNext(new CouponTask() {
                                            @Override
                                            public void onPostExecute(Object integer) {
                                                if (activityRef.get() == null) {
                                                    getInstance().finishCurrent();
                                                    return;
                                                }
                                                BaseFragmentActivity activityHaha = activityRef.get();
                                                InviteGetVipDialog.show(activityHaha, initResp, resp, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        getInstance().finishCurrent();
                                                    }
                                                }, (short) 3);
                                            }
                                        });
                                        getInstance().finishCurrent();
                                    }
                                } else {
                                    getInstance().finishCurrent();
                                }
                            }

                            @Override
                            public String getTag() {
                                return "InviteFriendInitResp";
                            }
                        });
                        getInstance().finishCurrent();
                    } else {
                        getInstance().finishCurrent();
                    }
                } else {
                    getInstance().finishCurrent();
                }
            }

            @Override
            public String getTag() {
                return "doCheckInviteGift";
            }
        });
    }


    /*
    显示分享通知
     */
    public static void showShareSpace(BaseFragmentActivity c) {
        // Not queued; the clipboard check runs directly.
        ShareSpaceNotifyBusiness.checkClipboard(c);
    }

    /**
     * Queues the one-time free-VIP offer check.
     */
    public static void checkOfferVip(final BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new OfferVipCheckTask(activityRef, activity));
    }

    /**
     * checkCoupon queues nothing for an empty clipboard, in which case only the invite check is
     * queued.
     */
    public static void checkAllPromos(BaseFragmentActivity c) {
        checkCoupon(c, null);
        checkInviteGift(c);
    }

    /**
     * Filters before queuing: logged-out users, and a stored type whose don't-show flag is set,
     * queue nothing. Type 0 passes this filter, and the task then advances on it.
     */
    public static void checkSpaceUpdate(final BaseFragmentActivity c) {
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return;
        }
        int updateType = AccountPrefs.getInstance().getInt("A_S_U_T", 0);
        if (updateType != 0) {
            boolean isDontShowAnymore = AccountPrefs.getInstance().getBoolean("A_S_U_S_T_" + updateType, false);
            if (isDontShowAnymore) {
                return;
            }
        }
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(c);
        getInstance().enqueue(new CouponTask<Integer>() {
            @Override
            public Integer doInBackground() {
                // Reads the type again on the pool thread, so a change between queuing and running
                // is picked up.
                return AccountPrefs.getInstance().getInt("A_S_U_T", 0);
            }

            @Override
            public void onPostExecute(Integer integer) {
                final BaseFragmentActivity activity = activityRef.get();
                // Only a FrameActivity can show this dialog.
                if (integer == null || integer == 0 || activity == null || !(activity instanceof FrameActivity)) {
                    getInstance().finishCurrent();
                    return;
                }
                // Types 100 and 1024 each have their own title and tips; the don't-show flag is
                // set before the dialog, so each shows once. Any other non-zero type advances.
                if (integer == 100 || integer == 1024) {
                    AccountPrefs.getInstance().putBoolean("A_S_U_S_T_" + integer, true);

                    SpaceUpdateTipsReq req = new SpaceUpdateTipsReq(DeviceInfoUtil.getDeviceInfo());
                    // The request is not awaited; the dialog opens whatever its reply is.
                    SharkNetworkManager.getInstance().sendRequest(7610, 0, req, new SpaceUpdateTipsResp(), new ResponseCallback() {
                        @Override
                        public void onFinish(int cmdId, int seqNo, int reqId, int retCode, JceStruct resp) {
                            SpaceUpdateTipsResp realResp = (SpaceUpdateTipsResp)resp;
                        }
                    });
                    String title = integer == 100 ? GalleryActionUtils.getString(R.string.space_update_100g_title) : GalleryActionUtils.getString(R.string.space_update_1024g_title);
                    String tips = integer == 100 ? GalleryActionUtils.getString(R.string.space_update_100g_tips) : GalleryActionUtils.getString(R.string.space_update_1024g_tips);

                    DialogBuilder dialogBuilder = new DialogBuilder(c, c.getClass());
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage((CharSequence) tips);
                    // Not cancelable; every exit clears the queue and drops the later tasks.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getInstance().clearQueue();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getInstance().clearQueue();
                        }
                    });
                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getInstance().clearQueue();
                        }
                    });
                    Dialog dialog = dialogBuilder.create(1);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }

    public static void showPushTipsFirst(final BaseFragmentActivity activity) {
        requestPushTips(activity, 1);
    }

    /**
     * Queues a push-tips dialog for any funcStr, with no login check and no one-shot flag. A
     * funcStr containing GetCoupon sends pushScene -1 and uses its own set of report items;
     * otherwise pushScene keeps the request's default.
     */
    public static void requestPushWithFunc(final BaseFragmentActivity activity, final String funcStr) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        boolean isGetCoupon = funcStr != null && funcStr.contains("GetCoupon");
        getInstance().enqueue(new CouponTask<RequestPushTipsActionResp>() {
            @Override
            public RequestPushTipsActionResp doInBackground() {
                RequestPushTipsActionReq requestPushTipsActionReq = new RequestPushTipsActionReq();
                requestPushTipsActionReq.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
                requestPushTipsActionReq.funcStr = funcStr;
                if (isGetCoupon) {
                    requestPushTipsActionReq.pushScene = -1;
                }
                return (RequestPushTipsActionResp) SharkSender.sendData(7611, requestPushTipsActionReq, new RequestPushTipsActionResp());
            }

            @Override
            public void onPostExecute(RequestPushTipsActionResp requestPushTipsActionResp) {
                if (requestPushTipsActionResp != null && requestPushTipsActionResp.retcode == 0) {
                    // Set before any early exit, as in requestCouponTips.
                    hasCoupon = true;
                    final BaseFragmentActivity activity = activityRef.get();
                    if (activity == null) {
                        getInstance().clearQueue();
                        return;
                    }
                    // A reply without positive button text counts as nothing to show.
                    if (TextUtils.isEmpty(requestPushTipsActionResp.buttonYes)) {
                        getInstance().finishCurrent();
                        return;
                    } else {
                        if (isGetCoupon) {
                            ReportFacade.addItem(82547);
                        } else {
                            ReportFacade.addItem(82553);
                        }
                        CommonDialog.show(activity, requestPushTipsActionResp.title, requestPushTipsActionResp.tips,
                                requestPushTipsActionResp.buttonYes, requestPushTipsActionResp.buttonNo, R.mipmap.dialog_image_type_login, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The positive button always jumps to jumpUrl, while
                                        // requestCouponTips may start payment instead.
                                        UniJumper.jumpToUrl(activity, requestPushTipsActionResp.jumpUrl);
                                        getInstance().clearQueue();
                                        if (isGetCoupon) {
                                            ReportFacade.addItem(82548);
                                        } else {
                                            ReportFacade.addItem(82554);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getInstance().clearQueue();
                                        if (isGetCoupon) {
                                            ReportFacade.addItem(82549);
                                        } else {
                                            ReportFacade.addItem(82555);
                                        }
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        getInstance().clearQueue();
                                        if (isGetCoupon) {
                                            ReportFacade.addItem(82549);
                                        } else {
                                            ReportFacade.addItem(82555);
                                        }
                                    }
                                });
                    }
                } else {
                    getInstance().finishCurrent();
                }
            }

            @Override
            public String getTag() {
                return "RequestPushTipsActionResp";
            }
        });
    }

    public static void showPushTipsSecond(final BaseFragmentActivity activity) {
        requestPushTips(activity, 2);
    }

    /**
     * Queues the member recommend dialog for a logged-in user whose is_show_svip_recommmend flag
     * is still true.
     */
    private static void checkSvipRecommend(final BaseFragmentActivity b) {
        getInstance().enqueue(new CouponTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return AccountInfoManager.getInstance().isLoggedIn() && PrefStore.getInstance().getBoolean("is_show_svip_recommmend", true);
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                if (!aBoolean) {
                    getInstance().finishCurrent();
                    return;
                }
                // The flag is cleared before the share space check, so a user who already has a
                // space never gets the dialog later.
                PrefStore.getInstance().putBoolean("is_show_svip_recommmend", false);
                if (ShareSpaceManager.hasSpace()) {
                    getInstance().finishCurrent();
                    return;
                }
                // This task does not advance here; the manager is passed on to the dialog code.
                ShareSpaceNotifyBusiness.showMemberRecommendDialog(b, getInstance());
            }
        });
    }

    /**
     * Queues the launch popup sequence in this order: push tips (scene 0), invite gift, type-10
     * coupon list, album lock guide, open-VIP coupon, svip recommend and screenshot push; then it
     * calls FreezeDialogs.checkFreezeStatus and last queues checkFrameTasks. Tasks run one after
     * another, and a dialog that ends in clearQueue drops everything after it.
     */
    public static void startCouponFlow(final BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        // Reset before queuing so that only this run's results suppress the album lock guide.
        hasCoupon = false;
        requestPushTips(activity, 0);

        CouponManager couponManager = getInstance();

        // 检查有没有可以领取的礼物
        couponManager.enqueue(new CouponTask<InviteFriendInitResp>() {
            @Override
            public InviteFriendInitResp doInBackground() {
                boolean isOpenShow = PrefStore.getInstance().getBoolean("C_I_G_V_A_U_D_S", false);
                // Needs the C_I_G_V_A_U_D_S pref plus both API checks; otherwise null advances.
                if (isOpenShow && CouponApi.shouldShowCouponTip() && InviteFriendApi.shouldShowInvite()) {
                    return InviteFriendApi.getInviteFriendInit();
                }
                return null;
            }

            @Override
            public void onPostExecute(InviteFriendInitResp initResp) {
                if (initResp != null && initResp.retcode == 0) {
                    // Inserted right after this task and started by the finishCurrent below; its
                    // dialog clears the queue on dismiss, and the show time and count are stored
                    // once the dialog is opened.
                    getInstance().insertNext(new CouponTask() {
                        @Override
                        public void onPostExecute(Object integer) {
                            BaseFragmentActivity activityHaha = activityRef.get();
                            if (activityHaha == null) {
                                getInstance().finishCurrent();
                                return;
                            }
                            InviteGetVipDialog.show(activityHaha, initResp, null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getInstance().clearQueue();
                                }
                            }, (short) 2);
                            PrefStore.getInstance().putLong("C_I_G_V_L_T", System.currentTimeMillis());
                            int count = PrefStore.getInstance().getInt("C_I_G_V_C", 0);
                            PrefStore.getInstance().putInt("C_I_G_V_C", count + 1);
                        }
                    });
                }
                // Advances in both cases: into the inserted dialog task, or to the next queued
                // task.
                getInstance().finishCurrent();
            }

            @Override
            public String getTag() {
                return "InviteFriendInitResp";
            }
        });

        // 检查有没有可以领取的优惠券
        couponManager.enqueue(new CouponTask<GetCouponListResp>() {
            @Override
            public GetCouponListResp doInBackground() {
                return CouponApi.getCouponListType10();
            }

            @Override
            public void onPostExecute(GetCouponListResp getCouponListResp) {
                if (getCouponListResp != null) {
                    hasCoupon = true;
                    final BaseFragmentActivity activity = activityRef.get();
                    if (activity == null) {
                        getInstance().clearQueue();
                        return;
                    }
                    // Only the first coupon of the list is looked at; any status other than 0
                    // advances.
                    final CouponResponseInfo info = getCouponListResp.couponList.get(0);
                    if (info.couponInfo.status != 0) {
                        getInstance().finishCurrent();
                        return;
                    }
                    ResponseWording wordInfo = info.wordInfo;
                    CommonDialog.show(activity, wordInfo.title, wordInfo.title2, GalleryActionUtils.getString(R.string.share_now), GalleryActionUtils.getString(R.string.no_share_now), R.mipmap.dialog_image_type_login,
                            (dialogInterface, i) -> {
                                // The share runs on a pool thread; on success the use-coupon
                                // dialog task is inserted and started, on failure a toast shows
                                // and the queue clears.
                                ThreadPoolManager.getInstance().submitCommon(() -> {
                                    if (WechatManager.getInstance().shareWebpageResId("https://share.example/v/2017050814342611986?webtype=share&from=2&sc=1&openid=123",
                                            false, R.mipmap.logo, "免费送你安全云空间", "担心云盘照片泄露？星云打造专业照片安全云空间，放心存！")) {
                                        showUseCouponDialog(activityRef, info);
                                        getInstance().finishCurrent();
                                    } else {
                                        ToastUtils.showOnUiThread("分享失败！请安装微信的最新版本", ToastUtils.TipType.TYPE_ORANGE);
                                        getInstance().clearQueue();
                                    }
                                }, "coupon_share");
                                ReportFacade.addItem(81403);
                            },
                            (dialogInterface, i) -> {
                                getInstance().clearQueue();
                            },
                            dialogInterface -> {
                                getInstance().clearQueue();
                            });
                    int uiShowFlag = PrefStore.getInstance().getInt("C_S_E_S_O_G_T" + AccountInfoManager.getInstance().getLoginAccount(), 0);
                    // Bit 1 of the per-account mask; example: a stored 1 becomes 3.
                    uiShowFlag |= 1 << 1;
                    PrefStore.getInstance().putInt("C_S_E_S_O_G_T" + AccountInfoManager.getInstance().getLoginAccount(), uiShowFlag);
                    ReportFacade.addItem(81402);
                } else {
                    getInstance().finishCurrent();
                }
            }
        });

        // 首页登陆后促成弹窗
        couponManager.enqueue(new CouponTask<Boolean>() {
            // Positive action of the album lock guide. A logged-in user with album lock already
            // enabled must pass the gesture check first; the album lock screen then opens and the
            // gesture screen finishes. Otherwise the album lock screen opens directly. The queue
            // is cleared either way.
            private void onSoftLockConfirm(BaseFragmentActivity activity, DialogInterface
                    dialogInterface, int i) {
                dialogInterface.dismiss();
                if (AccountInfoManager.getInstance().isLoggedIn() && LockedPackageStore.isAlbumLockEnabled(activity)) {
                    GesturePasswordActivity.SetupBuilder setupBuilder = GesturePasswordActivity.newSetupBuilder(activity, 53);
                    setupBuilder.asStopProtect(new GesturePasswordActivity.VerifyListener() {
                        @Override
                        public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> cells) {
                            AlbumLockMainActivity.start(activity);
                            activity.finish();
                        }
                    });
                    setupBuilder.setTitle2(activity.getString(R.string.album_lock));
                    setupBuilder.start();
                } else {
                    AlbumLockMainActivity.start(activity);
                }
                ReportFacade.addItem(81384);
                getInstance().clearQueue();
            }

            @Override
            public Boolean doInBackground() {
                // A coupon or push offer found earlier in this run suppresses the guide without
                // touching the counter.
                if (hasCoupon) {
                    return false;
                }
                // Run counter, -1 when never stored; each run that reaches here moves it up by
                // one.
                final int tt = PrefStore.getInstance().getInt("A_L_T", -1);
                boolean isShow = false;
                if (tt < 0) {
                    PrefStore.getInstance().putInt("A_L_T", 1);
                } else {
                    PrefStore.getInstance().putInt("A_L_T", tt + 1);
                    // Shows only on the second counted run, and only when neither the C_A_L_B pref
                    // nor the A_L_P_S config is set. Example: the first run stores 1 and hides,
                    // the second stores 2 and shows, the third stores 3 and hides.
                    if (tt + 1 == 2 && !PrefStore.getInstance().getBoolean("C_A_L_B", false)
                        && !AppConfig.getBoolean(AppContextHolder.appContext, "A_L_P_S", false)) {
                        isShow = true;
                    }
                }
                return isShow;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    final BaseFragmentActivity activity = activityRef.get();
                    // A collected activity clears the queue instead of showing.
                    if (activity == null) {
                        getInstance().clearQueue();
                        return;
                    }
                    DialogBuilder dialogBuilder = new DialogBuilder(activity, activity.getClass());
                    dialogBuilder.setTitle(GalleryActionUtils.getString(R.string.open_privacy_protect));
                    dialogBuilder.setMessage((CharSequence) GalleryActionUtils.getString(R.string.album_lock_guide_wording));
                    dialogBuilder.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getInstance().clearQueue();
                            ReportFacade.addItem(81385);
                        }
                    });
                    dialogBuilder.setPositiveButton(R.string.soft_lock_start, (dialogInterface, i) -> onSoftLockConfirm(activity, dialogInterface, i));
                    // Every exit of the guide clears the queue, so the tasks queued after it do
                    // not run once it shows.
                    dialogBuilder.setOnCancelListener(dialogInterface -> getInstance().clearQueue());
                    Dialog dialog = dialogBuilder.create(2);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    ReportFacade.addItem(81383);
                } else {
                    getInstance().finishCurrent();
                }
            }
        });

        // These queue after the three tasks above, in call order.
        showOpenVipCoupon(activity);
        checkSvipRecommend(activity);
        loadImageList(activity);
        FreezeDialogs.checkFreezeStatus(activity);
        checkFrameTasks(activity);
    }

    /**
     * Queues the type-9 coupon share prompt.
     */
    public static void showOfferVipLogin(BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new FetchCouponListTask(activityRef));
    }

    /**
     * Queues a notice chosen by whether a pending coupon exists and whether a phone is bound,
     * shown on the top activity from ActivityStack.
     */
    public static void checkOfferVipNotice() {
        getInstance().enqueue(new CouponTask<CouponResponseInfo>() {
            @Override
            public CouponResponseInfo doInBackground() {
                return CouponApi.fetchPendingCoupon();
            }

            @Override
            public void onPostExecute(CouponResponseInfo c) {
                final BaseFragmentActivity b = ActivityStack.getInstance().getTopActivity();
                // Without a top activity it advances and returns before
                // AutoBackupPrompt.autoBackupEnabled is set.
                if (b == null) {
                    getInstance().finishCurrent();
                    return;
                }
                // Four outcomes: a pending coupon and no phone shows the bind dialog; a coupon and
                // a phone the coupon dialog; no coupon and no phone the bind dialog with other
                // wording; no coupon with a phone advances at once. Every dialog exit advances.
                if (c != null) {
                    ReportFacade.addItem(81415);
                    if (!com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
                        DialogBuilder builder = new DialogBuilder(b, b.getClass());
                        builder.setMessageRes(R.string.pay_ok_open_secure);
                        builder.setContentTextRes(R.string.bind_makes_secure);
                        builder.setPositiveButton(R.string.bind_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(b);
                                // The callback adds nothing beyond the base onConfirm; the queue
                                // advances right after launch, not when binding ends.
                                launcher.setCallback(new PhoneNumberActivity.Callback2() {
                                    @Override
                                    public void onConfirm(Activity activity, String mobile, String verify) {
                                        super.onConfirm(activity, mobile, verify);
                                    }
                                });
                                launcher.launch();
                                getInstance().finishCurrent();
                            }
                        });
                        builder.setNegativeButton(R.string.give_up_protect, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getInstance().finishCurrent();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                getInstance().finishCurrent();
                            }
                        });
                        Dialog dialog = builder.create(24);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        DialogBuilder builder = new DialogBuilder(b, b.getClass());
                        builder.setMessageRes(R.string.capacity_succ);
                        builder.setContentTextRes(R.string.repay_may_has_8_cut);
                        builder.setPositiveButton(R.string.have_a_look_coupon, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CouponLoginManager.getInstance().launchCouponFetch(b);
                                getInstance().finishCurrent();
                            }
                        });
                        builder.setNegativeButton(R.string.donot_see_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getInstance().finishCurrent();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                getInstance().finishCurrent();
                            }
                        });
                        Dialog dialog = builder.create(24);
                        // Unlike the bind dialogs, this one may be dismissed by a touch outside,
                        // which goes through the cancel listener and advances.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                    ReportFacade.addItem(81416);
                } else {
                    if (!com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
                        DialogBuilder builder = new DialogBuilder(b, b.getClass());
                        builder.setMessageRes(R.string.pay_succ_and_open_safe_protect);
                        builder.setContentTextRes(R.string.bind_makes_secure);
                        builder.setPositiveButton(R.string.bind_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(b);
                                launcher.setCallback(new PhoneNumberActivity.Callback2() {
                                    @Override
                                    public void onConfirm(Activity activity, String mobile, String verify) {
                                        super.onConfirm(activity, mobile, verify);
                                    }
                                });
                                launcher.launch();
                                getInstance().finishCurrent();
                            }
                        });
                        builder.setNegativeButton(R.string.give_up_protect, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getInstance().finishCurrent();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                getInstance().finishCurrent();
                            }
                        });
                        Dialog dialog = builder.create(24);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        getInstance().finishCurrent();
                    }
                }
                // Set on every path that found a top activity, right after any dialog is opened
                // rather than after it closes.
                AutoBackupPrompt.autoBackupEnabled = true;
            }
        });
    }

    /**
     * Queues the usage coupon claim; a claimed coupon shows a dialog to pay with it or open the
     * coupon list. Every exit, the pay click included, advances instead of clearing, so the later
     * tasks of startCouponFlow still run.
     */
    public static void showOpenVipCoupon(final BaseFragmentActivity activity) {
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(activity);
        getInstance().enqueue(new CouponTask<CouponResponseInfo>() {
            @Override
            public CouponResponseInfo doInBackground() {
                return CouponApi.claimUsageCoupon();
            }

            @Override
            public void onPostExecute(CouponResponseInfo c) {
                if (c != null) {
                    ReportFacade.addItem(81410);
                    final BaseFragmentActivity activity = activityRef.get();
                    if (activity == null) {
                        // A collected activity clears the queue instead of advancing.
                        getInstance().clearQueue();
                        return;
                    }
                    ResponseWording wordInfo = c.wordInfo;
                    CommonDialog.show(activity, wordInfo.title, wordInfo.title2, "立即开通", "我的优惠券", R.mipmap.dialog_image_type_login,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Starts payment tagged with the coupon's code.
                                    PaymentManager.getInstance().startPayWithTag(activity, "coupon_dialog", c.couponInfo.couponCode);
                                    getInstance().finishCurrent();
                                    ReportFacade.addItem(81412);
                                    BeaconReporter.reportPayAction("EnterPay_Coupon");

                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CouponLoginManager.getInstance().launchCouponFetch(activity);
                                    getInstance().finishCurrent();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    getInstance().finishCurrent();
                                }
                            });
                    ReportFacade.addItem(81411);
                } else {
                    getInstance().finishCurrent();
                }
            }
        });
    }

    /**
     * Checks the clipboard text as a coupon code; an empty clipboard queues nothing. The
     * background check sends the current login state, and the code is attached to the reply for
     * later redemption by string.
     */
    public static void checkCoupon(final BaseFragmentActivity c, final CouponCallback e) {
        // 检查有没有新的优惠券
        final WeakReference<BaseFragmentActivity> activityRef = new WeakReference<>(c);
        final String couponString = CouponApi.getClipboardText(AppContextHolder.appContext);
        if (TextUtils.isEmpty(couponString)) {
            return;
        }

        getInstance().enqueue(new CouponTask<CheckCouponNewResp>() {
            @Override
            public CheckCouponNewResp doInBackground() {
                CheckCouponNewResp resp = CouponApi.checkCoupon(couponString, AccountInfoManager.getInstance().isLoggedIn());
                if (resp != null && resp.couponInfo != null) {
                    resp.couponInfo.couponInfo.couponString = couponString;
                }
                return resp;
            }

            @Override
            public void onPostExecute(CheckCouponNewResp checkCouponNewResp) {
                if (checkCouponNewResp != null) {
                    // Set for any non-null reply, usable or not, before the activity check.
                    hasCoupon = true;
                    final BaseFragmentActivity activity = activityRef.get();
                    if (activity == null) {
                        getInstance().clearQueue();
                        return;
                    }
                    // Logged in: a usable coupon goes to handleBindStatus, which advances itself,
                    // and retcode -1001 asks for login again. Logged out: a usable coupon asks for
                    // login. The clipboard is cleared only on these paths, so an unusable code
                    // stays there and is checked again next time.
                    if (AccountInfoManager.getInstance().isLoggedIn()) {
                        if (checkCouponNewResp.retcode == 0 && checkCouponNewResp.couponInfo != null && checkCouponNewResp.couponInfo.couponInfo.status == 0) {
                            handleBindStatus(activity, checkCouponNewResp, e);
                            CouponApi.clearClipboard();
                        } else if (checkCouponNewResp.retcode == -1001) {
                            loginForCoupon(activity, couponString, e);
                            getInstance().finishCurrent();
                            CouponApi.clearClipboard();
                        } else {
                            getInstance().finishCurrent();
                        }
                    } else {
                        if (checkCouponNewResp.retcode == 0 && checkCouponNewResp.couponInfo != null && checkCouponNewResp.couponInfo.couponInfo.status == 0) {
                            loginForCoupon(activity, couponString, e);
                            getInstance().finishCurrent();
                            CouponApi.clearClipboard();
                        } else {
                            getInstance().finishCurrent();
                        }
                    }
                } else {
                    getInstance().finishCurrent();
                }
            }

            @Override
            public String getTag() {
                return "CheckCouponNewResp";
            }
        });
    }

    /**
     * Puts task right after the running one, ahead of anything already queued; an idle queue falls
     * back to enqueue, which starts it at once. Otherwise it does not start the task: the caller's
     * finishCurrent does. Example: with A current and B queued, insertNext(X) gives A, X, B; X
     * becomes tail only when A had no successor.
     */
    public synchronized void insertNext(CouponTask task) {
        if (head != null) {
            task.next = head.next;
            head.next = task;
            if (task.next == null) {
                tail = task;
            }
        } else {
            enqueue(task);
        }
    }

    /**
     * Appends at tail and, when the queue is idle, makes the task head and starts it. Returns
     * this, so calls can be chained.
     */
    public synchronized CouponManager enqueue(CouponTask task) {
        if (tail != null) {
            tail.next = task;
        }
        tail = task;

        if (head == null) {
            head = task;
            runHeadTask();
        }
        return this;
    }
}
