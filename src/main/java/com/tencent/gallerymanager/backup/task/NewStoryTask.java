/*
 * Offers a story whose createTime string equals today's date as a "new story" task and opens its
 * detail screen on click. preprocess() formats today as yyyyMMdd and visits only map keys that are
 * substrings of that string. findStory() then looks through a key's list for a matching
 * createTime. The first key whose list yields a match ends the search and leaves the story in
 * selectedItem, which the getters read.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.TimeUtils;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当天有新故事
 */
public class NewStoryTask extends BaseTask {

    /**
     * Set by findStory(); null means there is no new story today.
     */
    private StoryDbItem selectedItem = null;

    /**
     * The same pattern formats today's date, which is compared both with map keys and with each
     * story's createTime.
     */
    private String datePattern = "yyyyMMdd";

    public NewStoryTask() {
        super(3001, "当天有新故事任务", 3000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Cleared so that only a match from this run can make the task ready.
        selectedItem = null;

        HashMap<String, CopyOnWriteArrayList<StoryDbItem>> storyMap = StoryManager.getInstance().getStoryMapCopy();
        if (storyMap == null || storyMap.isEmpty()) {
            return;
        }

        final String currentDate = TimeUtils.formatTime(System.currentTimeMillis(), datePattern);
        for (String key : storyMap.keySet()) {
            // key 为日期
            if (TextUtils.isEmpty(key) || !currentDate.contains(key)) {
                continue;
            }

            // Stops at the first key whose list yields a story, so later keys are never checked.
            if (findStory(storyMap.get(key), currentDate)) {
                return;
            }
        }
    }

    private boolean findStory(CopyOnWriteArrayList<StoryDbItem> list, final String currentDate) {

        for (StoryDbItem storyItem : list) {
            // The first item with total 11 ends the scan of this list with no result, even if a
            // matching item comes after it.
            if (storyItem.total == 11) {
                return false;
            }

            // Needs an exact string match, so createTime must be in the same yyyyMMdd form as
            // currentDate.
            if (currentDate.equals(storyItem.createTime)) {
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
        // Requires a selected story that has at least one image; neither the selection nor this
        // method checks the image list.
        return new TaskStyle(1, selectedItem.images.get(0).path);
    }

    @Override
    public String getName() {
        return "一个惊喜～";
    }

    @Override
    public String getExtraText() {
        // Reads selectedItem.title, so this is valid only after isReady() is true.
        return String.format("为你创作小视频%s", selectedItem.title);
    }
}
