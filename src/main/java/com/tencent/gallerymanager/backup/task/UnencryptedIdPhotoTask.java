/*
 * Suggests protecting ID photos when new ones appear. preprocess loads classified images for 2000,
 * picks the newest entry that is neither a video nor isReady() as the card image, and sets
 * newCount to the list size minus the count stored under "C_L_H_C". isReady compares newCount with
 * threshold, and tapping hands a backup-notification intent to IdPhotoLockHelper.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.classification.IdPhotoLockHelper;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

/**
 * 未加密证件照任务：新增证件照数量达到阈值时提示
 */

public class UnencryptedIdPhotoTask extends BaseTask {
    
    private int newCount = 0;   //新增证件照
    private int threshold = 1;  //阈值，数量>=1才弹
    private String path = "";   //最新未加密的证件照片路径

    public UnencryptedIdPhotoTask() {
        super(4001, "新增未加密证件照", 4000);
    }

    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
        super.onTaskClick(activity, message, extra);
        // Other activity types get only the base click handling.
        if (activity instanceof BaseFragmentTintBarActivity) {
            Intent intent = new Intent();
            intent.putExtra("frame_path", "back_up_notification_id_photo");
            IdPhotoLockHelper.handleBackupNotification(intent, (BaseFragmentTintBarActivity) activity);
        }
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(1, path);
    }

    @Override
    public boolean isReady() {
        return newCount >= threshold;
        
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Reset first so that an empty list leaves the task not ready.
        newCount = 0;
        ArrayList<AbsImageInfo> imageInfos = ClassifyManager.getInstance().getClassifiedImages(2000);
        if (CollectionUtils.isCollectionEmpty(imageInfos)) {
            return;
        }
        long time = 0;
        // 取未加密且创建时间最近的一张
        for (AbsImageInfo info : imageInfos) {
            if (info == null) continue;
            // Skipped images still count in newCount, which uses the full list size.
            if (info.isReady() || ImageInfoUtils.isVideo(info)) continue;
            if (info.createTime > time) {
                path = info.path;
                time = info.createTime;
            }
        }
        int count = imageInfos.size();
        int lastCount = PrefStore.getInstance().getInt("C_L_H_C", 0);
        // Example: 5 images now and 3 stored give 2, which meets the threshold of 1; a total below
        // the stored value goes negative and is not ready.
        newCount = count - lastCount; //新增证件照数量
    }

    @Override
    public String getExtraText() {
        return "快去加密防盗用吧";
    }

    @Override
    public String getName() {
        return "隐私照片潜在危险";
    }

}
