/*
 * Shows two lists of setting rows built from int tables: system-permission rows that open a
 * permission request or a system settings page, and feature rows whose selectable box is flipped
 * in place. onCreate inflates the layout and builds both lists once, and onResume re-reads every
 * permission and stored switch so the rows match whatever the user changed in system settings.
 * Each row takes its view id from its table entry, and the click listeners and update helpers find
 * rows by those ids, so table ids, switch cases and refresh calls must stay in step. Most feature
 * toggles read a stored boolean from PrefStore or a config class, invert it, write it back, then
 * update the box, show a toast and report an event.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.notification.fixed.FixedNotifyManager;
import com.tencent.gallerymanager.permission.PermissionChecker;
import com.tencent.gallerymanager.permission.PermissionHelper;
import com.tencent.gallerymanager.permission.SettingJumper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.service.ScreenShotService;
import com.tencent.gallerymanager.service.screenshot.ScreenShotSwitch;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.main.account.AccountCallback;
import com.tencent.gallerymanager.ui.main.account.AccountHelper;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.moment.daily.report.MomentReportManager;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.FloatWindowGuideActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.support.FloatWindowSupport;
import com.tencent.gallerymanager.util.DeviceUtil;
import com.tencent.gallerymanager.util.NotificationPermissionUtil;
import com.tencent.gallerymanager.util.PicAiConfig;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.goldsystem.work.sign.SignInState;

import pelmelix.common.module.pgsdk.PermissionGuide;

public class PermissionSettingActivity extends BaseFragmentTintBarActivity implements OnClickListener {
    private LinearLayout systemLayout;
    private LinearLayout functionLayout;

    /**
     * Columns per row: row view id, left icon, title string, subtitle string (0 means no
     * subtitle), and the permission code given to PermissionGuide.checkPermission. Code 1001 is
     * special: that row is added only on Android 11 and above and is checked with
     * hasAllFilesAccess instead of PermissionGuide.
     */
    private int[][] permissionItems = new int[][]{
            {R.id.permission_item_sdcard, R.drawable.permissions_manager_photo, R.string.allow_sdcard_content, R.string.allow_sdcard_sub_content, 2},
            {R.id.permission_item_microphone, R.mipmap.list_icon_setting, R.string.allow_microphone_content, R.string.allow_microphone_sub_content, 30},
            {R.id.permission_item_notification, R.drawable.permissions_push_notice, R.string.allow_notification_content, R.string.allow_notification_sub_content, 8},
            {R.id.permission_item_pop_win, R.mipmap.list_icon_setting, R.string.allow_pop_win_content, R.string.allow_pop_win_sub_content, 5},
            {R.id.permission_item_auto_run, R.drawable.permissions_auto_backup, R.string.allow_auto_run_content, R.string.allow_auto_run_sub_content, 4},
            {R.id.permission_item_survival, R.drawable.permissions_auto_gather, R.string.allow_survival_content, R.string.allow_survival_sub_content, 3},
            {R.id.permission_item_media_location, R.mipmap.list_icon_setting, R.string.allow_media_location_content, R.string.allow_media_location_sub_content, 1000},
            {R.id.permission_item_file_manger, R.mipmap.list_icon_setting, R.string.allow_media_file_manger_content, R.string.allow_media_file_manger_sub_content, 1001}
    };

    /**
     * Columns per row: row view id, left icon, title string and an optional fourth subtitle
     * string; rows with only three entries get no subtitle. The clipboard row uses a
     * permission_item id but sits in this list, so its clicks go to functionClickListener and its
     * box is found in functionLayout.
     */
    private int[][] functionItems = new int[][]{
            {R.id.function_item_notification, R.mipmap.list_icon_setting, R.string.more_string_noti_shortcut_switch},
            {R.id.function_item_picture_ass, R.mipmap.list_icon_quandian, R.string.more_string_screenshot_switch},
            {R.id.function_item_pic_ai, R.mipmap.list_icon_quandian, R.string.more_string_pic_ai_switch, R.string.more_string_pic_ai_desc},
            {R.id.function_item_sign_in, R.mipmap.ic_sign, R.string.jifen_notify},
            {R.id.function_item_daily, R.mipmap.icon_list_day_sign, R.string.func_daily_content},
            {R.id.function_item_watermark, R.mipmap.list_icon_setting, R.string.func_watermark_content},
            {R.id.permission_item_shear_plate, R.mipmap.list_icon_setting, R.string.allow_shear_plate_content, R.string.allow_shear_plate_sub_content}
    };

    /**
     * Attached to every system row by createSettingTextItem; it dispatches on the id the row
     * received from column 0 of permissionItems.
     */
    private OnClickListener permissionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.permission_item_sdcard:
                    requestSdcardPermission();
                    break;
                case R.id.permission_item_microphone:
                    PermissionHelper.requestPermission(PermissionSettingActivity.this, 30);
                    break;
                case R.id.permission_item_auto_run:
                    // A guided flow from PermissionHelper is used when PermissionChecker supports
                    // one for code 4; otherwise the user is sent straight to the settings page
                    // through SettingJumper.
                    if (PermissionChecker.isGuideSupported(4)) {
                        PermissionHelper.requestPermission(PermissionSettingActivity.this, 4);
                    } else {
                        requestAutoRunPermission();
                    }
                    break;
                case R.id.permission_item_survival:
                    if (PermissionChecker.isGuideSupported(3)) {
                        PermissionHelper.requestPermission(PermissionSettingActivity.this, 3);
                    } else {
                        requestSurvivalPermission();
                    }
                    break;
                case R.id.permission_item_notification:
                    requestNotificationPermission();
                    break;
                case R.id.permission_item_camera:
                    PermissionHelper.requestPermission(PermissionSettingActivity.this, 29);
                    break;
                case R.id.permission_item_pop_win:
                    PermissionHelper.requestPermission(PermissionSettingActivity.this, 5);
                    break;
                case R.id.permission_item_media_location:
                    PermissionHelper.requestPermission(PermissionSettingActivity.this, 1000);
                    break;
                case R.id.permission_item_file_manger:
                    // All-files access has no runtime dialog, so this opens the system page for
                    // it, scoped to this package by the "package:" URI. The row exists only on
                    // Android 11 and above, where this settings action is available.
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Attached to every feature row by createSettingBoxItem; each case flips one feature or sends
     * the user elsewhere when a required permission is missing.
     */
    private OnClickListener functionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.function_item_notification:
                    ReportFacade.report(83427);
                    // The shortcut switch only flips when notifications are allowed; otherwise the
                    // user goes to notification settings and the box is redrawn by onResume on
                    // return.
                    if (NotificationPermissionUtil.isEnabled(PermissionSettingActivity.this)) {
                        // 切换快捷通知
                        toggleShortcutNotification();
                    } else {
                        NotificationPermissionUtil.openSetting(PermissionSettingActivity.this);
                    }
                    break;
                case R.id.function_item_picture_ass:
                    // 切换截屏助手
                    togglePictureAssistant();
                    break;
                case R.id.function_item_pic_ai:
                    // 切换AI智能归类配置
                    togglePicAi();
                    break;
                case R.id.function_item_sign_in:
                    performSignIn();
                    break;
                case R.id.function_item_daily:
                    if (NotificationPermissionUtil.isEnabled(PermissionSettingActivity.this)) {
                        // 每日福气报
                        toggleDailyReport();
                    } else {
                        // The "IS_D_S_N_F" flag is set to true before leaving for notification
                        // settings; the daily switch itself is left unchanged, so the user taps
                        // again after granting.
                        PrefStore.getInstance().putBoolean("IS_D_S_N_F", true);
                        NotificationPermissionUtil.openSetting(PermissionSettingActivity.this);
                    }
                    break;
                case R.id.function_item_watermark:
                    // 切换做视频水印
                    toggleWatermark();
                    break;
                case R.id.permission_item_shear_plate:
                    // 切换剪切板读写权限
                    toggleClipboardSetting();
                    break;
            }
        }
    };

    /**
     * Reports the tap, then on Android 6.0 and above hands code 2 to PermissionHelper. Below that,
     * it checks whether the external storage root is readable: if not, a dialog that can't be
     * dismissed by back or outside touch offers the app details page; if readable,
     * PermissionHelper is used.
     */
    public void requestSdcardPermission() {
        ReportFacade.report(84541);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.hasPermission(this, 2)) {
                PermissionHelper.requestPermission(PermissionSettingActivity.this, 2);
            } else {
                PermissionHelper.requestPermission(PermissionSettingActivity.this, 2);
            }
        } else {
            // Before Android 6.0 there is no runtime prompt, so a direct readability check of the
            // storage root decides which path is taken.
            if (!Environment.getExternalStorageDirectory().canRead()) {
                BaseDialog.DialogBuilder dialogBuilder = new BaseDialog.DialogBuilder(this, this.getClass());
                dialogBuilder.setTitle(ResourceUtils.getString(R.string.photo_thumb_no_permission));
                dialogBuilder.setMessage(ResourceUtils.getString(R.string.photo_thumb_no_permission_tips));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.known, (dialog, which) -> openAppDetailSettings(dialog, which));
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> openAppDetailSettingsOnCancel(dialog, which));

                Dialog dialog = dialogBuilder.create(0x1);
                // Together with setCancelable(false), this leaves the two buttons as the only way
                // to close the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                PermissionHelper.requestPermission(this, 2);
            }
        }
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand; used by
     * the positive dialog button.
     */
    private void openAppDetailSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Goes to the same app details page as openAppDetailSettings, so pressing cancel in the
     * storage dialog also leads there.
     */
    private void openAppDetailSettingsOnCancel(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Opens the auto-run settings page through SettingJumper and reports the event; used only when
     * no guided flow exists for code 4.
     */
    private void requestAutoRunPermission() {
        SettingJumper.jumpToAutoRunSetting(this);
        ReportFacade.report(84529);
    }

    /**
     * Same pattern as requestAutoRunPermission, for the survival setting when code 3 has no guided
     * flow.
     */
    private void requestSurvivalPermission() {
        SettingJumper.jumpToSurvivalSetting(this);
        ReportFacade.report(84533);
    }

    /**
     * Reports the tap and opens notification settings whether or not notifications are already
     * enabled.
     */
    private void requestNotificationPermission() {
        ReportFacade.report(84537);
        NotificationPermissionUtil.isEnabled(getApplicationContext());
        NotificationPermissionUtil.openSetting(PermissionSettingActivity.this);
    }

    /**
     * Must run after setContentView because every view here comes from findViewById. It assigns
     * systemLayout and functionLayout, which the update helpers depend on, so those helpers do
     * nothing until this has run.
     */
    private void initTitleAndLists() {
        ImageView bt = findViewById(R.id.main_title_back_btn);
        bt.setImageResource(R.drawable.btn_title_back);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.main_title_tv);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("权限管理页面");

        systemLayout = findViewById(R.id.sys_promission);
        addSystemPermissionItems(systemLayout);

        // 功能项
        functionLayout = findViewById(R.id.function_promission);
        fillFunctionItems(functionLayout);
    }

    private void addSystemPermissionItems(LinearLayout layoutToAdd) {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // rows.
        layoutToAdd.removeAllViews();
        if (permissionItems == null || permissionItems.length <= 0) {
            return;
        }

        for (int[] items : permissionItems) {
            // 所有文件访问权限仅在 Android 11 及以上显示
            if (items[4] == 1001 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                continue;
            }
            // A subtitle id of 0 becomes an empty string, which makes createSettingTextItem hide
            // the subtitle. Every row starts with the go-setting text until
            // refreshPermissionStates runs in onResume.
            layoutToAdd.addView(createSettingTextItem(items[0],
                    items[1], getString(items[2]),
                    items[3] == 0 ? "" : getString(items[3]), getString(R.string.go_setting)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_permission);
        initTitleAndLists();
    }

    /**
     * Runs on first display and again on every return from a settings page, so grants and switch
     * changes made elsewhere show up without rebuilding the rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPermissionStates();
        refreshFunctionStates();
    }

    /**
     * 检测各项系统权限状态
     */
    private void refreshPermissionStates() {
        // Walks the same table used to build the rows. The 1001 row is skipped below Android 11
        // because it was never added there; every other row is marked ok only when
        // PermissionGuide.checkPermission returns 0.
        for (int i = 0; i < permissionItems.length; i++) {
            if (permissionItems[i][4] == 1001) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean r = PermissionChecker.hasAllFilesAccess();
                    updateItemResultText(permissionItems[i][0], r);
                }
            } else {
                // Example: for the notification row, checkPermission(8) returning 0 shows the ok
                // text; any other return value shows the go-setting text.
                boolean ok = PermissionGuide.checkPermission(permissionItems[i][4]) == 0;
                updateItemResultText(permissionItems[i][0], ok);
            }
        }
    }

    private void refreshFunctionStates() {
        // The stored shortcut switch defaults to true when never written, but the box shows on
        // only when notification permission is also granted.
        boolean isOpen = PrefStore.getInstance().getBoolean("IS_SHORT_CUT_OPEN", true);
        if (NotificationPermissionUtil.isEnabled(this)) {
            updateItemCheckBox(R.id.function_item_notification, isOpen);
        } else {
            //没有通知权限
            updateItemCheckBox(R.id.function_item_notification, false);
        }

        // The screenshot box shows on only when the switch is open and overlay permission is held,
        // so a revoked overlay permission shows off without changing the stored switch.
        if (ScreenShotSwitch.isOpen()) {
            if (!AccessHelper.canDrawOverlays()) {
                updateItemCheckBox(R.id.function_item_picture_ass, false);
            } else {
                updateItemCheckBox(R.id.function_item_picture_ass, true);
            }
        } else {
            updateItemCheckBox(R.id.function_item_picture_ass, false);
        }
        refreshSignInState();
        // 每日福气报
        updateItemCheckBox(R.id.function_item_daily, PrefStore.getInstance().getBoolean("IS_H_O_R_Q", true));
        // 做视频 - 水印
        updateItemCheckBox(R.id.function_item_watermark, PrefStore.getInstance().getBoolean("I_S_M_W_M_S", true));
        // 剪切板读写默认关闭
        boolean isAAC = PrefStore.getInstance().getBoolean("ALLOW_ACCS_CLIPBOARD", false);
        updateItemCheckBox(R.id.permission_item_shear_plate, isAAC);
        // AI 智能归类
        boolean isAiOpen = PicAiConfig.isEnabled();
        updateItemCheckBox(R.id.function_item_pic_ai, isAiOpen);
    }

    private void refreshSignInState() {
        // The box is on only when sign-in reminders are enabled and an account is logged in;
        // logging out turns it off on the next refresh even though the enabled flag keeps its
        // value.
        if (SignInState.isEnabled() && AccountManager.getInstance().isLoggedIn()) {
            updateItemCheckBox(R.id.function_item_sign_in, true);
        } else {
            updateItemCheckBox(R.id.function_item_sign_in, false);
        }
    }

    /**
     * 切换剪切板读写权限
     */
    private void toggleClipboardSetting() {
        // Reads, inverts and writes back with a default of false, so on a fresh install the first
        // tap stores true and shows the enabled toast.
        boolean isOpen = PrefStore.getInstance().getBoolean("ALLOW_ACCS_CLIPBOARD", false);
        isOpen = !isOpen;
        PrefStore.getInstance().putBoolean("ALLOW_ACCS_CLIPBOARD", isOpen);
        updateItemCheckBox(R.id.permission_item_shear_plate, isOpen);
        if (isOpen) {
            ReportFacade.report(85197);
            ToastUtil.show("已开启粘贴板读写", ToastUtil.TipType.TYPE_GREEN);
        } else {
            ReportFacade.report(85198);
            ToastUtil.show("已关闭粘贴板读写", ToastUtil.TipType.TYPE_GREEN);
        }
    }

    /**
     * 切换做视频水印
     */
    private void toggleWatermark() {
        // The default here is true, so on a fresh install the first tap stores false, shows the
        // disabled toast and reports 84064.
        boolean isOpen = PrefStore.getInstance().getBoolean("I_S_M_W_M_S", true);
        isOpen = !isOpen;
        PrefStore.getInstance().putBoolean("I_S_M_W_M_S", isOpen);
        if (isOpen) {
            ToastUtil.show("已开启做视频水印", ToastUtil.TipType.TYPE_GREEN);
            ReportFacade.report(84063);
        } else {
            ToastUtil.show("已关闭做视频水印", ToastUtil.TipType.TYPE_GREEN);
            ReportFacade.report(84064);
        }
        updateItemCheckBox(R.id.function_item_watermark, isOpen);
    }

    /**
     * 切换每日福气报
     */
    private void toggleDailyReport() {
        // Reached only while notifications are enabled. The new value is stored before
        // MomentReportManager is enabled or disabled, and two events are reported when turning on
        // versus one when turning off.
        boolean isOpen = PrefStore.getInstance().getBoolean("IS_H_O_R_Q", true);
        isOpen = !isOpen;
        PrefStore.getInstance().putBoolean("IS_H_O_R_Q", isOpen);

        if (isOpen) {
            MomentReportManager.enable();
            ReportFacade.report(82592);
            ReportFacade.report(83735);
            ToastUtil.show("已开启福气日报通知消息", ToastUtil.TipType.TYPE_GREEN);
        } else {
            MomentReportManager.disable();
            ReportFacade.report(83734);
            ToastUtil.show("已关闭福气日报通知消息", ToastUtil.TipType.TYPE_GREEN);
        }
        updateItemCheckBox(R.id.function_item_daily, isOpen);
    }

    /**
     * 切换快捷通知
     */
    private void toggleShortcutNotification() {
        // Turning off removes the fixed notification at once; turning on only stores the flag and
        // shows a toast, as the notification does not appear until the app restarts. The two state
        // reports are sent only when DeviceUtil.isSupported returns true.
        boolean isOpen = PrefStore.getInstance().getBoolean("IS_SHORT_CUT_OPEN", true);
        isOpen = !isOpen;
        PrefStore.getInstance().putBoolean("IS_SHORT_CUT_OPEN", isOpen);
        if (!isOpen) {
            ReportFacade.report(83428);
            FixedNotifyManager.getInstance().remove();
        } else {
            // 需重启app
            ToastUtil.show("成功开启固定通知栏功能,退出重启应用后进入即可查看", ToastUtil.TipType.TYPE_GREEN);
        }

        if (DeviceUtil.isSupported(this)) {
            if (isOpen) {
                ReportFacade.report(83430);
            } else {
                ReportFacade.report(83429);
            }
        }
        updateItemCheckBox(R.id.function_item_notification, isOpen);
    }

    /**
     * 切换AI智能归类
     */
    private void togglePicAi() {
        // This state lives in PicAiConfig rather than PrefStore, and unlike the other toggles no
        // event is reported here.
        boolean isOpen = PicAiConfig.isEnabled();
        isOpen = !isOpen;
        PicAiConfig.setEnabled(isOpen);
        updateItemCheckBox(R.id.function_item_pic_ai, isOpen);
        if (isOpen) {
            ToastUtil.show("已开启" + getString(R.string.more_string_pic_ai_switch), ToastUtil.TipType.TYPE_GREEN);
        } else {
            ToastUtil.show("已关闭" + getString(R.string.more_string_pic_ai_switch), ToastUtil.TipType.TYPE_GREEN);
        }
    }

    private void performSignIn() {
        // Runs the AccountHelper sign-in flow and acts only in its callback. On failure nothing
        // changes; on success the enabled flag is inverted, with a long toast only when it goes
        // from off to on, and refreshSignInState redraws the box from both the flag and login
        // state.
        AccountHelper.getInstance(this).signIn(new AccountCallback() {
            @Override
            public void onResult(boolean isSucc) {
                if (!isSucc) {
                    return;
                }
                boolean isSign = SignInState.isEnabled();
                if (isSign == false) {
                    Toast.makeText(PermissionSettingActivity.this, R.string.sign_notify_toast, Toast.LENGTH_LONG).show();
                }
                SignInState.setEnabled(!isSign);
                refreshSignInState();
            }
        });
    }

    /**
     * 切换截屏助手
     */
    private void togglePictureAssistant() {
        // The "IS_SS_S_ON_FORCE" flag is cleared on every tap, before and regardless of the
        // overlay check.
        PrefStore.getInstance().putBoolean("IS_SS_S_ON_FORCE", false);

        // With overlay permission, the switch is inverted and the screenshot service is started or
        // stopped with the application context. Without it, the switch is left alone and the user
        // is sent to a guide, the system overlay page on Android 6.0 and above, or shown a toast;
        // event 80336 is reported in all three cases.
        if (AccessHelper.canDrawOverlays()) {
            boolean isOpen = ScreenShotSwitch.isOpen();
            isOpen = !isOpen;
            ScreenShotSwitch.setOpen(isOpen);
            updateItemCheckBox(R.id.function_item_picture_ass, isOpen);
            if (isOpen) {
                ScreenShotService.startScreenShot(AppContextHolder.context);
            } else {
                ScreenShotService.stop(AppContextHolder.context);
            }
        } else {
            if (FloatWindowSupport.needsGuide()) {
                FloatWindowGuideActivity.launch(this, "");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestOverlayPermission(this);
            } else {
                ToastUtil.show(getString(R.string.floating_origin_open_guide), ToastUtil.TipType.TYPE_ORANGE);
            }
            ReportFacade.report(80336);
        }
    }

    /**
     * Finds the row by id inside functionLayout, then its item_box image, and sets its selected
     * state. A zero id or a layout not yet built makes the call do nothing.
     */
    private void updateItemCheckBox(int resId, boolean isSelected) {
        if (resId != 0 && functionLayout != null) {
            ImageView box = functionLayout.findViewById(resId).findViewById(R.id.item_box);
            if (box != null) {
                box.setSelected(isSelected);
            }
        }
    }

    /**
     * Finds the row by id inside systemLayout and sets its result text and color. The survival row
     * always shows the go-setting text in the go-setting color, whatever isOk says; every other
     * row shows the ok text and color when isOk is true.
     */
    private void updateItemResultText(int resId, boolean isOk) {
        if (resId != 0 && systemLayout != null) {
            TextView resultTv = systemLayout.findViewById(resId).findViewById(R.id.item_select_result);
            if (resultTv != null) {
                if (resId == R.id.permission_item_survival) {
                    resultTv.setText(getText(R.string.go_setting));
                    resultTv.setTextColor(Color.parseColor("#4966FE"));
                } else {
                    resultTv.setText(isOk ? getText(R.string.setting_ok) : getText(R.string.go_setting));
                    resultTv.setTextColor(isOk ? Color.parseColor("#19AD6E") : Color.parseColor("#4966FE"));
                }
            }
        }
    }

    /**
     * 申请悬浮窗权限
     */
    private void requestOverlayPermission(Activity activity) {
        // Opens the system overlay-permission page for this app's own package.
        startOverlayPermissionIntent(activity, activity.getPackageName());
    }

    private void startOverlayPermissionIntent(Activity activity, String pkgForManage) {
        // startActivityForResult throws when no activity handles the intent; that is caught and
        // printed so the tap cannot crash. When the user comes back, onResume re-reads the overlay
        // state for the screenshot box.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + pkgForManage));
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one feature row with a selectable box. A zero id keeps the inflated view's id, a zero
     * icon keeps the layout's default icon, and an empty subtitle hides the subtitle view.
     */
    private View createSettingBoxItem(int resId, int iconId, String content, String subContent) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent drops the layout's own root parameters, which is why
        // explicit layout parameters are set before returning.
        View view = inflater.inflate(R.layout.setting_item_box, null);
        ImageView leftIcon = view.findViewById(R.id.item_left_icon);
        TextView tvContent = view.findViewById(R.id.item_content);
        TextView tvSubContent = view.findViewById(R.id.item_sub_content);
        ImageView box = view.findViewById(R.id.item_box);

        if (resId != 0) {
            view.setId(resId);
        }

        if (iconId != 0) {
            leftIcon.setImageResource(iconId);
        }

        tvContent.setText(content);
        if (!TextUtils.isEmpty(subContent)) {
            tvSubContent.setText(subContent);
        } else {
            tvSubContent.setVisibility(View.GONE);
        }

        view.setOnClickListener(functionClickListener);
        // Full width and a fixed 60dp height, the same as the text rows.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(60.0F)));
        return view;
    }

    /**
     * Builds one system row the same way as createSettingBoxItem, but with a result text set to
     * resultStr instead of a box, and with permissionClickListener as its click handler.
     */
    private View createSettingTextItem(int resId, int iconId, String content, String subContent, String resultStr) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.setting_item_text, null);
        ImageView leftIcon = view.findViewById(R.id.item_left_icon);
        TextView tvContent = view.findViewById(R.id.item_content);
        TextView tvSubContent = view.findViewById(R.id.item_sub_content);
        TextView resultTv = view.findViewById(R.id.item_select_result);

        if (resId != 0) {
            view.setId(resId);
        }

        if (iconId != 0) {
            leftIcon.setImageResource(iconId);
        }

        tvContent.setText(content);
        if (!TextUtils.isEmpty(subContent)) {
            tvSubContent.setText(subContent);
        } else {
            tvSubContent.setVisibility(View.GONE);
        }
        resultTv.setText(resultStr);
        // LinearLayout parameters are used because both lists are LinearLayouts; the row is full
        // width and 60dp high, converted to pixels by ResourceUtils.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(60.0F)));
        view.setOnClickListener(permissionClickListener);
        return view;
    }

    /**
     * The fourth column is read only when present. Example: the pic_ai row has four entries and
     * shows its description, while the notification row has three, gets an empty string and hides
     * its subtitle.
     */
    private void fillFunctionItems(LinearLayout layoutToAdd) {
        layoutToAdd.removeAllViews();
        if (functionItems == null || functionItems.length <= 0) {
            return;
        }

        for (int[] items : functionItems) {
            layoutToAdd.addView(createSettingBoxItem(items[0],
                    items[1], getString(items[2]),
                    items.length > 3 ? getString(items[3]) : ""));
        }
    }


    /**
     * The activity itself listens only to the title back button, which closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn: {
                finish();
                break;
            }
        }
    }

    /**
     * Starts this screen with an explicit intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PermissionSettingActivity.class);
        context.startActivity(intent);
    }
}
