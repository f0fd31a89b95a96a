/*
 * A settings screen that keeps a set of on/off preferences in PrefStore and shows each one as the
 * selected state of an ImageView. onCreate finds the views, loads the stored states once and
 * subscribes to EventBus. onResume rebuilds the states that depend on outside conditions: the
 * screenshot switch, the upload-quality label and the auto-backup indicator. Most toggles follow
 * one pattern: invert the stored boolean, write it back, show a tip and set the view's selected
 * state. Some actions first pass through a login prompt. Others send the user to system
 * notification or overlay settings when the required permission is missing.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.autobackup.AutoBackupManager;
import com.tencent.gallerymanager.autobackup.AutoBackupSettingActivity;
import com.tencent.gallerymanager.business.update.SoftUpdateManager;
import com.tencent.gallerymanager.event2.NumberEvent;
import com.tencent.gallerymanager.notification.ShortcutNotifier;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.service.ScreenShotService;
import com.tencent.gallerymanager.service.screenshot.ScreenshotWatcher;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.SingleSelectDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.moment.f0.d.ChouQianUserManager;
import com.tencent.gallerymanager.ui.main.more.card.TitleBarCard;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.FloatWindowGuideActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.OemGuide;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils.TipType;
import com.tencent.goldsystem.work.push.SignPushTask;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class MoreSettingActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener {

    /**
     * Fallback for the UPLOAD_QUALITY_ORIGINAL key when it has never been written. It is public,
     * static and mutable, so changing it changes the default for every instance and every later
     * read.
     */
    public static boolean defaultOriginalQuality = true;

    /**
     * These view fields are assigned in initViews and stay null until then. Every other method
     * that uses them must run after initViews.
     */
    private ImageView jifenNotifySwitch;
    private ImageView momentWatermarkSwitch;
    private ImageView adPushSwitch;
    private ImageView wifiOnlySwitch;
    private ImageView screenshotSwitch;
    private ImageView notiShortcutSwitch;
    private ImageView riqianNotifySwitch;
    private TextView qualityItem;

    /**
     * Exactly one of autoBackupSwitchIv and autoBackupArrowIv is visible at a time;
     * updateAutoBackupState decides which.
     */
    private View autoBackupItem;
    private View jifenNotifyItem;
    private View autoBackupSwitchIv;
    private View autoBackupArrowIv;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MoreSettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The order matters: initViews must run before initSwitchStates and updateJifenSwitchIcon,
     * because both dereference the view fields it fills. The isRegistered check avoids the
     * exception EventBus throws when the same subscriber registers twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);

        initViews();

        initSwitchStates();

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        SoftUpdateManager.getInstance().registerEventBus();

        updateJifenSwitchIcon();
    }

    /**
     * Unregisters with the same guard so the subscriber is released, and no NumberEvent reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(
                R.id.main_title_back_btn);
        backButton.setImageResource(R.drawable.btn_title_back);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.quality).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.main_title_tv);
        title.setVisibility(View.VISIBLE);
        title.setText("设置");

        wifiOnlySwitch = (ImageView) findViewById(R.id.wifi_only_switch);
        wifiOnlySwitch.setOnClickListener(this);

        screenshotSwitch = (ImageView) findViewById(R.id.screenshot_switch);
        screenshotSwitch.setOnClickListener(this);

        notiShortcutSwitch = (ImageView) findViewById(R.id.noti_shortcut_switch);
        notiShortcutSwitch.setOnClickListener(this);

        riqianNotifySwitch = (ImageView) findViewById(
                R.id.riqian_notify_switch_iv);
        riqianNotifySwitch.setOnClickListener(this);

        findViewById(R.id.btn_version).setOnClickListener(this);
        // The lambda returns whatever onVersionLongClick returns.
        findViewById(R.id.btn_version).setOnLongClickListener(
                (l) -> onVersionLongClick(l));

        findViewById(R.id.btn_feedback).setOnClickListener(this);

        // The text is not set here; updateQualityText fills it on every onResume.
        qualityItem = (TextView) findViewById(R.id.quality_item);

        findViewById(R.id.main_title_back_btn).setOnClickListener(this);

        RelativeLayout rlVerify = (RelativeLayout) findViewById(R.id.rl_verify);
        autoBackupSwitchIv = findViewById(R.id.auto_backup_switch_iv);

        // The icon has no listener of its own. Taps reach onClick through the jifenNotifyItem row,
        // and the image comes from updateJifenSwitchIcon.
        jifenNotifySwitch = (ImageView) findViewById(R.id.jifen_notify_switch_iv);

        autoBackupArrowIv = findViewById(R.id.auto_backup_arrow_iv);
        // These rows, not their icons, receive the clicks, so the whole row is the touch target.
        autoBackupItem = findViewById(R.id.list_item_auto_backup);
        jifenNotifyItem = findViewById(R.id.list_item_jifen_notify);
        jifenNotifyItem.setOnClickListener(this);
        autoBackupItem.setOnClickListener(this);

        momentWatermarkSwitch = (ImageView) findViewById(
                R.id.moment_watermark_switch_iv);
        momentWatermarkSwitch.setOnClickListener(this);

        adPushSwitch = (ImageView) findViewById(R.id.ad_push_switch);
        adPushSwitch.setOnClickListener(this);
    }

    /**
     * Every read defaults to true when the key is absent. The shortcut switch is forced off while
     * system notifications are disabled, and the stored value is left untouched. The screenshot
     * and quality states are not set here; onResume handles them.
     */
    private void initSwitchStates() {
        boolean isSwitchOnResume = PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
        wifiOnlySwitch.setSelected(isSwitchOnResume);

        boolean isShortcutOpen = PrefStore.getInstance().getBoolean(
                "IS_SHORT_CUT_OPEN", true);
        if (NotificationUtils.areNotificationsEnabled2(this)) {
            notiShortcutSwitch.setSelected(isShortcutOpen);
        } else {
            notiShortcutSwitch.setSelected(false);
        }

        boolean riqianNotifyOpen = PrefStore.getInstance().getBoolean(
                "IS_H_O_R_Q", true);
        riqianNotifySwitch.setSelected(riqianNotifyOpen);

        boolean momentWatermarkOpen = PrefStore.getInstance().getBoolean(
                "I_S_M_W_M_S", true);
        momentWatermarkSwitch.setSelected(momentWatermarkOpen);

        boolean adPushOpen = PrefStore.getInstance().getBoolean("A_A_P_S",
                true);
        adPushSwitch.setSelected(adPushOpen);
    }

    /**
     * Dispatches on the clicked view's id. Ids without a case fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.main_title_back_btn:
                finish();
                break;

            // The new-version flag is added only when the marker is visible, which happens after
            // onEvent receives number 1.
            case R.id.btn_version: {
                Intent intent = new Intent(this, AboutActivity.class);
                View v2 = findViewById(R.id.more_version_new);
                if (v2 != null && v2.getVisibility() == View.VISIBLE)
                    intent.putExtra("extra_new_version", 1);
                startActivity(intent);
                ReportFacade.addItem(80109);
            }
            break;

            case R.id.btn_feedback:
                TitleBarCard.openFeedback(this);
                break;

            case R.id.wifi_only_switch:
                toggleWifiOnly();
                break;

            case R.id.quality:
                showQualityDialog();
                break;

            case R.id.rl_verify:
                // 调试 验码截取码
                showVerifyDebugDialog();
                break;

            case R.id.screenshot_switch:
                toggleScreenshot();
                break;

            // With notifications disabled, the stored shortcut value is not flipped; the user is
            // only sent to system settings.
            case R.id.noti_shortcut_switch:
                ReportFacade.addItem(83427);
                if (NotificationUtils.areNotificationsEnabled2(this)) {
                    toggleShortcut();
                } else {
                    NotificationUtils.openNotificationSettings(this);
                }
                break;

            case R.id.list_item_auto_backup:
                openAutoBackupSetting();
                break;

            case R.id.list_item_jifen_notify:
                toggleJifenNotify();
                break;

            // When notifications are off, the IS_D_S_N_F flag is written first and the weather
            // preference is left as it was.
            case R.id.riqian_notify_switch_iv:
                if (NotificationUtils.areNotificationsEnabled2(this)) {
                    toggleWeatherNotify();
                } else {
                    PrefStore.getInstance().putBoolean("IS_D_S_N_F", true);
                    NotificationUtils.openNotificationSettings(this);
                }
                break;

            case R.id.moment_watermark_switch_iv:
                toggleMomentWatermark();
                break;
            case R.id.ad_push_switch:
                toggleAdPush();
                break;

            default:
                break;
        }
    }

    /**
     * Runs only through the LoginPrompt callback. The new state is the inverse of
     * SignPushTask.isSignedToday(), and the toast appears only when switching on. The icon is then
     * redrawn, and it also requires a logged-in account.
     */
    private void toggleJifenNotify() {
        LoginPrompt.fromActivity(this).show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                boolean newSetState = !SignPushTask.isSignedToday();
                if (newSetState) {
                    Toast.makeText(MoreSettingActivity.this, R.string.sign_notify_toast,
                            Toast.LENGTH_LONG).show();
                }
                SignPushTask.setSignedToday(newSetState);
                updateJifenSwitchIcon();
            }
        });
    }

    /**
     * The IS_SS_S_ON_FORCE key is cleared on every tap. Only when the float window is open does
     * the screenshot state actually flip and the service start or stop, using the application
     * context. Otherwise the switch keeps its current look and the user is routed to a permission
     * path; onResume re-syncs the switch afterwards.
     */
    private void toggleScreenshot() {
        PrefStore.getInstance().putBoolean("IS_SS_S_ON_FORCE", false);
        boolean isFloatWindowOpen = AccessHelper.isFloatWindowOpen();
        if (isFloatWindowOpen) {
            boolean isScreenshotSettingOn = !ScreenshotWatcher.isScreenshotOn();
            ScreenshotWatcher.setScreenshotOn(isScreenshotSettingOn);
            screenshotSwitch.setSelected(isScreenshotSettingOn);

            if (isScreenshotSettingOn) {
                ScreenShotService.startScreenShot(
                        AppContextHolder.appContext);
            } else {
                ScreenShotService.stopScreenShot(
                        AppContextHolder.appContext);
            }
        } else {
            // true means an OEM-specific guide exists. That guide takes priority over the generic
            // API 23+ overlay settings page and the plain tip.
            boolean success = OemGuide.hasSolution();
            if (success) {
                //要求用户开启一些悬浮窗权限
                FloatWindowGuideActivity.start(this, "");
            }
            //做Android 6.0 动态权限
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestOverlayPermission(this);
            } else {
                ToastUtils.showTopTip(
                        getString(R.string.floating_origin_open_guide),
                        TipType.TYPE_ORANGE);
            }

            ReportFacade.addItem(80336);
        }
    }

    /**
     * Uses the activity's own package so the overlay settings page opens on this app's entry.
     */
    private void requestOverlayPermission(Activity activity) {
        String packageName = activity.getPackageName();
        this.startOverlayPermissionSettings(activity, packageName);
    }

    /**
     * Any exception thrown while building or starting the settings intent, for example no activity
     * able to handle the action, is caught and printed. In that case the tap has no visible
     * effect.
     */
    private void startOverlayPermissionSettings(Activity activity,
            String packageName) {
        try {
            Intent intent = new Intent(
                    "android.settings.action.MANAGE_OVERLAY_PERMISSION");
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new value under two keys in two stores, PrefStore and AppConfig, so both must be
     * kept in step. Turning the option on while logged in triggers a sync and starts transmission.
     * Turning it off starts nothing here.
     */
    private void toggleWifiOnly() {
        boolean newState = !PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
        PrefStore.getInstance().putBoolean("IS_WIFI_ONLY", newState);
        AppConfig.putBoolean(this, "T_O_W_B_NAME", newState);

        wifiOnlySwitch.setSelected(newState);

        if (newState && AccountInfoManager.getInstance().isLoggedIn()) {
            TransmitServiceManager.getInstance().sync();
            TransmitServiceManager.getInstance().startTransmit();
        }
    }

    /**
     * Same invert-write-select pattern. A missing key counts as true, so the first tap turns the
     * option off.
     */
    private void toggleAdPush() {
        boolean newState = !PrefStore.getInstance().getBoolean("A_A_P_S", true);
        PrefStore.getInstance().putBoolean("A_A_P_S", newState);
        adPushSwitch.setSelected(newState);
        if (newState) {
            ToastUtils.showTopTip("已开启个性化内容推送", TipType.TYPE_GREEN);
        } else {
            ToastUtils.showTopTip("已关闭个性化内容推送", TipType.TYPE_GREEN);
        }
    }

    /**
     * Reports a different event id for on and for off. The switch is updated only after the tip
     * and report.
     */
    private void toggleMomentWatermark() {
        boolean newState = !PrefStore.getInstance().getBoolean("I_S_M_W_M_S", true);
        PrefStore.getInstance().putBoolean("I_S_M_W_M_S", newState);
        if (newState) {
            ToastUtils.showTopTip("已开启做视频水印", TipType.TYPE_GREEN);
            ReportFacade.addItem(84063);
        } else {
            ToastUtils.showTopTip("已关闭做视频水印", TipType.TYPE_GREEN);
            ReportFacade.addItem(84064);
        }
        momentWatermarkSwitch.setSelected(newState);
    }

    /**
     * Turning the option on registers the ChouQianUserManager user and reports two events. Turning
     * it off deletes that user and reports one.
     */
    private void toggleWeatherNotify() {
        boolean newState = !PrefStore.getInstance().getBoolean("IS_H_O_R_Q", true);
        PrefStore.getInstance().putBoolean("IS_H_O_R_Q", newState);
        if (newState) {
            ChouQianUserManager.addUser();
            ReportFacade.addItem(82592);
            ReportFacade.addItem(83735);
            ToastUtils.showTopTip("已开启福气日报通知消息", TipType.TYPE_GREEN);
        } else {
            ChouQianUserManager.deleteUser();
            ReportFacade.addItem(83734);
            ToastUtils.showTopTip("已关闭福气日报通知消息", TipType.TYPE_GREEN);
        }

        riqianNotifySwitch.setSelected(newState);
    }

    /**
     * Turning the option off cancels the shortcut notification immediately. Turning it on only
     * shows a tip. A second, on- or off-specific report is sent only when the network is
     * connected, in addition to the unconditional off report.
     */
    private void toggleShortcut() {
        boolean newState = !PrefStore.getInstance().getBoolean("IS_SHORT_CUT_OPEN", true);
        PrefStore.getInstance().putBoolean("IS_SHORT_CUT_OPEN", newState);

        if (!newState) {
            ReportFacade.addItem(83428);
            ShortcutNotifier.getInstance().cancelNotification();
        } else {
            ToastUtils.showTopTip("成功开启固定通知栏功能,退出重启应用后进入即可查看",
                    TipType.TYPE_GREEN);
        }

        if (NetworkUtils.isNetworkConnected(this)) {
            if (!newState) {
                ReportFacade.addItem(83429);
            } else {
                ReportFacade.addItem(83430);
            }
        }

        notiShortcutSwitch.setSelected(newState);
    }

    /**
     * original is captured when the dialog opens. Tapping the option that is already selected
     * writes nothing and shows no tip. After a change, dismissal waits 300 ms and the tip follows
     * 200 ms later, about 500 ms after the tap. Without a change, dismissal is posted with no
     * delay.
     */
    private void showQualityDialog() {
        final SingleSelectDialog dialog = (SingleSelectDialog) new DialogBuilder(this,
                AccountActivity.class).createDialog(11);
        final boolean original = isOriginalQuality();
        dialog.setSelected(original);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needShowTips = false;
                switch (v.getId()) {
                    case R.id.original: {
                        if (!original) {
                            needShowTips = true;
                            setOriginalQuality(true);
                            dialog.setSelected(true);
                        }

                    }
                    break;

                    case R.id.high: {
                        if (original) {
                            needShowTips = true;
                            setOriginalQuality(false);
                            dialog.setSelected(false);

                        }

                    }
                    break;
                }

                updateQualityText();

                final boolean finalNeedShowTips = needShowTips;
                handler11.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        if (finalNeedShowTips) {
                            handler11.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showBottomTip(
                                            getResources().getString(R.string.change_done),
                                            TipType.TYPE_GREEN);
                                }
                            }, 200);
                        }
                    }
                }, finalNeedShowTips ? 300 : 0);
            }
        });
        dialog.show();
    }

    /**
     * Created during construction, so it is bound to the main thread's Looper. The delayed
     * runnables in showQualityDialog therefore run on the UI thread.
     */
    private Handler handler11 = new Handler();

    private void setOriginalQuality(boolean value) {
        PrefStore.getInstance().putBoolean("UPLOAD_QUALITY_ORIGINAL", value);
    }

    /**
     * Falls back to defaultOriginalQuality when the key is missing.
     */
    private boolean isOriginalQuality() {
        return PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL",
                defaultOriginalQuality);
    }

    private void updateQualityText() {
        if (isOriginalQuality()) {
            qualityItem.setText(R.string.original_pic);
        } else {
            qualityItem.setText(R.string.high_quality);
        }
    }

    /**
     * The screenshot switch shows selected only when the watcher is on and the float window is
     * also open. If either condition fails, it shows off.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ScreenshotWatcher.isScreenshotOn()) {
            if (!AccessHelper.isFloatWindowOpen()) {
                screenshotSwitch.setSelected(false);
            } else {
                screenshotSwitch.setSelected(true);
            }
        } else {
            screenshotSwitch.setSelected(false);
        }

        updateQualityText();

        updateAutoBackupState();
    }

    /**
     * The switch icon appears when backup is disabled or the user is not VIP. The arrow appears
     * only when both conditions hold.
     */
    private void updateAutoBackupState() {
        if (!AutoBackupManager.isBackupEnabled() || !AccountInfoManager.getInstance().isVip()) {
            autoBackupSwitchIv.setVisibility(View.VISIBLE);
            autoBackupArrowIv.setVisibility(View.GONE);
        } else {
            autoBackupSwitchIv.setVisibility(View.GONE);
            autoBackupArrowIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning false leaves the long press unconsumed. Android then still delivers the click on
     * release, which also opens the About screen.
     */
    private boolean onVersionLongClick(View v) {
        GalleryActionUtils.showAppInfoDialog(this);
        return false;
    }

    /**
     * Both fields must parse as int, with start ≥ 0, end ≤ 1,000,000 and start < end. For example,
     * "10" and "20" pass, "20" and "10" fail, and "abc" fails at parsing. Together these rules
     * force end ≥ 1. The raw strings, not the parsed ints, are stored under D_V_C_S and D_V_C_E.
     */
    private void showVerifyDebugDialog() {

        final AlertDialog verifyDialog = new AlertDialog.Builder(this).create();
        View customView = View.inflate(this, R.layout.dialog_verify_debug, null);
        verifyDialog.setView(customView);
        verifyDialog.show();

        final EditText et_start = (EditText) customView.findViewById(R.id.et_start);
        final EditText et_from = (EditText) customView.findViewById(R.id.et_from);
        Button btn_ok = (Button) customView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) customView.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(v -> {
            String start = et_start.getText().toString();
            String from = et_from.getText().toString();

            int rStart;
            int rFrom;
            try {
                rStart = Integer.parseInt(start);
                rFrom = Integer.parseInt(from);
            } catch (NumberFormatException e) {
                // 无效
                ToastUtils.showBottomTipByRes(R.string.string_debug_verify_code,
                        TipType.TYPE_ORANGE);
                return;
            }
            if (rStart < 0 || rFrom > 1000000 || rStart >= rFrom) {
                // 无效
                ToastUtils.showBottomTipByRes(R.string.string_debug_verify_code,
                        TipType.TYPE_ORANGE);
                return;
            }

            PrefStore.getInstance().putString("D_V_C_S", start);
            PrefStore.getInstance().putString("D_V_C_E", from);

            ToastUtils.showBottomTipByRes(R.string.string_debug_verify_code_go,
                    TipType.TYPE_GREEN);

            verifyDialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> {
            verifyDialog.dismiss();
        });


    }

    /**
     * Inside the login callback, the report is sent only when auto backup is not both enabled and
     * VIP. The auto-backup settings screen opens either way.
     */
    private void openAutoBackupSetting() {
        LoginPrompt.fromActivity(this).show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                if (!AutoBackupManager.isBackupEnabled() || !AccountInfoManager.getInstance()
                        .isVip()) {
                    //未开启自动备份点击量打点统计
                    ReportFacade.addItem(82199);
                }
                AutoBackupSettingActivity.startFromSettings(MoreSettingActivity.this);
            }
        });
    }

    /**
     * Delivered on the main thread, so touching views here is allowed. Only number 1 is handled:
     * it reveals the new-version marker that the version click checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NumberEvent e) {
        switch (e.number) {
            case 1:
                View newVersionMark = findViewById(R.id.more_version_new);
                newVersionMark.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows on only when the user has signed today and is logged in; any other combination shows
     * off.
     */
    private void updateJifenSwitchIcon() {
        if (!SignPushTask.isSignedToday() || !AccountInfoManager.getInstance().isLoggedIn()) {
            jifenNotifySwitch.setImageResource(R.mipmap.switch_off_new);
        } else {
            jifenNotifySwitch.setImageResource(R.mipmap.switch_on_new);
        }
    }

}
