/*
 * Chooses an on-this-day story with total 17 from StoryManager's story map as a task and opens its
 * detail screen on click. preprocess() keeps date keys whose part after the first four characters
 * contains the current month. findStory() tests each kept list, and the largest numeric key with a
 * hit is rerun so that selectedItem belongs to it. The title puts the chosen story's coverPath
 * into "在%s的回忆", and the display uses its first image, so preprocess() must run before these
 * getters.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 往年今日——旅行故事任务
 */

public class TravelStoryTask extends BaseTask {

    /**
     * Set only by findStory(); it stays null when no story with total 17 qualifies.
     */
    private StoryDbItem selectedItem = null;

    private String titleFormat = "在%s的回忆";

    private String subtitle = "点我，去看看吧";

    public TravelStoryTask() {
        super(3004, "当天有往年今日（旅行）故事任务", 3000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Reset first so that a story from an earlier run does not stay selected.
        selectedItem = null;

        HashMap<String, CopyOnWriteArrayList<StoryDbItem>> storyMap = StoryManager.getInstance().getStoryMapCopy();
        if (storyMap == null || storyMap.isEmpty()) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 当前月份
        final String currentDay = calendar.get(Calendar.MONTH) + 1 + "";
        long lastKey = 0;
        for (String key : storyMap.keySet()) {
            // key 为日期，去掉年份后比较月份
            String date = key.substring(4);
            if (TextUtils.isEmpty(date) || !date.contains(currentDay)) {
                continue;
            }

            // findStory() sets selectedItem on each hit, so its value here depends on HashMap
            // iteration order until the rerun below.
            if (findStory(storyMap.get(key))) {
                try {
                    // A non-numeric key throws and is skipped by the catch, so it can never be
                    // chosen as lastKey.
                    long longDate = Long.valueOf(key);
                    if (longDate > lastKey) {
                        lastKey = longDate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (lastKey <= 0) {
            return;
        }

        CopyOnWriteArrayList<StoryDbItem> storyList = storyMap.get(lastKey + "");
        if (storyList == null || storyList.isEmpty()) {
            return;
        }
        // Reruns the search on the largest matching key so that selectedItem ends on that key's
        // story.
        findStory(storyList);
    }

    private boolean findStory(CopyOnWriteArrayList<StoryDbItem> list) {

        for (StoryDbItem storyItem : list) {
            // Only total 17 is accepted here, with no level check, unlike the other on-this-day
            // tasks.
            if (storyItem.total != 17) {
                continue;
            }

            // The first item with total 17 whose first image passes the prior-year check is
            // chosen.
            if (storyItem.images != null && !storyItem.images.isEmpty() && ImageInfoUtils.isOnThisDayOfPriorYear(storyItem.images.get(0))) {
                selectedItem = storyItem;
                return true;
            } else {
                String tag = AiTaskManager.TAG;
                String message = "storyItem=" + storyItem.title + " date=" + storyItem.createTime;
            }
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return selectedItem != null;
    }

    @Override
    public void onTaskClick(Activity activity, Object data, Object tag) {
        super.onTaskClick(activity, data, tag);
        if (selectedItem == null) {
            return;
        }
        StoryDetailActivity.startWithFrom(activity, selectedItem.storyId, selectedItem.remoteKey, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        // Valid only when isReady() is true; findStory() accepts only stories with a non-empty
        // image list.
        return new TaskStyle(1, selectedItem.images.get(0).path);
    }

    @Override
    public String getName() {
        return formatTitle(selectedItem);
    }

    @Override
    public String getExtraText() {
        return subtitle;
    }

    private String formatTitle(StoryDbItem item) {
        if (item != null) {
            // The story's coverPath field fills the %s placeholder; with no story selected, the
            // unformatted pattern is returned.
            return String.format(titleFormat, item.coverPath);
        }
        return titleFormat;
    }
}
