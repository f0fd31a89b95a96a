/*
 * Provides the entry points that start, resume, update, retry or remove app downloads. Each start
 * method stamps a mode on the DownloadAppInfo and calls enqueue. enqueue runs
 * checkDownloadConditions and, only if it passes, sends a Message holding a one-item list through
 * DownloadAppLocalClient. The checks run in a fixed order: an already-present APK, which is
 * installed instead of downloaded, then network, then mounted external storage, then free space.
 * Each failed check shows a toast, except the APK case, and ad statistics are recorded only for
 * MODE_NEW requests that carry a CardAdInfo.
 */
package com.tencent.gallerymanager.service.downloadapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.StorageStats;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.model.CardAdInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAppUtils {

    /**
     * 检查下载条件
     */
    private static boolean checkDownloadConditions(DownloadAppInfo info) {
        if (null == info) {
            return false;
        }
        CardAdInfo adInfo = info.cardAdInfo;
        int mode = info.mode;
        // adInfo.type 0 and 1 select different report items. Any other type skips the item but
        // still records the parameter value.
        if (mode == DownloadMode.MODE_NEW && null != adInfo) {
            if (adInfo.type == 0) {
                ReportFacade.addItem(80302);
            } else if (adInfo.type == 1) {
                ReportFacade.addItem(80311);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(adInfo.adId, adInfo.positionId, 17));
        }
        // 安装包是否存在
        if (!TextUtils.isEmpty(info.fileName)) {
            // The APK is expected in StoragePaths.getApkDir() under info.fileName; an empty
            // fileName skips this check.
            String path = StoragePaths.getApkDir() + File.separator + info.fileName;
            if (fileExists(path)) {
                DownloadAppUtils.installApk(path);
                if (mode == DownloadMode.MODE_NEW && null != adInfo) {
                    if (adInfo.type == 0) {
                        ReportFacade.addItem(80303);
                    } else if (adInfo.type == 1) {
                        ReportFacade.addItem(80312);
                    }
                    ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(adInfo.adId, adInfo.positionId, 18));
                }
                // Returning false means no download is queued: the file already on disk goes to
                // the installer, and no toast is shown.
                return false;
            }
        }

        // 网络是否可用
        if (!DownloadAppUtils.isNetworkAvailable()) {
            ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_network_unavild, ToastUtils.TipType.TYPE_ORANGE);
            if (mode == DownloadMode.MODE_NEW && null != adInfo) {
                if (adInfo.type == 0) {
                    ReportFacade.addItem(80276);
                } else if (adInfo.type == 1) {
                    ReportFacade.addItem(80282);
                }
                ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(adInfo.adId, adInfo.positionId, 8));
            }
            return false;
        }
        // sdcard 是否可用
        if (!DownloadAppUtils.isSdcardAvailable()) {
            ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_sdcard_empty, ToastUtils.TipType.TYPE_ORANGE);
            if (mode == DownloadMode.MODE_NEW && null != adInfo) {
                if (adInfo.type == 0) {
                    ReportFacade.addItem(80277);
                } else if (adInfo.type == 1) {
                    ReportFacade.addItem(80283);
                }
                ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(adInfo.adId, adInfo.positionId, 9));
            }
            return false;
        }
        // sdcard 空间是否足够
        if (!DownloadAppUtils.hasEnoughSpace(info.size)) {
            ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_sdcard_not_enough, ToastUtils.TipType.TYPE_ORANGE);
            if (mode == DownloadMode.MODE_NEW && null != adInfo) {
                if (adInfo.type == 0) {
                    ReportFacade.addItem(80278);
                } else if (adInfo.type == 1) {
                    ReportFacade.addItem(80284);
                }
                ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(adInfo.adId, adInfo.positionId, 10));
            }
            return false;
        }
        if (mode == DownloadMode.MODE_NEW && null != adInfo) {
            if (adInfo.type == 0) {
                ReportFacade.addItem(80273);
            } else if (adInfo.type == 1) {
                ReportFacade.addItem(80279);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(adInfo.adId, adInfo.positionId, 5));
        }
        // All checks passed, so enqueue may send the download request.
        return true;
    }


    private static void enqueue(DownloadAppInfo info) {
        if (!checkDownloadConditions(info)) {
            return;
        }
        Message msg = new Message();
        // what 0 marks a download request; sendRemoveMessage uses what 1 with a list of file
        // names.
        msg.what = 0;
        List<DownloadAppInfo> downloadAppInfos = new ArrayList<>();
        downloadAppInfos.add(info);
        msg.obj = downloadAppInfos;
        DownloadAppLocalClient.getInstance().sendMessage(msg);
        // The toast appears once the message is handed to the client, which may only queue it
        // until the service binds.
        ToastUtils.showBottomTipByRes(R.string.str_begin_download_app, ToastUtils.TipType.TYPE_GREEN);
    }

    /**
     * 首次开始下载
     */
    public static void startNew(DownloadAppInfo info) {
        if (null == info) {
            return;
        }
        // The mode must be set before enqueue, because checkDownloadConditions records ad
        // statistics only when the mode is MODE_NEW.
        info.mode = DownloadMode.MODE_NEW;
        enqueue(info);
    }

    /**
     * 恢复下载
     */
    public static void startResume(DownloadAppInfo info) {
        if (null == info) {
            return;
        }
        // Resume, update and retry go through the same checks but never record ad statistics.
        info.mode = DownloadMode.MODE_RESUME;
        enqueue(info);
    }


    /**
     * 启动更新下载
     */
    public static void startUpdate(DownloadAppInfo info) {
        if (null == info) {
            return;
        }
        info.mode = DownloadMode.MODE_UPDATE;
        enqueue(info);
    }

    /**
     * 启动失败重新下载
     */
    public static void startRetry(DownloadAppInfo info) {
        if (null == info) {
            return;
        }
        info.mode = DownloadMode.MODE_RETRY;
        enqueue(info);
    }

    /**
     * 安装 apk
     */
    public static void installApk(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Context context = AppContextHolder.context;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UiUtils.isSdkAbove(Build.VERSION_CODES.N)) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.tencent.gallerymanager.apkfileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        try {
            // A failure here, for example when no activity handles the APK type, is logged and
            // swallowed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断路径是否存在 true 存在
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 网络是否可用 true可用
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetConnected(AppContextHolder.context);
    }

    /**
     * 空间是否足够 true足够
     */
    public static boolean hasEnoughSpace(long fileSize) {
        // Unmounted external storage always counts as not enough space.
        if (StorageUtil.isExternalStorageMounted()) {
            StorageStats.SpaceInfo si = new StorageStats.SpaceInfo();
            StorageStats.getExternalSpace(si);
            // The comparison is strict. For example, a size of 100 with exactly 100 bytes
            // available returns false.
            return fileSize < si.availableBytes;
        }
        return false;
    }

    /**
     * sdcard 是否可用 true 可用
     */
    public static boolean isSdcardAvailable() {
        return StorageUtil.isExternalStorageMounted();
    }

    /**
     * info must be non-null, since its fileName is read without a check.
     */
    public static void sendRemoveMessage(DownloadAppInfo info) {
        Message msg = new Message();
        msg.what = 1;
        List<String> fileNames = new ArrayList<>();
        fileNames.add(info.fileName);
        msg.obj = fileNames;
        DownloadAppLocalClient.getInstance().sendMessage(msg);
    }

}
