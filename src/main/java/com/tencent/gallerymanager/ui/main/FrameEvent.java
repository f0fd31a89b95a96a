/*
 * Reacts on the main thread to app-wide EventBus events for one BaseFragmentActivity: update
 * prompts, ad windows, purchase and privilege-claim results, login expiry, WeChat import results
 * and add-to-album tips. It registers with EventBus when its lifecycle reaches ON_CREATE and
 * unregisters at ON_DESTROY, so events are handled only in between. EventBus picks the onEvent
 * overload from the posted event's class, and each overload then branches on a code or id carried
 * by the event. Several dialog branches first check activity.isActivityAlive(), and many record
 * report items through ReportFacade.
 */
package com.tencent.gallerymanager.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.autobackup.AutoBackupPrompt;
import com.tencent.gallerymanager.autobackup.AutoBackupSettingActivity;
import com.tencent.gallerymanager.business.update.SoftUpdateManager;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaImageGroup;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.CodeHolder;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.IdEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.NumberEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.pluginpriority.PluginPriority;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationHelper;
import com.tencent.gallerymanager.cloudlog.CloudOperationLogger;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.SuccessDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.addtoalbum.AddToAlbumDialogHelper;
import com.tencent.gallerymanager.ui.main.classification.IdPhotoLockHelper;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudoperation.CloudOperationActivity;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EventBus 处理
 */

public class FrameEvent implements LifecycleObserver {
    /**
     * The host screen used for every prompt, dialog and manager call; it is final and held for
     * this object's whole lifetime.
     */
    private final BaseFragmentActivity activity;
    /**
     * Only ever set to true here and never reset, so the forced-login prompt appears at most once
     * per FrameEvent however many expired-token events arrive.
     */
    private boolean loginExpiredHandled = false; // token过期处理是否已经被触发

    public FrameEvent(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // ON_CREATE from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Unregistering here keeps handlers from running against the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent evn) {
        String msg = "onEvent:" + evn;
        // Only id 1 is handled: it shows the cached alert-window ad and triggers ad notifications,
        // the same pair that ImageListEvent ids 0 and 1 run.
        if (evn != null && evn.getEventId() == 1) {
            AdCacheManager.getInstance().showAlertWindowAd(activity);
            DesktopNotificationHelper.triggerAdNotifications(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage evn) {
        String msg = "onEvent:" + evn;
        // Code 200 releases baby-album resources and checks coupons, 201 clears all baby-album
        // data, and 504 shows a warning whose text embeds the event's message; other codes are
        // ignored.
        if (evn.getCode() == 200) {
            BabyAlbumManager.getInstance().releaseResources();
            CouponManager.checkCoupons(activity);
        } else if (evn.getCode() == 504) {
            // The 504 dialog is built only while the activity is alive and cannot be closed by
            // back or an outside touch, so the user must choose between the deal-now and ignore
            // buttons.
            if (activity.isActivityAlive()) {
                String content = String.format(GalleryActionUtils.getStringRes(R.string.new_tips_exception_long_text), evn.getMessage());
                final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, FrameActivity.class);
                builder.setTitle(activity.getString(R.string.str_warmtip_title));
                builder.setMessage(content);
                builder.setNegativeButton(R.string.deal_now, (dialog, which) -> dealNow(dialog, which));
                builder.setPositiveButton(R.string.ignore, (dialog, which) -> ignoreError(dialog, which));
                Dialog d = builder.createDialog(2);
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
                // Releasing the back key records the same report item as the ignore button;
                // returning false leaves the key unconsumed, yet the non-cancelable dialog stays
                // open.
                d.setOnKeyListener((dialog, keyCode, event) -> {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        ReportFacade.addItem(81183);
                    }
                    return false;
                });
                d.show();
                ReportFacade.addItem(81181);
            }
        } else if (evn.getCode() == 201) {
            BabyAlbumManager.getInstance().clearAllData();
        }
    }

    /**
     * 微信图片同步完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxMediaImageGroup evn) {
        String msg = "onEvent:" + evn;
        // After a WeChat sync the images from getImageList(0, true) are counted: a non-empty list
        // records one report item plus, the first time only, a second one, while an empty list
        // records a third.
        if (evn != null) {
            int count = WeChatMediaSyncManager.getInstance().getImageList(0, true).size();
            if (count > 0) {
                ReportFacade.addItem(82528);

                // 导入微信完成
                if (!PrefStore.getInstance().getBoolean("I_H_S_F_W_M", false)) {
                    ReportFacade.addItem(82530); // 首次搜索微信导入
                    PrefStore.getInstance().putBoolean("I_H_S_F_W_M", true);
                }
            } else {
                ReportFacade.addItem(82529);
            }
        }
    }

    /**
     * 发现新版本
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NumberEvent evn) {
        String msg = "onEvent:" + evn;
        // Number 0 prompts a forced update unconditionally; number 2 prompts an optional update
        // only when hasNewVersion() is true and then calls saveLastVersion(); other numbers do
        // nothing.
        if (evn.number == 0) {
            SoftUpdateManager.getInstance().promptForcedUpdate(activity);
        } else if (evn.number == 2) {
            SoftUpdateManager softUpdateManager = SoftUpdateManager.getInstance();
            if (softUpdateManager.hasNewVersion()) {
                softUpdateManager.promptOptionalUpdate(activity);
                softUpdateManager.saveLastVersion();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent evn) {
        String msg = "onEvent:" + evn;
        // Returns early once the activity is no longer alive, so the ad window and loading-dialog
        // dismissal are skipped for a dead screen.
        if (evn == null || !activity.isActivityAlive()) {
            return;
        }
        switch (evn.getEventId()) {
            case 0:
            case 1: {
                AdCacheManager.getInstance().showAlertWindowAd(activity);
                DesktopNotificationHelper.triggerAdNotifications(activity);
                activity.dismissLoadingDialog();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent evn) {
        String msg = "onEvent:" + evn;
        if (evn == null) {
            return;
        }
        // Only eventId 1 acts, scheduling the story notice check and showing the ID-photo tip on
        // the host activity.
        if (evn.eventId == 1) {
            StoryManager.getInstance().scheduleNoticeCheck();
            IdPhotoLockHelper.showIdPhotoTip(activity);
        }
    }

    /**
     * {@link TitledCodeEvent} EventBus监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent evn) {
        String msg = "onEvent:" + evn;
        switch (evn.code) {
            case 4: {// 购买成功
                // After a purchase it clears AutoBackupPrompt.autoBackupEnabled, shows a green
                // tip, starts cloud and transfer syncs and drops type-2 transfer tips; the event
                // title then picks the report item, only "main_auto_pop_tip" also opens the
                // auto-backup settings, and any other title records nothing.
                AutoBackupPrompt.autoBackupEnabled = false;
                ToastUtils.showBottomTip(activity.getString(R.string.buy_success), ToastUtils.TipType.TYPE_GREEN);
                CloudImageManager.getInstance().syncCloudData();
                TransmitServiceManager.getInstance().sync();
                TransmitTipsManager.getInstance().removeTasksByType(2);
                // equals is called on the literal, so a null title simply matches no branch.
                if ("main_auto_pop_tip".equals(evn.title)) {
                    ReportFacade.addItem(83894);
                    AutoBackupSettingActivity.startFromSettings(activity);
                } else if ("me_auto_expired".equals(evn.title)) {
                    ReportFacade.addItem(83903);
                } else if ("freeze_main".equals(evn.title)) {
                    ReportFacade.addItem(83815);
                } else if ("freeze_cloud".equals(evn.title)) {
                    ReportFacade.addItem(83822);
                } else if ("freeze_privacy".equals(evn.title)) {
                    ReportFacade.addItem(83827);
                }
                break;
            }
            case 5: {// 续费成功
                ToastUtils.showBottomTip(activity.getString(R.string.buy_continue_success), ToastUtils.TipType.TYPE_GREEN);
                break;
            }
        }
    }

    /**
     * {@link CodeHolder} EventBus监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeHolder evn) {
        String msg = "onEvent:" + evn;
        // Codes 1 and 5 lead to the claim prompt or dialog, 2 and 3 close the loading dialog that
        // onClaimClicked opens, and 4 shows the already-claimed dialog; other codes are ignored.
        switch (evn.code) {
            // When the activity is not alive there is no break, so control falls through to case 5,
            // which then shows nothing.
            case 1: {// 登录后领取
                // When alive, a login prompt is shown and the method returns so the case 5 dialog
                // is not also shown; a successful login queries the plugin privilege info.
                if (activity.isActivityAlive()) {
                    LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                    prompt.setTitle("登录后可领取手管专属特权哦");
                    prompt.show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean result) {
                            if (result) {
                                PluginPriority.queryPluginPriorityInfo();
                            }
                        }
                    });
                    return;
                }
            }
            // Shown only while the activity is alive, including when reached from case 1.
            case 5: { // 可领取弹窗提示
                if (!activity.isActivityAlive()) {
                    break;
                }
                // The claim dialog gets a single button wired to onClaimClicked, and unlike the
                // 504 dialog it can be dismissed by touching outside.
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setNegativeButton("立即领取", (dialog, which) -> onClaimClicked(dialog, which));
                Dialog d = builder.createDialog(23);
                d.setCanceledOnTouchOutside(true);
                d.show();
                ReportFacade.addItem(81250);
            }
            break;
            case 2: { // 领取成功
                // The loading dialog is dismissed even when the activity is no longer alive; only
                // the success dialog depends on that check.
                activity.dismissLoadingDialog();
                if (activity.isActivityAlive()) {
                    SuccessDialog.show(activity);
                }
                break;
            }
            case 3: { // 领取失败
                activity.dismissLoadingDialog();
                // The failure tip is shown whatever the activity state.
                ToastUtils.showTopTip("领取失败,请检查网络后,重新打开应用", ToastUtils.TipType.TYPE_ORANGE);
                break;
            }
            case 4: { // 已领取弹窗提示
                if (activity.isActivityAlive()) {
                    SuccessDialog.showHasGot(activity);
                }
                break;
            }
        }
    }

    /**
     * {@link ImageEvent} EventBus监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent evn) {
        String msg = "onEvent:" + evn;
        // Every expired-token event stores a true flag under a key built from the current login
        // account, even after the prompt below has already been handled.
        if (evn.isTokenExpired()) {
            AppConfig.putBoolean(activity, "T_A_E_" + AccountInfoManager.getInstance().getLoginAccount(), true);
        }
        // 登录态失效，主动登陆
        if (evn.isTokenExpired() && !loginExpiredHandled) {
            // The flag is set before the prompt is shown, so expired events arriving while it is
            // open do not stack further prompts.
            loginExpiredHandled = true;
            LoginPrompt prompt = LoginPrompt.fromActivity(activity);
            // The prompt cannot be cancelled, and its login callback is empty, so the login result
            // changes nothing here.
            prompt.setCancelable(false);
            prompt.setTitle(Html.fromHtml(activity.getString(R.string.dialog_login_msg_login_expire)));
            prompt.showWithoutPrompt(new LoginCallback() {
                @Override
                public void onLoginResult(boolean result) {

                }
            });

            // Once the prompt is up, the cloud image, privacy sync, recycle, transfer-station and
            // share managers are released, and the method returns without reaching the eventId
            // switch.
            CloudImageManager.release();
            PrivacySyncManager.release();

            RecycleDataManager.release();
            TransferStationManager.destroy();
            ShareManager.release();
            return;
        }

        switch (evn.eventId) {
            case 25:
                // The upload-failure tip is shown unless retCode is 0 or 1017; for example retCode
                // 5 shows the orange tip, while 1017 shows nothing.
                if (evn.retCode != 0 && 1017 != evn.retCode) {
                    ToastUtils.showBottomTipByRes(R.string.add_photo_to_cloud_upload_failed, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 4: { //相册
                // For any flag except 9000002 the album tip is scheduled 1000 ms later on the
                // activity's handler, and skipped when that handler is null; openAlbumFromEvent
                // uses the same flag as the album id.
                if (evn.flag != 9000002) {
                    if (activity.getHandler() != null) {
                        activity.getHandler().postDelayed(() -> openAlbumFromEvent(evn), 1000);
                    }
                }
                String mAlbum = "mAlbumId=" + evn.flag;
                break;
            }
        }
    }

    private void dealNow(DialogInterface dialog, int which) {
        // Deal-now button of the 504 dialog: opens the cloud operation screen with true and
        // records a report item.
        CloudOperationActivity.start(activity, true);
        ReportFacade.addItem(81182);
    }

    private void ignoreError(DialogInterface dialog, int which) {
        // Ignore button of the 504 dialog: sends the pending cloud-operation events for the
        // logged-in account instead of opening that screen.
        CloudOperationLogger.getInstance().sendPendingEvents(activity, AccountInfoManager.getInstance().getLoginAccount());
        ReportFacade.addItem(81183);
    }

    /**
     * 点击立即领取
     */
    private void onClaimClicked(DialogInterface dialog, int which) {
        // Schedules the privilege check and shows a cancelable please-wait loading dialog;
        // CodeHolder codes 2 and 3 are the branches here that dismiss it.
        PluginPriority.scheduleCheckPriority();
        activity.showCancelableLoading(activity.getString(R.string.please_wait), true);
        ReportFacade.addItem(81251);
    }

    private void openAlbumFromEvent(ImageEvent evn) {
        final String loginAccount = AccountInfoManager.getInstance().getLoginAccount();
        // Looks up the album by evn.flag, with 0L as the second argument, in the logged-in
        // account's database; when nothing matches, no tip is shown.
        final CloudAlbum album = CloudAlbumDatabase.getInstance(activity, loginAccount).findAlbum(evn.flag, 0L);
        if (album != null) {
            String mAlbum = "id=" + album.getAlbumId() + " name=" + album.getAlbumName();
            // The tip is shown on AddToAlbumDialogHelper's current activity, which shadows the field
            // below. Nothing happens if that activity is gone or finishing.
            WeakReference<Activity> currentActivity = AddToAlbumDialogHelper.currentActivity;
            if (currentActivity != null) {
                final Activity activity = currentActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    // The tip's first callback records a report item; its click callback opens the
                    // album found above in detail view, but only when the event's data is a
                    // CloudAlbum.
                    AddToAlbumDialogHelper.showAddToAlbumTip(activity, true,
                            () -> ReportFacade.addItem(84759),
                            v -> {
                                if (evn.data instanceof CloudAlbum) {
                                    AlbumDetailActivity.start(activity, album);
                                    ReportFacade.addItem(84760);
                                }
                            }).start();
                    ReportFacade.addItem(84756);
                }
            }
        }
    }
}
