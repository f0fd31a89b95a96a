/*
 * Settings screen for automatic backup that ties the feature to a VIP check, turns backup on for
 * paying users, and lets them toggle photo, video and GIF backup and choose folders. onCreate
 * builds the views and subscribes to EventBus. Each onResume either launches a one-time permission
 * guide or calls checkPayAndEnable, which enables backup or shows a pay dialog. The guide result
 * (request 20000) and the TitledCodeEvent handler both call that check again. A snapshot of the
 * options is taken at the first enable and compared on back press, and a rescan is requested only
 * if something changed or the camera folder was just seeded.
 */
package com.tencent.gallerymanager.autobackup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.permission.PermissionGuideLauncher;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.CommonStyle1Dialog;
import com.tencent.gallerymanager.ui.main.FolderSelectActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoBackupSettingActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Switch images whose selected state mirrors the stored photo, video and GIF flags; a click
     * flips the state and writes it straight back to AutoBackupManager.
     */
    private ImageView photoSwitch;
    private ImageView videoSwitch;
    private ImageView gifSwitch;
    /**
     * Kept so checkPayAndEnable can dismiss it once the user is VIP, and so it does not stack a
     * second dialog while one is showing.
     */
    private Dialog payDialog;
    /**
     * Set when enableAutoBackup seeds the camera folder on the first enable; onBackPressed then
     * commits a scan without comparing against the snapshot.
     */
    private boolean folderAdded;
    /**
     * Option values captured at the first enable in this activity instance. It is created in
     * initViews, so enableAutoBackup can only run after onCreate.
     */
    private SettingSnapshot settingSnapshot;
    /**
     * Keeps later resumes from overwriting the snapshot; while false, onBackPressed skips the
     * change check and commits nothing.
     */
    private boolean snapshotLoaded;
    private View notifyPermissionLayout;

    /**
     * Static, so it holds whatever the latest startWithSource call set, shared across instances;
     * enableAutoBackup reads it to add an extra report item for sources 1 and 2.
     */
    private static int entrySource;

    private void enableAutoBackup() {
        // 生效: 只有原来状态为关闭, 才生效, 并且上报
        if (!AutoBackupManager.isBackupEnabled()) {
            AutoBackupManager.setBackupEnabled(true);
            ToastUtils.showBottomTipByRes(R.string.auto_backup_open_success, ToastUtils.TipType.TYPE_GREEN);
            EventBus.getDefault().post(new ImageEvent(27, 0));
            ReportFacade.addItem(82206);
            if (entrySource == 1) {
                ReportFacade.addItem(83897);
            } else if (entrySource == 2) {
                ReportFacade.addItem(83900);
            }
        }

        // 首次开启, 默认添加相机目录
        if (AccountPrefs.getInstance().getBoolean("A_B_E_F_T", true)) {
            AccountPrefs.getInstance().putBooleanValue("A_B_E_F_T", false);
            // 添加相机目录
            ArrayList<String> camera = new ArrayList<>();
            camera.add(MediaDirectories.getCameraDir());
            AutoBackupManager.getInstance().setBackupPaths(camera);
            // 已经添加目录, 后续要扫描上传
            folderAdded = true;
        }

        // 记录当前选项, 在返回时判断是否有改动以提交扫描
        if (!snapshotLoaded) {
            settingSnapshot.gifEnabled = AutoBackupManager.isGalleryBackupEnabled();
            settingSnapshot.photoEnabled = AutoBackupManager.isPhotoBackupEnabled();
            settingSnapshot.videoEnabled = AutoBackupManager.isVideoBackupEnabled();
            settingSnapshot.folders.clear();
            settingSnapshot.folders.addAll(AutoBackupManager.getInstance().getBackupPaths());
            snapshotLoaded = true;
        }

    }

    private void checkPayAndEnable() {
        // VIP users reach enableAutoBackup on every call; the isBackupEnabled check inside it
        // makes repeated calls harmless.
        if (AccountInfoManager.getInstance().isVip()) {
            // 已购买
            // 取消可能存在的对话框
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }

            enableAutoBackup();
        } else {
            // 不能在loading时显示自动备份未购买对话框
            if (isLoadingShowing()) {
                return;
            }
            // 显示过则跳过
            if (payDialog != null && payDialog.isShowing()) {
                return;
            }
            // 没付费, 弹提示
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
            builder.setNegativeButton(getString(R.string.goto_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 去购买
                    PaymentManager.getInstance().startPay(AutoBackupSettingActivity.this, "auto_backup");
                }
            });
            builder.setPositiveButton(getString(R.string.no_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消
                    CouponManager.resetPushFlag();
                    ReportFacade.addItem(82204);
                    BeaconReporter.reportPayAction("EnterPay_AutoBackup");
                    finish();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CouponManager.resetPushFlag();
                    finish();
                }
            });

            builder.setTitle(getString(R.string.auto_backup_need_pay_title));
            builder.setMessage(getString(R.string.auto_backup_need_pay));
            payDialog = builder.createDialog(2);
            // Touching outside does not close it, so the dialog is left through a button or the
            // cancel listener.
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.show();
            ReportFacade.addItem(82203);


        }
    }

    private void initViews() {
        setContentView(R.layout.activity_autobackup_setting);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.rel_backup_folder).setOnClickListener(this);
        photoSwitch = (ImageView) findViewById(R.id.iv_backup_photo_switch);
        photoSwitch.setOnClickListener(this);
        videoSwitch = (ImageView) findViewById(R.id.iv_backup_video_switch);
        videoSwitch.setOnClickListener(this);
        gifSwitch = (ImageView) findViewById(R.id.iv_backup_gif_switch);
        gifSwitch.setOnClickListener(this);
        notifyPermissionLayout = findViewById(R.id.rl_notify_permission);
        findViewById(R.id.fix_button).setOnClickListener(this);

        // Must exist before the first onResume, because enableAutoBackup writes into it.
        settingSnapshot = new SettingSnapshot();
        refreshSwitches();

        // Shown once per creation when backup is on, the user is VIP and permission 4 passes both
        // checks; only the repair button acts, the other two callbacks do nothing.
        if (AutoBackupManager.isBackupEnabled() && AccountInfoManager.getInstance().isVip() && !PermissionManager.needsGuide(4) && PermissionManager.isAvailable(4)) {
            CommonStyle1Dialog.show(this, GalleryActionUtils.fromHtmlRes(R.string.permission_lost_cannot_autobackup),
                    GalleryActionUtils.fromHtmlRes(R.string.permission_lost_by_system), getString(R.string.permission_lost_repair), null, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionGuideLauncher.launchAutoBackup(AutoBackupSettingActivity.this);
                            ReportFacade.addItem(82200);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }, true);
        }

    }

    public static void startFromSettings(Activity activity) {
        startWithSource(activity, 0);
    }

    /**
     * entrySource is stored before startActivity, so it stays set even if the launch throws; any
     * exception is only printed.
     */
    public static void startWithSource(Activity activity, int dialogType) {
        try {
            Intent intent = new Intent(activity, AutoBackupSettingActivity.class);
            entrySource = dialogType;
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one item per enabled media type, then cancels the current scan before requesting a
     * fresh one with true.
     */
    private void commitSettings() {
        // 上报目录选项变化数据
        if (AutoBackupManager.isPhotoBackupEnabled()) {
            ReportFacade.addItem(82207);
        }
        if (AutoBackupManager.isVideoBackupEnabled()) {
            ReportFacade.addItem(82208);
        }
        if (AutoBackupManager.isGalleryBackupEnabled()) {
            ReportFacade.addItem(82209);
        }

        AutoBackupManager.getInstance().cancelScan();
        AutoBackupManager.getInstance().requestScan(true);
    }

    /**
     * Same VIP and permission-4 condition as the startup dialog, without the backup-enabled check;
     * it runs on each onResume, so the row updates after returning from the guide.
     */
    private void updatePermissionTip() {
        if (AccountInfoManager.getInstance().isVip() && PermissionManager.isAvailable(4) && !PermissionManager.needsGuide(4)) {
            notifyPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            notifyPermissionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FolderManager.getInstance().requestSync();
        // 监听支付结果
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消监听支付结果
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it touches dialogs. Codes 4 and 5 report 82205 and code 6
     * does not. All three dismiss the loading first, which matters because checkPayAndEnable
     * returns early while loading is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        if (event.code == 4 || event.code == 5 || event.code == 6) {
            if (event.title != null && event.title.equals("auto_backup")) {
                // 自动备份功能, 支付结果页事件
                if (event.code == 4 || event.code == 5) {
                    ReportFacade.addItem(82205);
                }
                if (isLoadingShowing()) {
                    // 关闭loading
                    dismissLoadingDialog();
                }
                // 重新检测付费状态
                checkPayAndEnable();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AutoBackupManager.isBackupEnabled()) {
            // A_B_P_T_S limits the guide launch to once. The guide is started for result 20000,
            // and that result runs checkPayAndEnable, so the pay check is deferred rather than
            // skipped.
            if (!AccountPrefs.getInstance().getBoolean("A_B_P_T_S", false) && !PermissionManager.needsGuide(4) && PermissionManager.isAvailable(4)) {
                AccountPrefs.getInstance().putBooleanValue("A_B_P_T_S", true);
                ReportFacade.addItem(82200);
                PermissionGuideLauncher.launchAutoBackupForResult(this, 20000);
            } else {
                checkPayAndEnable();
            }
        } else {
            checkPayAndEnable();
        }
        updatePermissionTip();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful return shows a loading dialog that stays until onEvent dismisses it;
            // until then checkPayAndEnable will not show the pay dialog.
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    // 从支付页返回时显示loading
                    showCancelableLoading(getString(R.string.auto_backup_pay_result_loading), false);
                }
                break;
            case 20000:
                checkPayAndEnable();
                break;
            case 30000:
                // Folder picker result. The catch of Throwable leaves folders null if reading the
                // extra fails.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> folders = null;
                    try {
                        folders = data.getStringArrayListExtra("sel_folders");
                    } catch (Throwable e) {
                    }
                    if (folders != null) {
                        // The break reports 82211 at most once, on the first screenshot folder
                        // found.
                        for (String folder : folders) {
                            FolderInfo fi = new FolderInfo();
                            fi.path = folder;
                            if (fi.isScreenShot()) {
                                ReportFacade.addItem(82211);
                                break;
                            }
                        }
                    }
                    // Runs even when folders is null. folderAdded is not set here; onBackPressed
                    // detects the change by comparing against the snapshot.
                    AutoBackupManager.getInstance().setBackupPaths(folders);
                }
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {

        // finish only schedules teardown, so the commit logic below still runs in this call.
        finish();

        // 目录调整过, 直接提交扫描
        if (folderAdded) {
            commitSettings();
            return;
        }

        // Without a snapshot, backup was never enabled in this instance, so there is nothing to
        // compare and no scan is committed.
        if (!snapshotLoaded) {
            return;
        }

        boolean changed = false;

        if (AutoBackupManager.isGalleryBackupEnabled() != settingSnapshot.gifEnabled || AutoBackupManager.isPhotoBackupEnabled() != settingSnapshot.photoEnabled || AutoBackupManager.isVideoBackupEnabled() != settingSnapshot.videoEnabled) {
            changed = true;
        }

        if (!changed) {
            List<String> local = AutoBackupManager.getInstance().getBackupPaths();
            // List equality is order-sensitive, so the same folders in a different order count as
            // a change.
            if (!local.equals(settingSnapshot.folders)) {
                changed = true;
            }
        }

        if (changed) {
            commitSettings();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fix_button:
                PermissionGuideLauncher.launchAutoBackup(this);
                ReportFacade.addItem(82200);
                break;
            case R.id.main_title_back_btn:
                onBackPressed();
                break;
            case R.id.iv_backup_photo_switch:
                // The view is flipped first and its new state is then persisted, so the stored
                // flag matches what is shown.
                photoSwitch.setSelected(!photoSwitch.isSelected());
                AutoBackupManager.setPhotoBackupEnabled(photoSwitch.isSelected());
                break;
            case R.id.iv_backup_video_switch:
                videoSwitch.setSelected(!videoSwitch.isSelected());
                AutoBackupManager.setVideoBackupEnabled(videoSwitch.isSelected());
                break;
            case R.id.iv_backup_gif_switch:
                gifSwitch.setSelected(!gifSwitch.isSelected());
                AutoBackupManager.setGalleryBackupEnabled(gifSwitch.isSelected());
                break;
            case R.id.rel_backup_folder:
                // Passes the current paths with request code 30000; the result is handled in
                // onActivityResult.
                FolderSelectActivity.start(this, AutoBackupManager.getInstance().getBackupPaths(), 30000);
                ReportFacade.addItem(82210);
                break;
        }

    }

    /**
     * Called once from initViews; after that the click handlers keep the views in sync.
     */
    private void refreshSwitches() {
        boolean pB = AutoBackupManager.isPhotoBackupEnabled();
        boolean vB = AutoBackupManager.isVideoBackupEnabled();
        boolean gB = AutoBackupManager.isGalleryBackupEnabled();

        photoSwitch.setSelected(pB);
        videoSwitch.setSelected(vB);
        gifSwitch.setSelected(gB);
    }

    /**
     * Inner class holding plain values. folders is filled with addAll into its own list, so later
     * changes to the manager's list do not alter it.
     */
    private class SettingSnapshot {
        public boolean gifEnabled;
        public boolean photoEnabled;
        public boolean videoEnabled;
        public ArrayList<String> folders = new ArrayList<>();
    }
}
