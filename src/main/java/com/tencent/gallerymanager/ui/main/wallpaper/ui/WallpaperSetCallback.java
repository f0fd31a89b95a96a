/*
 * Finishes the apply flow for the activity reached through runnable.task. On failure it shows a
 * tip, closes the loading dialog and exits without success. On success it stores index 0 and the
 * current time under the wallpaper preference keys, sends single or batch usage reports, and
 * reports an online image's file name. It then exits with success, which posts the refresh event.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperSetter;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.util.ToastUtils;

class WallpaperSetCallback implements WallpaperSetter.WallpaperSetCallback {
    final WallpaperApplyRunnable runnable;

    WallpaperSetCallback(WallpaperApplyRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFailed() {
        ToastUtils.showBottomTip(runnable.task.activity.getString(R.string.set_wallpaper_fail), ToastUtils.TipType.TYPE_ORANGE);
        runnable.task.activity.dismissLoadingDialog();
        runnable.task.activity.exitPage(false);
    }

    @Override
    public void onSuccess() {
        ToastUtils.showBottomTip(runnable.task.activity.getString(R.string.set_wallpaper_success), ToastUtils.TipType.TYPE_GREEN);
        AppConfig.putInt(runnable.task.activity, "W_P_I", 0);
        AppConfig.putLong(runnable.task.activity, "W_PL_CT", System.currentTimeMillis());
        // One entry and several entries send different reports, each with an extra report when the
        // user changed any zoom.
        if (runnable.task.wallpapers.size() == 1) {
            ReportFacade.addItem(81508);
            if (runnable.task.activity.modified) {
                ReportFacade.addItem(81513);
            }
        } else if (runnable.task.wallpapers.size() > 1) {
            ReportFacade.addItem(81507);
            if (runnable.task.activity.modified) {
                ReportFacade.addItem(81512);
            }
        }

        if (40 == runnable.task.activity.fromType) {
            ReportFacade.addItem(81521);
        } else {
            ReportFacade.addItem(81522);
        }

        // 如果应用过在线壁纸,则上报使用过的在线壁纸
        WallpaperDBItem item = runnable.task.state.item;
        // task.state is the entry handled by whichever task finished last. That can differ from
        // the first entry, which is the one that was applied.
        if (item != null && item.isOnline) {
            ReportFacade.addItem(81572);
            WallpaperDBItem dbItem = runnable.task.state.item;
            if (dbItem != null) {
                try {
                    String imagePath = dbItem.getPreviewUrl();
                    // The image name is the text after the last slash, so ".../a/b.jpg" gives
                    // "b.jpg". With no slash, the index is -1 and the whole string is used. A
                    // parsing failure is printed and does not stop the flow.
                    int index = imagePath.lastIndexOf("/");
                    String imageName = imagePath.substring(index + 1);
                    if (!TextUtils.isEmpty(imageName)) {
                        BeaconReporter.reportWallpaperUsed(imageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        runnable.task.activity.dismissLoadingDialog();
        runnable.task.activity.exitPage(true);
    }
}
