/*
 * Picks one story from StoryManager's story map to show as an on-this-day task, and opens that
 * story's detail screen when the task is clicked. preprocess() scans the date-keyed lists whose
 * part after the first four characters matches the current month. It asks findStory() for a story
 * with total 11, level 0 or below, and a first image that passes the prior-year check, then keeps
 * the largest matching key. findStory() stores its hit in selectedItem, so preprocess() must run
 * before isReady(), getDisplay() and the text getters.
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
 * 往年今日——大事件故事任务
 */

public class BigEventStoryTask extends BaseTask {

    /**
     * Written only by findStory(); it stays null when no story qualifies, which makes isReady()
     * false.
     */
    private StoryDbItem selectedItem = null;

    private String title = "你的大事件";

    private String subtitle = "还记得，往年的今日？";

    public BigEventStoryTask() {
        super(3005, "当天有往年今日（大事件）故事任务", 3000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Cleared first so that a story chosen on an earlier run is not offered again when nothing
        // matches now.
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

            // Each hit overwrites selectedItem, so after this loop it may belong to any matching
            // key, depending on HashMap iteration order.
            if (findStory(storyMap.get(key))) {
                try {
                    // A key that is not a number throws here; the catch skips it, so it can never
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

        // Rerunning findStory() on the largest matching key makes selectedItem end on that key's
        // story rather than on whichever key the loop happened to see last.
        CopyOnWriteArrayList<StoryDbItem> storyList = storyMap.get(lastKey + "");
        if (storyList == null || storyList.isEmpty()) {
            return;
        }
        findStory(storyList);
    }

    private boolean findStory(CopyOnWriteArrayList<StoryDbItem> list) {

        for (StoryDbItem storyItem : list) {
            // Only items with total 11 and level at most 0 are considered; the first of them in
            // list order whose first image passes the prior-year check is taken.
            if (storyItem.total != 11 || storyItem.level > 0) {
                continue;
            }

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
        // Nothing happens when no story was selected; otherwise the story is opened by its storyId
        // and remoteKey, with 117 passed as the from value.
        StoryDetailActivity.startWithFrom(activity, selectedItem.storyId, selectedItem.remoteKey, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        // Assumes isReady() is true and that the chosen story has at least one image, because
        // findStory() only accepts stories with a non-empty image list.
        return new TaskStyle(1, selectedItem.images.get(0).path);
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getExtraText() {
        return subtitle;
    }
}
