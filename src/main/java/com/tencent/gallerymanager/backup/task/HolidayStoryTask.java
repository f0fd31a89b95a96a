/*
 * Offers one on-this-day story from StoryManager's story map as a task and opens its detail screen
 * when clicked. preprocess() keeps the date keys matching the current month and asks findStory()
 * for an item whose total is 5 or 18, or whose level is above 0, and whose first image passes the
 * prior-year check. It keeps the largest numeric key with a hit and reruns findStory() on that key
 * to settle selectedItem. Both the title, built from the year difference and the story's title,
 * and the subtitle, built from the image count, read selectedItem, so preprocess() must run first.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.text.TextUtils;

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
 * 往年今日——节日故事任务
 */

public class HolidayStoryTask extends BaseTask {

    /**
     * Holds the story chosen by findStory(); null keeps isReady() false.
     */
    private StoryDbItem selectedItem = null;

    private String titleFormat = "%d年前的%s";

    private String subtitleFormat = "看看当时拍下的%d张照片";

    public HolidayStoryTask() {
        super(3002, "当天有往年今日（节日）故事任务", 3000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Cleared so a story from an earlier run is not reused when nothing matches now.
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

            // Every hit overwrites selectedItem, so its value after the loop depends on HashMap
            // order until the rerun below.
            if (findStory(storyMap.get(key))) {
                try {
                    // Non-numeric keys throw here and are skipped by the catch, leaving lastKey
                    // unchanged.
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
            // An item is skipped only when its total is neither 5 nor 18 and its level is 0 or
            // below, so any item with a positive level stays a candidate whatever its total.
            if (storyItem.total != 5 && storyItem.total != 18
                    && storyItem.level <= 0) {
                continue;
            }

            // The first candidate in list order with a non-empty image list whose first image
            // passes the prior-year check is taken.
            if (storyItem.images != null && !storyItem.images.isEmpty() && ImageInfoUtils.isOnThisDayOfPriorYear(storyItem.images.get(0))) {
                selectedItem = storyItem;
                return true;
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
        // Expects isReady() to be true; it reads the first image of the selected story.
        return new TaskStyle(1, selectedItem.images.get(0).path);
    }

    @Override
    public String getName() {
        return formatTitle(selectedItem);
    }

    @Override
    public String getExtraText() {
        // Also requires a selected story, and counts all of its images, not just the first one.
        return String.format(subtitleFormat, selectedItem.images.size());
    }

    private String formatTitle(StoryDbItem item) {
        if (item == null) {
            return "";
        }
        long createDate = TimelineDateUtil.parseDate(item.createTime);
        // getYear() is offset from 1900, but subtracting two such values gives the plain
        // difference; a story from three calendar years back yields 3.
        int createYear = new Date(createDate).getYear();
        int currentYear = new Date().getYear();
        return String.format(titleFormat, currentYear - createYear, item.title);
    }
}
