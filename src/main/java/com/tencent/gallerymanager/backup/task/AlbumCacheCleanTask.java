/*
 * Recommends clearing the album cache when the cleanable size from PushDataHelper reaches 20 MiB,
 * and opens the cache-clean page on tap. isReady both makes the decision and stores the formatted
 * size, which getExtraText puts into its message, so isReady must run before the text is read.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.push.data.PushDataHelper;

/**
 * 缓存清理任务：可清理的缓存达到20M时提示
 */

public class AlbumCacheCleanTask extends BaseTask {

    /**
     * Formatted cleanable size; only a successful isReady writes it, and it keeps that value until
     * the next one.
     */
    private String cacheSize = "";

    public AlbumCacheCleanTask() {
        super(1003, "缓存清理任务", 1000);
    }

    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
        super.onTaskClick(activity, message, extra);
        AlbumCacheCleanActivity.launchPageFrom(activity, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(2, R.drawable.ai_task_clean_icon);
    }

    @Override
    public String getExtraText() {
        return String.format("一键清缓存，释放%s", cacheSize);
    }

    @Override
    public boolean isReady() {
        long cleanSize = PushDataHelper.INSTANCE.getCleanSize();
        // 20 * 1024 * 1024 = 20,971,520 bytes; the check is inclusive, so exactly that size
        // qualifies.
        if (cleanSize >= 20 * 1024 * 1024) { // 清理缓存总阈值-20M
            cacheSize = FileSizeUtil.formatSize(cleanSize);
            String tag = AiTaskManager.TAG;
            String log = "cacheSize=" + cacheSize;
            return true;
        }
        String tag = AiTaskManager.TAG;
        String log = "photo cache not need clean size=" + cleanSize;
        return false;
    }

    @Override
    public String getName() {
        return "空间又不够用了？";
    }

}
