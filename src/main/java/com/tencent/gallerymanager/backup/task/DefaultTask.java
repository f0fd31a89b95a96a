/*
 * Fallback card with a fixed title and subtitle; it reports ready on every check and ignores taps.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;

/**
 * 兜底默认任务，总是可展示，点击后不跳转
 */

public class DefaultTask extends BaseTask {

    /**
     * Fixed texts; nothing in this class changes them.
     */
    private String title = "我是你的相册君";
    private String subtitle = "倾心为您服务～";

    public DefaultTask() {
        super(8001, "默认任务", 8000);
    }
    
    /**
     * Does nothing on tap and, unlike the other tasks, does not call super.onTaskClick.
     */
    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(5, R.drawable.battery_full);
    }

    @Override
    public String getExtraText() {
        return this.subtitle;
    }

    @Override
    public String getName() {
        return title;
    }

    /**
     * Returns 2, where the almanac and festival tasks return 1.
     */
    @Override
    public int getPriority() {
        return 2;
    }

    /**
     * Needs no preprocessing or data, so readiness never depends on state.
     */
    @Override
    public boolean isReady() {
        return true;
    }
}
