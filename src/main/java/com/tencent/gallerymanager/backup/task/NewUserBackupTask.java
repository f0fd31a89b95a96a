/*
 * Becomes ready when the app was recently updated and the local timeline holds at least five
 * photos that are not null, not videos and whose isReady() returns false. preprocess() counts such
 * photos up to five and takes the path of the newest one among them as the cover. A click opens
 * SelectCloudPhotoActivity, marked as coming from the task.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import java.util.ArrayList;

/**
 * 新用户任务
 */
public class NewUserBackupTask extends BaseTask {

    /**
     * Counted afresh by each preprocess() call; it never goes past requiredCount.
     */
    private int photoCount = 0;

    /**
     * Not reset by preprocess(), so it keeps its last value when a later run counts no photos.
     */
    private String coverPath = "";

    private int requiredCount = 5;


    public NewUserBackupTask() {
        super(2002, "新用户引导备份任务", 2000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        photoCount = 0;
        // With no recent update, photoCount stays 0 and the task is not ready.
        if (!VersionStateHelper.isRecentUpdate()) {
            return;
        }


        // 获取当前的时间轴
        ArrayList<ImageInfo> imageInfos = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        // Fewer than five timeline entries in total can never produce five countable photos, so
        // the scan is skipped.
        if (imageInfos == null || imageInfos.size() < requiredCount) {
            return;
        }
        long lastCreateTime = 0;
        for (ImageInfo imageInfo : imageInfos) {
            // Once five photos are counted, every later entry is skipped, so the cover is the
            // newest among those first five, not among the whole list.
            if (imageInfo == null || photoCount >= requiredCount || imageInfo.isReady() || ImageInfoUtils.isVideo(imageInfo)) {
                continue;
            }
            // Strictly greater, so on equal createTime values the earlier entry keeps the cover.
            if (imageInfo.createTime > lastCreateTime) {// 记录最新的一张图片当封面
                coverPath = imageInfo.path;
                lastCreateTime = imageInfo.createTime;
            }
            photoCount++;
        }
        String tag = AiTaskManager.TAG;
        String message = "today photo size =" + photoCount;
    }

    @Override
    public boolean isReady() {
        return photoCount >= requiredCount;
    }


    @Override
    public void onTaskClick(Activity activity, Object data, Object tag) {
        super.onTaskClick(activity, data, tag);
        Intent intent = new Intent(activity, SelectCloudPhotoActivity.class);
        // This extra tells the selection screen that it was opened from this task.
        intent.putExtra("key_from", "from_ai_task");
        activity.startActivity(intent);
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(1, coverPath);
    }

    @Override
    public String getName() {
        return "体验相册第一步";
    }

    @Override
    public String getExtraText() {
        return "先从备份一张照片开始吧";
    }
}
