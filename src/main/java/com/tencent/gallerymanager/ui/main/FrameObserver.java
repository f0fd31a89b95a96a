/*
 * Ties app-wide setup and teardown to the lifecycle of one BaseFragmentActivity. On create it
 * registers with EventBus, queues install reports and checks legacy login keys. On destroy it
 * unregisters, releases or clears many shared managers and caches, and then handles two
 * pending-backup flags that can schedule a restart. On resume it requests a sync and, unless the
 * user protocol dialog still needs showing, runs coupon and promo checks. Two flags carry state
 * from onStop to the next onResume, and a tips listener is registered only when event 200 arrives.
 */
package com.tencent.gallerymanager.ui.main;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.ads.GoldManager;
import app.lanvalio.ErrorLogger;
import app.guard.KeepAlive;
import c.f.k.e.tinkerpath.TinkerPaths;
import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfoCache;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.RedDotQueue;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.UserProtocolDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.payment.business.PendingActionHolder;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.wifi.WifiManagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FrameObserver implements LifecycleObserver {
    private final BaseFragmentActivity activity;
    /**
     * Cleared by onStop when another activity is current, so the next onResume skips
     * checkAllPromos once; onResume always sets it back to true at its end.
     */
    private boolean allowPrompt = true;
    /**
     * Starts true so the first onResume after creation also posts refreshAfterResume. Trace:
     * create, then resume runs both checks; stop with another activity on top sets this true and
     * allowPrompt false; the next resume refreshes the offer but skips the promos.
     */
    private boolean wasStopped = true;

    public FrameObserver(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the VIP coupon only for a tip with imageId 32 and sortOrder 1018, while the activity
     * is alive and the protocol dialog is not pending. The other callbacks do nothing.
     */
    private final TipsDisplayListener tipObserver = new TipsDisplayListener() {
        @Override
        public void showWithMode(TipInfo tipInfo, ShowMode mode) {
            if (tipInfo != null && tipInfo.imageId == 32L &&
                    activity.isActivityAlive() &&
                    tipInfo.sortOrder == 1018 &&
                    !UserProtocolDialog.needShow()) {
                CouponManager.showOpenVipCoupon(activity);
            }
        }

        @Override
        public String getTag() {
            return "FrameObserver";
        }

        @Override
        public long getDelay() {
            return 32L;
        }

        @Override
        public void showTip(int mode, TipInfo tipInfo) {
        }

        @Override
        public void hideTip(TipInfo backupTipInfo) {
        }
    };

    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // The guard stops a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both report items are queued only on a new install where the upgrade flag is not set.
        if (!VersionStateHelper.isUpgradeFlagSet() && VersionStateHelper.isNewInstall()) {
            ReportFacade.addItem(84060);
            ReportFacade.addItem(84056);
        }
        AccountInfoManager.getInstance().checkLegacyLoginKeys(AppManager.getInstance().application);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Glide.get(AppManager.getInstance().application).clearMemory();
        PendingActionHolder.getInstance().clearRunnable();
        VersionStateHelper.reset();
        AppManager.getInstance().release();
        StoryManager.getInstance().release();
        CoordinatorManager.getInstance().release();
        GoldManager.getInstance().destroy();
        AppInfoCache.getInstance().clearCache();
        CouponManager.getInstance().clearQueue();
        PrefStore.getInstance().putBoolean("F_P_S_R_D", false);

        // These two managers are released or reset only if they report being initialized.
        if (WifiManagerHelper.isInitialized()) {
            WifiManagerHelper.getInstance().release();
        }
        if (MusicDataManager.isInitializedFlag()) {
            MusicDataManager.getInstance().reset();
        }
        RedDotQueue.getInstance().clearAll();
        // Runs after every release above, so a scheduled restart comes after the caches are
        // cleared.
        handlePendingWifiBackup();
        TransmitTipsManager.getInstance().unregisterCallback(tipObserver);
    }

    /**
     * Each flag is handled the same way: code 109 is logged, and the flag is cleared only when
     * KeepAlive is not transmitting. While a transfer runs the flag stays set, so a later destroy
     * tries again. Pending errors are flushed either way.
     */
    private void handlePendingWifiBackup() {
        if (PrefStore.getInstance().getBoolean("K_P_W_B", false)) {
            ErrorLogger.logCode(109);
            if (!KeepAlive.isTransmitting()) {
                PrefStore.getInstance().putBoolean("K_P_W_B", false);
                ErrorLogger.logCode(111);
                KeepAlive.scheduleRestart();
            }
            BeaconReporter.flushPendingErrors();
        }
        if (PrefStore.getInstance().getBoolean("C_P_A_K_P_W_B", false)) {
            ErrorLogger.logCode(109);
            if (!KeepAlive.isTransmitting()) {
                PrefStore.getInstance().putBoolean("C_P_A_K_P_W_B", false);
                ErrorLogger.logCode(111);
                // Only the second flag clears the TinkerPaths cache before the restart.
                TinkerPaths.clearTinkerCache();
                KeepAlive.scheduleRestart();
            }
            BeaconReporter.flushPendingErrors();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Only event 200 registers the tips listener, and any other id is ignored.
        if (message.getEventId() == 200) {
            TransmitTipsManager.getInstance().registerCallback(tipObserver);
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume() {
        ImageManager.getInstance().requestSync();

        // Event 403 is posted only when no account is logged in and the stored "T_U_L_T" flag is
        // still false.
        if (!AccountInfoManager.getInstance().isLoggedIn() &&
                !PrefStore.getInstance().getBoolean("T_U_L_T", false)) {
            EventBus.getDefault().post(new EventMessage(403));
        }

        // Every coupon prompt waits until the user protocol dialog no longer needs showing; the
        // flag updates below still run in every case.
        if (!UserProtocolDialog.needShow()) {
            CouponManager.showPushTipsSecond(activity);
            CouponManager.showPushTipsFirst(activity);
            CouponManager.checkSpaceUpdate(activity);

            if (wasStopped) {
                // Posting to the content view defers the offer check until after onResume returns.
                activity.findViewById(android.R.id.content).post(this::refreshAfterResume);
            }

            if (allowPrompt) {
                CouponManager.checkAllPromos(activity);
            }
        }
        allowPrompt = true;
        wasStopped = false;
    }

    private void refreshAfterResume() {
        CouponManager.checkOfferVip(activity);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void onStop() {
        wasStopped = true;
        if (allowPrompt && activity != ActivityStack.getInstance().getCurrentActivity()) {
            allowPrompt = false;
        }
    }
}
