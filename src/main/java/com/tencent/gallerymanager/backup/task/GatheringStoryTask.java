/*
 * Chooses an on-this-day story from StoryManager's story map whose total is one of 20, 6, 46, 47
 * or 48, offers it as a task, and opens its detail screen on click. preprocess() filters the
 * date-keyed lists by the current month and lets findStory() test each list, keeping the largest
 * numeric key that produced a hit. It then reruns findStory() on that key so that selectedItem
 * belongs to it. getExtraText() turns the chosen story's creation year into a "years ago"
 * subtitle, so preprocess() has to run before the display and text getters.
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
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 往年今日
 */

public class GatheringStoryTask extends BaseTask {

    /**
     * Set only by findStory(); null means this task has nothing to show.
     */
    private StoryDbItem selectedItem = null;

    private String title = "这是美妙的聚会～";

    /**
     * Filled with the whole-year difference computed in formatTitle().
     */
    private String subtitleFormat = "%d年前的今天我们欢聚一堂";

    public GatheringStoryTask() {
        super(3003, "当天有往年今日（聚会）故事任务", 3000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Reset so that a story from a previous run never survives a run that finds nothing.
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

            // findStory() sets selectedItem as a side effect, so after this loop it refers to the
            // last hit in HashMap order, not necessarily the newest key.
            if (findStory(storyMap.get(key))) {
                try {
                    // Keys that are not numbers throw and are skipped by the catch, so they never
                    // become lastKey.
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
        // Second pass over the winning key so that selectedItem ends on the story from the largest
        // matching key.
        findStory(storyList);
    }

    private boolean findStory(CopyOnWriteArrayList<StoryDbItem> list) {

        for (StoryDbItem storyItem : list) {
            // Items with a positive level are never chosen by this task.
            if (storyItem.level > 0) {
                continue;
            }

            if (storyItem.total == 20
                    || storyItem.total == 6
                    || storyItem.total == 46
                    || storyItem.total == 47
                    || storyItem.total == 48) {
                // The first item in list order with an accepted total and a first image that
                // passes the prior-year check becomes selectedItem, and the search stops.
                if (storyItem.images != null && !storyItem.images.isEmpty() && ImageInfoUtils.isOnThisDayOfPriorYear(storyItem.images.get(0))) {
                    selectedItem = storyItem;
                    return true;
                } else {
                    String tag = AiTaskManager.TAG;
                    String message = "storyItem=" + storyItem.title + " date=" + storyItem.createTime;
                }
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
        // Call only after isReady() is true; it reads the first image of selectedItem, which
        // findStory() guarantees is present.
        return new TaskStyle(1, selectedItem.images.get(0).path);
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getExtraText() {
        // Delegates to formatTitle(), which returns an empty string while nothing is selected.
        return formatTitle(selectedItem);
    }

    private String formatTitle(StoryDbItem item) {
        if (item == null) {
            return "";
        }
        // getYear() counts from 1900, but only the difference is used; a story created four
        // calendar years before the current one yields 4, regardless of month and day.
        long createDate = TimelineDateUtil.parseDate(item.createTime);
        int createYear = new Date(createDate).getYear();
        int currentYear = new Date().getYear();
        return String.format(subtitleFormat, currentYear - createYear);
    }
}
