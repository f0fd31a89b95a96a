/*
 * Promotion task that prompts a user to back up photos when at least five local non-video images
 * have isReady() false. It is skipped after a recent update and within seven days of the time
 * stored under L_B_U_P_T. preprocess recounts the candidates and records the newest one's path;
 * isReady and getDisplay then read those results, so preprocess must run first. Clicking opens the
 * cloud photo selection screen.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import java.util.ArrayList;

/**
 * [功能说明] 老用户7天未引导备份任务
 *
 */
public class OldUserBackupTask extends BaseTask {
    private String latestPhotoPath = "";
    private int photoCount = 0;
    private int minPhotoCount = 5;//最小备份数量
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, which fits in an int; the comparison in preprocess
     * widens it to long.
     */
    private int reminderIntervalMs = 7 * 24 * 3600 * 1000; //7天的间隔


    public OldUserBackupTask() {
        super(2003, "\u8001\u7528\u62377\u5929\u672a\u5f15\u5bfc\u5907\u4efd\u4efb\u52a1", 2000);
    }

    @Override
    public void onTaskClick(Activity activity, Object promo, Object data) {
        super.onTaskClick(activity, promo, data);
        Intent intent = new Intent(activity, SelectCloudPhotoActivity.class);
        intent.putExtra("key_from", "from_ai_task");
        activity.startActivity(intent);
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(1, latestPhotoPath);
    }

    @Override
    public boolean isReady() {
        return photoCount >= minPhotoCount;
    }

    @Override
    public void preprocess() {
        super.preprocess();
        photoCount = 0;
        // Returning here leaves photoCount at zero, so isReady stays false.
        if (VersionStateHelper.isRecentUpdate()) {
            return;
        }
        // only remind once the interval since the last stored time has passed
        if ((System.currentTimeMillis() - PrefStore.getInstance().getLong("L_B_U_P_T", 0L)) < reminderIntervalMs) {
            return;
        }
        ArrayList<ImageInfo> timeListLocal = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        // Fewer than five images in total cannot yield five candidates, so the scan is skipped.
        if (timeListLocal == null || timeListLocal.size() < minPhotoCount) {
            return;
        }

        long latestTime = 0;
        for (ImageInfo info : timeListLocal) {
            // Once five are counted, later entries are skipped, so latestPhotoPath is the newest
            // among the first five matches in list order, not in the whole list.
            if (info == null || photoCount >= minPhotoCount) {
                continue;
            }
            if (!info.isReady() && !ImageInfoUtils.isVideo(info)) {
                if (info.createTime > latestTime) {
                    latestTime = info.createTime;
                    latestPhotoPath = info.path;
                }
                photoCount++;
            }
        }
    }

    @Override
    public String getExtraText() {
        return "\u4e00\u952e\u5907\u4efd\u7167\u7247\uff0c\u56de\u5fc6\u4e0d\u4e22\u5931\uff01";
    }

    @Override
    public String getName() {
        return "\u597d\u591a\u5929\u90fd\u6ca1\u5907\u4efd\u5566";
    }

}
