/*
 * Launch screen that records startup timings and reports, then sends a start that still needs the
 * welcome flow to the user guide. Any other start goes through setup and routing. That path syncs
 * login history, schedules folder sync and starts background loading on a pool thread. It then
 * either enters home directly or shows a splash ad, when a stored switch and the cloud priority
 * allow it. From there the ad SDK's callbacks drive navigation: shouldEnterMain decides whether
 * dismissal may still enter home, and adJumpPending lets onResume enter home after the user
 * returns from a clicked ad. Moving on goes through enterHome or openFirstScreen, EventBus
 * SplashEvent messages can also end the screen, and SplashAdHelper is paused, resumed and released
 * with the activity lifecycle.
 */
package com.tencent.gallerymanager.ui.main.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.e.comm.util.AdError;
import com.tencent.ep.splashAD.adpublic.FestvalOBJ;
import com.tencent.ep.splashAD.adpublic.SplashADListener;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.newmachine.ProfileReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.badge.DesktopBadgeManager;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.JumpRouter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.community.CommunityManager;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.service.ConfigUpdateManager;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.moment.f0.TemplateSquareManager;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.GuideStateHelper;
import com.tencent.gallerymanager.ui.main.splash.ad.SplashEvent;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashAdListener;
import com.tencent.gallerymanager.util.DiagnosticReporter;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimeUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;

import common.ui.notch.NotchManager;
import common.ui.notch.model.NotchInfo;
import common.ui.notch.model.NotchInfoCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 入口闪屏页
 */
public class SplashActivity extends BaseFragmentActivity implements PermissionRequester.PermissionCallback {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private PermissionRequester permissionHelper;

    private TextView skipText;
    private ViewGroup splashContainer;
    /**
     * Cleared once another path has entered home or an ad click owns navigation, so a later
     * onADDismissed does not enter home a second time.
     */
    private boolean shouldEnterMain = true;
    /**
     * Set when a style-0 ad is clicked; onResume then enters home once the user comes back, and
     * clears it.
     */
    private boolean adJumpPending = false;
    /**
     * Ad style reported by onADPrepare; it stays -1 until then, so the style-0 checks in
     * onADPresent and onResume cannot match before preparation.
     */
    private int adStyleId = -1;
    /**
     * How the launch intent was opened (0 main, 1 view, 2 other), handed to the ad SDK through
     * getOpenType.
     */
    private int openType = 0;
    /**
     * Whole seconds left on the ad countdown, rounded up in onADTick; it is 0 until the first
     * tick.
     */
    private int skipSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 两帧之后再次打点
        Choreographer.getInstance().postFrameCallback(frame -> {
            Choreographer.getInstance().postFrameCallback(framixe -> {
                BeaconReporter.markStart("");
            });
        });
        // These marks are taken before super.onCreate, so the measurement spans base-class setup
        // and page inflation.
        BeaconReporter.markStart("");
        BeaconReporter.recordTiming(0);
        super.onCreate(savedInstanceState);
        initSplashPage();
        // EventBus rejects registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BeaconReporter.markStart("");
    }

    private void handleIntentAction(Intent intent) {
        if (intent == null) return;

        String intentType = intent.getType();
        if (TextUtils.isEmpty(intentType)) {

        }

        // With no action, openType keeps its current value, which is 0 on a fresh activity.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(Intent.ACTION_MAIN)) {
            openType  = 0;
        } else if (action.equals(Intent.ACTION_VIEW)) {
            openType = 1;
        } else {
            openType =2;
        }
    }

    @Override
    protected void onBackgroundLaunch() {
        super.onBackgroundLaunch();
        // A background launch is reported by login state, and the current date is stored as
        // digits.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            ReportFacade.addItem(83714);
        } else {
            ReportFacade.addItem(83715);
        }

        String date = new TimelineDateUtil().formatDateDigits(System.currentTimeMillis());
        PrefStore.getInstance().putStringValue("", date);
    }

    private void initSplashPage() {
        setContentView(R.layout.activity_operate_splash);
        DiagnosticReporter.getInstance().setEventTag("SplashActivity.onCreateInit");
        NotchManager.getInstance().applyNotchMode(this);
        ReportFacade.addItem(80079);
        ReportFacade.addItem(82694);

        // Records this entry time in prefs before any routing happens.
        PrefStore.getInstance().putLongValue("album_active_enter_last_time", System.currentTimeMillis());

        Intent intent = getIntent();
        handleIntentAction(intent);

        // 桌面角标上报
        boolean showRedDot = PrefStore.getInstance().getBoolean("desktop_really_badge_show_red_dot", false);

        // Badge reports apply only to launcher (ACTION_MAIN) starts and depend on the stored
        // state: 1 with the red dot showing, or 0.
        if (intent != null && TextUtils.equals(Intent.ACTION_MAIN, intent.getAction())) {
            int lastState = PrefStore.getInstance().getInt("", -1);
            if (lastState == 1 && showRedDot) {
                ReportFacade.addItem(84595);
            } else if (lastState == 0) {
                ReportFacade.addItem(84598);
            }
        }

        if (showRedDot) {
            DesktopBadgeManager.getInstance().updateBadge(false);
        }

        // The interval report reads and writes prefs, so it runs on a pool thread instead of
        // blocking startup.
        ThreadPoolManager.getInstance().submitCommon(reportEnterTimeTask, "reportActiveEnterTimeInterval");

        // When no welcome is pending, reports are committed and setup plus routing starts at once.
        // Otherwise openFirstScreen opens the guide directly.
        if (!VersionStateHelper.shouldShowWelcome()) {
            ReportFacade.commit();
            initAfterPermission();
        } else {
            openFirstScreen();
        }
    }

    /**
     * Reports the gap since the previous entry as "day;hour". The new time is saved before the
     * check, so it is updated even when nothing is reported.
     */
    private Runnable reportEnterTimeTask = new Runnable() {
        @Override
        public void run() {
            long lastEnterTime = PrefStore.getInstance().getLong("", 0L);
            long nowTime = System.currentTimeMillis();
            String logMessage = "lastEnterTime = " + lastEnterTime + ";nowTime = " + nowTime;
            PrefStore.getInstance().putLongValue("", nowTime);

            long time = nowTime - lastEnterTime;
            // Reports only when a previous time exists, the clock did not go backwards, and
            // isSameDay returns false.
            if (time >= 0 && lastEnterTime != 0 && !TimeUtils.isSameDay(lastEnterTime,
                    "yyyy-MM-dd")) {
                // Days are floored with a minimum of 1, while hours are the total. A 5-hour gap
                // across midnight gives "1;5", and a 30-hour gap (108,000,000 ms) gives "1;30".
                long day = time / 86400000L;
                if (day == 0) {
                    day = 1;
                }
                long hour = time / 3600000L;
                String dayHour = day + ";" + hour;
                ReportFacade.addParamValues(84456, dayHour);
            }
        }
    };

    private void openFirstScreen() {
        // The welcome check is repeated here because enterHome, onNewIntent and onActivityResult
        // call this method directly.
        if (VersionStateHelper.shouldShowWelcome()) {
            //跳转到引导页
            DiagnosticReporter.getInstance().addLog("goto UserGuideActivity");
            ReportFacade.addItem(84011);
            Intent intent = new Intent(this, UserGuideActivity.class);

            // Copies the launch intent's jump data so the request it carries reaches the guide
            // page; finish then removes the splash from the back stack.
            JumpRouter.copyJumpData(getIntent(), intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            JumpRouter.jumpFromLink(this);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * Login history sync, folder sync scheduling and background loading all start before routing,
     * so they run whether home or an ad comes next.
     */
    private void initAfterPermission() {
        VipExpiryNotifier.syncLoginHistory();
        setSplashTimeout();
        initBackgroundTasks();
        routeAfterSplash();
    }

    private void setSplashTimeout() {
        // New installs delay the folder sync by 4000 ms; other starts request it immediately.
        if (VersionStateHelper.isNewInstall()) {
            FolderManager.getInstance().requestSyncDelayed(4000L);
        } else {
            FolderManager.getInstance().requestSync();
        }
    }

    private void initBackgroundTasks() {
        // These loads share a pool thread tagged "splash_init_bg" and run alongside the splash
        // rather than before it.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                ImageManager.getInstance().startLoad();
                ProfileReporter.reportNewMachine();
                startBackgroundService();
                TemplateSquareManager.getInstance().loadData();
                CommunityManager.getInstance().syncAllCommunityData();
            }
        }, "splash_init_bg");
    }

    private boolean shouldSkipRouting() {
        return false;
    }

    private void routeAfterSplash() {
        if (!shouldSkipRouting()) {
            checkCloudConfigAndRoute();
        }
    }

    private void checkCloudConfigAndRoute() {
        // Home is entered at once when the stored ad switch is off or the cloud priority is 0;
        // only otherwise is an ad attempted.
        if (!PrefStore.getInstance().getBoolean("", true)) {
            enterHome();
        } else if (CloudConfigReader.getSplashTangramPriority() == 0) {
            enterHome();
        } else {
            showSplashAd();
        }
    }

    private void startBackgroundService() {
        ConfigUpdateManager.refreshAllConfig();
    }

    private void showSplashAd() {
        SplashAdHelper.initAd(AppManager.getInstance().application);
        // On incompatible devices the helper stays uninitialized, so the ad is skipped and home
        // entered; shouldEnterMain is cleared so no ad callback repeats that.
        if (!SplashAdHelper.isInitialized()) {
            shouldEnterMain = false;
            enterHome();
            return;
        }

        addSplashAdView();
        skipText = (TextView) findViewById(R.id.tv_skip);
        // The skip view stays invisible until onADPresent, and its first text uses skipSeconds,
        // which is 0 before any tick.
        skipText.setVisibility(View.INVISIBLE);
        skipText.setText(Html.fromHtml(String.format(getString(R.string.splash_skip_info_second), skipSeconds)));

        View bottomView = LayoutInflater.from(this).inflate(R.layout.vs_ly_splash_bottom, null);
        SplashAdHelper.fetchAndShowAd(SplashActivity.this, splashContainer, skipText, bottomView, null, new SplashADListener() {
            @Override
            public int getOpenType() {
                return openType;
            }

            @Override
            public void onADPrepare(int adstyleID) {
                adStyleId = adstyleID;
                String logMessage = "onADPrepare adstyleID : " + adstyleID;
                // For non-zero styles, the skip view's click enters home. The listener is set on
                // the UI thread and only while the activity is alive.
                if (adstyleID != 0
                        && skipText != null) {
                    runOnUiThread(() -> {
                        if (isActivityAlive()) {
                            skipText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    shouldEnterMain = false;
                                    enterHome();
                                }
                            });
                        }
                    });
                }
                // A style-0 ad is dropped when the splash request gate or the cloud old-user
                // switch says no: the container is hidden, the ad released and home entered.
                if (adstyleID == 0
                        && (!SplashAdListener.shouldRequestSplash()
                        || !CloudConfigReader.isSplashTangramOldUserShow())) {
                    splashContainer.setVisibility(View.INVISIBLE);
                    SplashAdHelper.releaseAd();
                    shouldEnterMain = false;
                    enterHome();
                }
            }

            @Override
            public void onADFetch() {

            }

            @Override
            public void onADPresent() {
                // The skip view appears only once an ad is on screen; style-0 presentations are
                // also recorded.
                skipText.setVisibility(View.VISIBLE);
                if (adStyleId == 0) {
                    SplashAdListener.recordSplashShown();
                }
            }

            @Override
            public void onADDismissed() {
                // Preloads the next ad before navigating. Home is entered only if no skip, click
                // or earlier route has cleared shouldEnterMain.
                SplashAdHelper.preloadAd();
                if (isActivityAlive()) {
                    runOnUiThread(() -> {
                        if (shouldEnterMain) {
                            enterHome();
                        }
                    });
                }
            }

            @Override
            public void onNoAD(AdError error) {
                String logMessage = "adError : " + error.getErrorMsg();
                // A failed fetch still preloads for next time and goes to home without consulting
                // shouldEnterMain.
                SplashAdHelper.preloadAd();
                if (isActivityAlive()) {
                    runOnUiThread(SplashActivity.this::enterHome);
                }
            }

            @Override
            public void onFestvalADLoaded(FestvalOBJ festvalOBJ) {
                String logMessage = "onFestvalADLoaded  " + festvalOBJ.toString();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                String logMessage = "" + millisUntilFinished;
                // Rounds the remaining time up to whole seconds. 2300 ms gives 2.3, floored to 2,
                // and since 2 < 2.3 the display shows 3; exactly 3000 ms shows 3.
                int seconds = (int) (millisUntilFinished / 1000f);
                if (seconds < (millisUntilFinished / 1000f)) {
                    skipSeconds = seconds + 1;
                } else {
                    skipSeconds = seconds;
                }
                if (isActivityAlive()) {
                    runOnUiThread(SplashActivity.this::updateSkipText);
                }
            }

            @Override
            public void onADClicked() {
                if (isActivityAlive()) {
                    runOnUiThread(() -> {
                        // A style-0 click defers navigation to onResume through adJumpPending.
                        // Other styles clear both flags, so neither dismissal nor resume enters
                        // home afterwards.
                        if (adStyleId == 0) {
                            adJumpPending = true;
                            shouldEnterMain = false;
                        } else {
                            shouldEnterMain = false;
                            adJumpPending = false;
                        }
                    });
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADSkip() {
                if (isActivityAlive()) {
                    runOnUiThread(() -> {
                        // A skip reported by the SDK goes home and clears shouldEnterMain, so the
                        // following dismissal does not route again.
                        shouldEnterMain = false;
                        enterHome();
                    });
                }
            }

            @Override
            public void onMinprogramADJump(String path) {
                String logMessage = "onMinprogramADJump  path : " + path;
                if (isActivityAlive()) {
                    // Opens the mini-program path on the UI thread without moving the splash
                    // itself.
                    runOnUiThread(() -> ShareHelper.launchMiniProgram(path,"",0));
                }
            }

            @Override
            public void onFestvalADJump(String url) {
                String logMessage = "onFestvalADJump  url : " + url;
                if (isActivityAlive()) {
                    runOnUiThread(() -> JumpRouter.openUrlOrFrame(SplashActivity.this, url));
                }
            }

            @Override
            public void onInnerADJump(int viewID) {
                String logMessage = "onInnerADJump  viewID : " + viewID;
            }
        });
    }

    private void addSplashAdView() {
        // The container is looked up once. With a notch, the skip view's top margin grows by the
        // bottom edge of the first notch rect, so a rect ending at 80 adds 80.
        if (null == splashContainer) {
            splashContainer = (ViewGroup) findViewById(R.id.splash_container);
            NotchManager.getInstance().getNotchInfo(SplashActivity.this, new NotchInfoCallback() {
                @Override
                public void onResult(NotchInfo result) {
                    if (null != result
                            && result.hasNotch
                            && null != result.notchRects
                            && result.notchRects.size() > 0) {
                        RelativeLayout.LayoutParams lp =
                                (RelativeLayout.LayoutParams) findViewById(R.id.tv_skip).getLayoutParams();
                        lp.topMargin += result.notchRects.get(0).bottom;
                    }
                }
            });
        }
    }

    private void updateSkipText() {
        // A positive count shows the formatted countdown; at 0 the plain skip label is shown
        // instead.
        if (skipSeconds > 0) {
            skipText.setText(
                    Html.fromHtml(String.format(getString(R.string.splash_skip_info_second) + " ",
                            skipSeconds)));
        } else {
            skipText.setText(getString(R.string.splash_skip_info));
        }
    }

    private void enterHome() {
        // Guide state is initialized before every hand-off through this method.
        GuideStateHelper.initGuideState();
        openFirstScreen();
    }

    private void showStoragePermissionDialog() {
        // Skipped while finishing, so no dialog attaches to a closing activity.
        if (isFinishing()) {
            return;
        }
        ReportFacade.addItem(82375);

        // With the flag enabled, a rationale is shown whose text depends on hasPermission(this,
        // 1). Otherwise a settings dialog appears whose positive button exits the app.
        if (PermissionManager.isFlagEnabled("android.permission.READ_EXTERNAL_STORAGE")) {
            if (PermissionManager.hasPermission(this, 1)) {
                permissionHelper.showRationaleDialog(GalleryActionUtils.fromHtmlRes(R.string.setting_storage_permission_explanation));
            } else {
                permissionHelper.showRationaleDialog(GalleryActionUtils.fromHtmlRes(R.string.request_storage_and_phone_permission_message));
            }
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = PermissionDialogs.createGotoSettingsDialog(this, GalleryActionUtils.getStringRes(R.string.storage_permission_not_granted), GalleryActionUtils.fromHtmlRes(R.string.setting_storage_permission_explanation), 2);
        dialogBuilder.setPositiveButton(GalleryActionUtils.getStringRes(R.string.exit_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFacade.addItem(82378);
                SplashActivity.this.finish();
            }
        });
        PermissionDialogs.showDialog(dialogBuilder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results matching the helper's request code are forwarded to it.
        if (permissionHelper != null && requestCode == permissionHelper.getRequestCode()) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 16061 re-runs the next-screen decision.
        if (requestCode == 16061) {
            openFirstScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending report items are committed every time the splash stops.
        ReportFacade.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad, detaches the permission helper and unregisters from EventBus, matching
        // the registration in onCreate.
        SplashAdHelper.releaseAd();
        if (permissionHelper != null) {
            permissionHelper.detach();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad SDK follows the activity's pause and resume.
        SplashAdHelper.pauseAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SplashAdHelper.resumeAd();
        // Returning from a clicked style-0 ad enters home once. The flag is cleared afterwards so
        // a later resume does not route again.
        if (adStyleId == 0 && adJumpPending) {
            enterHome();
            adJumpPending = false;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @androidx.annotation.NonNull List<String> perms) {
        ReportFacade.addItem(82377);
        // A grant continues with the same setup and routing that a returning launch gets.
        initAfterPermission();
        SharkNetworkManager.getInstance().shutdown();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @androidx.annotation.NonNull List<String> denyPerms) {
        if (requestCode == permissionHelper.getRequestCode()) {
            // A denial still proceeds when hasPermission(this, 2) is true; otherwise the storage
            // dialog is shown.
            if (!PermissionManager.hasPermission(this, 2)) {
                ReportFacade.addItem(82376);
                showStoragePermissionDialog();
            } else {
                ReportFacade.addItem(82377);
                initAfterPermission();
                SharkNetworkManager.getInstance().shutdown();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // The new intent replaces the stored one so openFirstScreen and the jump-data copy see
            // it.
            setIntent(intent);
            openFirstScreen();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SplashEvent event) {
        // Type 10 routes to home, and any other type finishes without routing. Both clear the
        // flags so later ad callbacks do not navigate.
        if (event.type == 10) {
            shouldEnterMain = false;
            adJumpPending = false;
            enterHome();
        } else {
            adJumpPending = false;
            shouldEnterMain = false;
            finish();
        }
    }

}
