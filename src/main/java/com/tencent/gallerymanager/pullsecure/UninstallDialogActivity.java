/*
 * A dialog-style activity that promotes one fixed APK and tracks its download. It registers on
 * EventBus in onCreate and unregisters in onDestroy. In between, DownloadItem events for that
 * APK's file name pass through updateDownloadState, which sets the button label and records the
 * last status. onResume closes the screen if the promoted package is already installed, or shows
 * the install label if the APK file already sits in the APK directory. A click on the button then
 * picks an action from the recorded status and whether that file exists.
 */
package com.tencent.gallerymanager.pullsecure;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.DownloadItem;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.SignatureUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UninstallDialogActivity extends Activity implements View.OnClickListener {

    private TextView uninstallTipsView;
    private TextView garbageView;
    private TextView downloadButton;
    private ImageView closeButton;

    /**
     * Last status seen by updateDownloadState; it stays null until the first update, so until then
     * a click is decided by the file check alone.
     */
    private DownloadItem.DownloadStatus downloadStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_unistall);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //已经安装就不显示这个了
        if (SignatureUtils.isPackageInstalled(getApplicationContext(), "com" +
                ".tencent.qqpimsecure")) {
            finish();
        } else if (isApkDownloaded()) {
            // A synthetic item with an empty name and FINISH status goes straight to
            // updateDownloadState, skipping onEvent's file-name filter, so the label reads
            // install.
            updateDownloadState(new DownloadItem("", DownloadItem.DownloadStatus.STATUS_FINISH, 0));
        } else {
            downloadButton.setText(getString(R.string.download));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from reaching a destroyed activity and its views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initViews() {
        uninstallTipsView = (TextView) findViewById(R.id.tv_uninstall_tips);
        garbageView = (TextView) findViewById(R.id.tv_garbage);
        LinearLayout apkCleanLayout = (LinearLayout) findViewById(R.id.ll_apk_clean);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        showRandomCleanupTips();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_download:
                ReportFacade.addItem(82991);
                handleDownloadClick();
                break;
        }
    }


    /**
     * 显示随机的自动清理内容
     */
    private void showRandomCleanupTips() {
        // 随机内容
        int randomAxSize = (int) (Math.random() * 11 + 25);

        // These figures are random, not measured: the MB value above is 25 to 35, and this one is
        // truncated to an int in 109..156 and then divided by 100, giving 1.09 to 1.56.
        float randomGarbageSize = (int) (Math.random() * 48 + 109) / 100.0f;

        // Html.fromHtml turns the font tag into a colored span around the number.
        String apkCleanup = String.format("剩余<font color='#FFB625'> %dMB </font>安装包待清理", randomAxSize);
        Spanned apkCleanupDisplay = Html.fromHtml(apkCleanup);
        String garbageTips = String.format("还有共<font color='#FFB625'> %.2f" + " G</font>垃圾可清理", randomGarbageSize);
        Spanned garbageDisplay = Html.fromHtml(garbageTips);
        uninstallTipsView.setText(apkCleanupDisplay);
        garbageView.setText(garbageDisplay);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadItem item) {
        // Only events whose name matches the promoted APK file name, ignoring case, update this
        // screen; other downloads' events are dropped.
        if (item == null || item.name == null || !item.name.equalsIgnoreCase("com.tencent.qqpimsecure7.15.0.apk")) {
            return;
        }
        updateDownloadState(item);
    }

    private void updateDownloadState(DownloadItem download) {
        String log = "downloadstatus:" + download.status;
        downloadStatus = download.status;
        // IDLE shows the downloading label, not the download label.
        switch (download.status) {
            case STATUS_IDLE:
                downloadButton.setText(getString(R.string.downloading));
                break;
            case STATUS_DOWNLOADING:
                // With progress 0 the plain downloading label is shown instead of a formatted
                // zero.
                if (download.progress > 0) {
                    String display = String.format(Locale.getDefault(), getString(R.string.ad_app_download_process), download.progress);
                    downloadButton.setText(display);
                } else {
                    downloadButton.setText(getString(R.string.downloading));
                }
                break;
            case STATUS_PAUSE:
            // Paused and failed downloads share the continue label.
            case STATUS_FAIL:
                downloadButton.setText(getString(R.string.download_continue));
                break;
            case STATUS_FINISH:
                downloadButton.setText(getString(R.string.install));
                break;
            default:
                downloadButton.setText(getString(R.string.download));
        }
    }

    private boolean isApkDownloaded() {
        boolean downloadFailAndExist = false;
        //查询缓存文件中是否存在该文件
        String downloadKey = StoragePaths.getApkDir() + File.separator + "com.tencent.qqpimsecure7.15.0.apk";
        // Only the file's existence is checked, not its size or contents.
        downloadFailAndExist = new File(downloadKey).exists();

        return downloadFailAndExist;
    }

    private void handleDownloadClick() {
        // The status comes only from updateDownloadState. While it is DOWNLOADING a click sends a
        // remove message for the same app info instead of installing or starting a new download.
        if (downloadStatus == DownloadItem.DownloadStatus.STATUS_DOWNLOADING) {
            resumeDownload();
        } else if (isApkDownloaded()) {
            // The path is built the same way as in isApkDownloaded, so the file that was checked
            // is the one passed on.
            DownloadAppUtils.installApk(StoragePaths.getApkDir() + File.separator + "com.tencent.qqpimsecure7.15.0.apk");
        } else {
            checkNetworkAndDownload();
        }
    }

    private void resumeDownload() {
        DownloadAppUtils.sendRemoveMessage(createAppInfo());
    }

    private void checkNetworkAndDownload() {
        if (NetworkUtils.isNetConnected(this)) {
            // Off WiFi the download waits for the user to confirm in a dialog. The cancel and
            // dismiss callbacks do nothing, so no download starts.
            if (NetworkUtils.getNetType(UninstallDialogActivity.this) != NetworkUtils.NetworkType2.WIFI) {
                CommonDialog.show(this, GalleryActionUtils.getStringRes(R.string.ad_app_download_tips_title),
                        GalleryActionUtils.getStringRes(R.string.ad_app_download_tips_subtitle),
                        GalleryActionUtils.getStringRes(R.string.download_now),
                        GalleryActionUtils.getStringRes(R.string.download_cancel),
                        0, (dialog, which) -> onDownloadConfirmed(dialog, which),
                        (dialog, which) -> {
                        }, (dialog) -> {

                });
            } else {
                DownloadAppUtils.startNew(createAppInfo());
            }
        } else {
            // With no connection only a toast is shown and nothing is queued.
            ToastUtils.showBottomTipByRes(R.string.ad_app_download_no_connect_tips, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private void onDownloadConfirmed(DialogInterface dialogInterface, int i) {
        DownloadAppUtils.startNew(createAppInfo());
    }

    /**
     * A new object with the same fields is built on each call. Its fileName must match the name
     * used in onEvent and isApkDownloaded for progress and install to line up.
     */
    private DownloadAppInfo createAppInfo() {
        DownloadAppInfo appInfo = new DownloadAppInfo();
        appInfo.appName = "安全卫士—聊天清理";
        appInfo.packageName = "com.tencent.qqpimsecure";
        appInfo.fileName = "com.tencent.qqpimsecure7.15.0.apk";
        appInfo.downloadUrl = "https://download.example/s?aid=index&p=1&c=102901&vt=1&pf=0";
        return appInfo;
    }
}
