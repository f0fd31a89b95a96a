/*
 * Decides when the GIF-reminder icon is downloaded and when the reminder is shown. The icon is a
 * fixed file under the download directory. pullGifRemindImage queues that file through
 * GalroDorPullImageWorker when shouldShowGifRemind allows it. showGifRemind posts the reminder
 * only while the current time lies inside a CloudConfigReader window and the file exists. A
 * PrefStore boolean, set by GifRemindHandler, forces a new download even when the file is present.
 */
package com.tencent.gallerymanager.gifremind;

import android.text.TextUtils;

import app.storage.FileUtil;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorPullImageWorker;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.event2.PlaceholderEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.RedDotSettings;
import com.tencent.gallerymanager.prefs.StoragePaths;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * GIF提醒管理.
 */
public class GifRemindManager {
    /**
     * 是否需要拉取gif提示图标.
     *
     * @return boolean
     */
    public static boolean shouldShowGifRemind() {
// 首先判断图标url不为空
        if (TextUtils.isEmpty(CloudConfigReader.getGotoRealBackupIntervalUser())) {
            return false;
        }
        // With the flag set, a download is wanted whatever file already exists; without it, a
        // download is wanted only when no file exists yet.
        if (isGifRemindDisabled()) {
            return true;
        }

        return !isGifRemindDownloaded();
    }

    private static boolean isGifRemindDownloaded() {
        String imgPath = getGifRemindDir();
        // An empty path means there is no download directory, so the icon counts as missing.
        if (!TextUtils.isEmpty(imgPath)) {
            if (FileUtil.fileExists(imgPath)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGifRemindDisabled() {
        return PrefStore.getInstance().getBoolean("C_P_I_G_R_N_U", false);
    }

    private static boolean canShowGifRemind() {
        boolean showEnable = CloudConfigReader.isGotoRealSurvey();
        if (!showEnable) {
            return false;
        }
        if (!isInGifRemindWindow()) {
            return false;
        }
        return true;
    }

    public static boolean isInGifRemindWindow() {
        // The window is in seconds and excludes both ends: with bounds 100 and 200, a time of 150
        // passes while 100 or 200 fail. The icon file must also exist.
        long sec = System.currentTimeMillis() / 1000L;
        return CloudConfigReader.getGotoRealBackupType() < sec && sec < CloudConfigReader.getGotoRealBackupSurveyTotal()
                && isGifRemindDownloaded();
    }

    public static void pullGifRemindImage() {
        if (!shouldShowGifRemind()) {
            return;
        }
        String url = CloudConfigReader.getGotoRealBackupIntervalUser();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download target is the same path isGifRemindDownloaded checks, so once the file is
        // there, later pulls stop unless the flag is set.
        GalroDorPullImageWorker.enqueue(1, url, getGifRemindDir());
    }

    public static void setGifRemindDisabled(boolean disabled) {
        PrefStore.getInstance().putBoolean("C_P_I_G_R_N_U", disabled);
    }

    /**
     * 在展示期内且图标已下载时，标记小红点并通知展示gif提示.
     **/
    public static void showGifRemind() {
        boolean canShow = canShowGifRemind();
        if (!canShow) {
            return;
        }
        RedDotSettings.markMomentEnter();
        EventBus.getDefault().post(new PlaceholderEvent(1));
    }

    public static String getGifRemindDir() {
        String imgDir = StoragePaths.getDownloadDir();
        // Stays empty when the download directory is unknown, which isGifRemindDownloaded treats
        // as not downloaded.
        String imgPath = "";
        if (!TextUtils.isEmpty(imgDir)) {
            imgPath = imgDir + File.separator + "gif_remind_image";
        }
        return imgPath;
    }
}
