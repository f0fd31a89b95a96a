/*
 * Builds an on-this-day task from the list stored under the "latest" key of StoryManager's story
 * map, skipping story types that the other on-this-day tasks handle by total or level.
 * preprocess() picks the first remaining story whose first image passes the prior-year check, then
 * chooseCover() picks one of its images by tag priority. A click opens the big-photo viewer over a
 * copy of that story's images, starting at the cover. isReady() needs both selectedItem and
 * coverImage, and getDisplay() reads coverImage without a null check.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;

import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 往年今日任务
 */
public class MemoryTodayTask extends BaseTask {

    /**
     * The story picked by preprocess(); null means there is no task.
     */
    private StoryDbItem selectedItem = null;

    /**
     * Set by chooseCover(); it is not reset at the start of preprocess(), but isReady() also
     * requires selectedItem, which is reset there.
     */
    private ImageInfo coverImage;

    public MemoryTodayTask() {
        super(3006, "往年今日任务", 3000);
    }

    @Override
    public void preprocess() {
        super.preprocess();
        selectedItem = null;

        // Returns null when the map is empty or has no "latest" entry, and in either case the
        // method returns before any story is picked.
        List<StoryDbItem> itemList = loadStoryList();
        if (itemList == null || itemList.isEmpty()) {
            String tag = AiTaskManager.TAG;
            return;
        }
        String tag = AiTaskManager.TAG;
        String message = "story size=" + itemList.size();

        for (StoryDbItem item : itemList) {
            // Stories with totals 17, 5, 18, 20 or 11, or with a positive level, are skipped here.
            if (item.total == 17
                    || item.total == 5
                    || item.total == 18
                    || item.total == 20
                    || item.total == 11
                    || item.level > 0) {
                continue;
            }
            // The first remaining story in list order with a non-empty image list whose first
            // image passes the prior-year check is taken, and the loop stops.
            if (item.images != null && !item.images.isEmpty() && ImageInfoUtils.isOnThisDayOfPriorYear(item.images.get(0))) {
                selectedItem = item;
                break;
            }
        }

        if (selectedItem == null) {
            return;
        }

        // Runs only once a story is chosen; that story has at least one image, so chooseCover()
        // always sets coverImage.
        chooseCover(selectedItem.images);
    }

    /**
     * A missing or empty map gives null, and a map without a "latest" key also gives null through
     * get().
     */
    private List<StoryDbItem> loadStoryList() {
        HashMap<String, CopyOnWriteArrayList<StoryDbItem>> storyMap = StoryManager.getInstance().getStoryMapCopy();
        if (storyMap == null || storyMap.isEmpty()) {
            return null;
        }
        return storyMap.get("latest");
    }

    // 选封面
    private void chooseCover(ArrayList<ImageInfo> list) {
        // 按标签优先级选封面
        if (list == null || list.isEmpty()) {
            return;
        }
        ImageInfo food = null;
        ImageInfo plant = null;
        ImageInfo cute = null;
        ImageInfo view = null;
        ImageInfo ceremony = null;
        ImageInfo other = null;
        // Images with no tagIds are skipped. When no image carries a listed tag, the first image
        // in the list becomes the cover.
        for (ImageInfo item : list) {
            if (item.tagIds == null || item.tagIds.isEmpty()) {
                continue;
            }
            for (Integer tag : item.tagIds) {
                // Tag 2042 or 1 stores this image as cute and stops reading its tags; since cute
                // is overwritten each time, the last such image in the list wins.
                if (tag == 2042 || tag == 1) {
                    cute = item;
                    break;
                }
                if (tag == 1002) {
                    // Unlike cute, each other slot keeps the first image that carries its tag.
                    if (food == null) {
                        food = item;
                    }
                    continue;
                }
                if (tag == 2048) {
                    if (plant == null) {
                        plant = item;
                    }
                    continue;
                }
                if (tag == 1004) {
                    if (view == null) {
                        view = item;
                    }
                    continue;
                }
                if (tag == 1003) {
                    if (ceremony == null) {
                        ceremony = item;
                    }
                    continue;
                }
                if (tag == 1001 && other == null) {
                    other = item;
                }
            }
        }
        // Priority order is cute, food, plant, view, ceremony, other, then the first image; for
        // example, an image with tag 1004 beats one with tag 1003 only when there is no cute, food
        // or plant image.
        if (cute != null) {
            coverImage = cute;
        } else if (food != null) {
            coverImage = food;
        } else if (plant != null) {
            coverImage = plant;
        } else if (view != null) {
            coverImage = view;
        } else if (ceremony != null) {
            coverImage = ceremony;
        } else if (other != null) {
            coverImage = other;
        } else {
            coverImage = list.get(0);
        }
    }

    @Override
    public boolean isReady() {
        return selectedItem != null && coverImage != null;
    }

    @Override
    public void onTaskClick(Activity activity, Object data, Object tag) {
        super.onTaskClick(activity, data, tag);
        if (coverImage == null) {
            return;
        }
        // Passes a new list built from the story's images, so the viewer does not hold the story's
        // own list; the cover's key selects the starting image.
        ArrayList<ImageInfo> list = new ArrayList<>(selectedItem.images);
        BigPhotoActivity.startWithList(activity, coverImage.getKey(), list, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        // Requires isReady() to be true, because coverImage may be null.
        return new TaskStyle(1, coverImage.path);
    }

    @Override
    public String getName() {
        return formatTitle(selectedItem);
    }

    @Override
    public String getExtraText() {
        return "还记得，当天的点点滴滴吗？";
    }

    private String formatTitle(StoryDbItem item) {
        if (item == null) {
            return "";
        }
        long createDate = TimelineDateUtil.parseDate(item.createTime);
        int createYear = new Date(createDate).getYear();
        int currentYear = new Date().getYear();
        // Year difference between now and the story's createTime as parsed by TimelineDateUtil; a
        // story from two calendar years back yields 2.
        return String.format("hi，%d年前的今天", currentYear - createYear);
    }
}
