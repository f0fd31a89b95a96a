/*
 * Promotion task like the seven-day backup reminder but limited to today. It counts local
 * non-video images created since midnight whose isReady() is false, stops at five, and becomes
 * ready once five are found. preprocess must run before isReady and getDisplay, which read its
 * count and the newest image path. Clicking opens the cloud photo selection screen.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TodayUnbackedTask extends BaseTask {
    private String latestPhotoPath = "";
    private int photoCount = 0;
    private int minPhotoCount = 5;


    public TodayUnbackedTask() {
        super(2001, "\u5f53\u5929\u672a\u5907\u4efd\u7167\u7247\u4efb\u52a1", 2000);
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
        ArrayList<ImageInfo> timeListLocal = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        // Fewer than five images in total cannot give five matches, so the scan is skipped.
        if (timeListLocal == null || timeListLocal.size() < minPhotoCount) {
            return;
        }
        long latestTime = 0;
        // Builds today's midnight in the default time zone from the current time, as the lower
        // bound for creation times.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todayTimeMill = calendar.getTimeInMillis();
        for (ImageInfo info : timeListLocal) {
            // After five matches later entries are skipped, so latestPhotoPath is the newest among
            // the first five matches in list order.
            if (info == null || photoCount >= minPhotoCount) {
                continue;
            }
            // Both the midnight bound and TimeUtils.isToday must pass; e.g. a photo taken at 23:50
            // yesterday fails the first check.
            if (info.createTime >= todayTimeMill && TimeUtils.isToday(info.createTime) && !info.isReady() && !ImageInfoUtils.isVideo(info)) {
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
        return "\u5907\u4efd\u7167\u7247\u5230\u4e91\u7aef\u5c31\u4e0d\u6015\u4e22\u5566";
    }

    @Override
    public String getName() {
        return "\u60f3\u6c38\u5b58\u4eca\u65e5\u7f8e\u597d\uff1f";
    }

}
