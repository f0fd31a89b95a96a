/*
 * Builds the big-event card. loadStories keeps stage-1 stories created in the report year that
 * have more than 3 non-excluded images. It then picks one with pickBestStory, depending on whether
 * a city is known, and fills the title, subtitle, summary and images from that story. The getters
 * return only what loadStories has set, and hasData tells callers whether a story was found.
 */
package com.tencent.gallerymanager.ui.main.yearreport.cards;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

/**
 * 大事件的数据
 */

public class BigEventReport extends CityNameBase {
    private String title;
    boolean hasData = false;
    private ArrayList<ImageInfo> images = new ArrayList<>();
    private String summary;
    private String subtitle;
    /**
     * Extracts the year and month from story creation times.
     */
    private TimelineDateUtil timeHelper = new TimelineDateUtil();

    public String getTitle() {
        return title;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public boolean isHasData() {
        return hasData;
    }

    /**
     * Picks the report's story: only stage-1 stories created in the report year, keeping the
     * images for which isExcludedImage is false, and only stories left with more than 3 images.
     */
    public void loadStories() {
        ArrayList<StoryDbItem> storyAlbumList = StoryManager.getInstance()
                .getAllStories();
        // A null list returns without touching hasData.
        if (null == storyAlbumList) {
            return;
        }
        ArrayList<StoryDbItem> tempList = new ArrayList<>(
                storyAlbumList.size());

        if (storyAlbumList.size() > 0) {
            for (StoryDbItem storyAlbum : storyAlbumList) {
                if (storyAlbum.stage != 1) {
                    continue;
                }
                if (!TextUtils.isEmpty(storyAlbum.createTime) && isInReportYear(TimelineDateUtil.parseDate(storyAlbum.createTime))) {
                    // The copy gets its own filtered image list, so the source story's images are
                    // not replaced.
                    StoryDbItem temp = new StoryDbItem();
                    temp.copyFrom(storyAlbum);
                    ArrayList<ImageInfo> imagesAc = new ArrayList<>();
                    for (ImageInfo info : storyAlbum.images) {
                        if (!ImageListUtils.isExcludedImage(info)) {
                            imagesAc.add(info);
                        }
                    }
                    temp.images = imagesAc;
                    if (imagesAc.size() > 3) {
                        tempList.add(temp);
                    }
                }
            }
        } else {
            // An empty story list marks the card as having no data.
            setHasData(false);
            return;
        }
        storyAlbumList.clear();
        StoryDbItem goodStory = null;
        String cityName = getCity();
        //如果没有城市名，那么从有标题的故事集中选取照片最多的那个
        if (TextUtils.isEmpty(cityName)) {
            goodStory = pickBestStory(tempList, 2, cityName);
            // 有地址
        } else {
            // 优先选择标题不是该城市名的照片最多的故事集
            goodStory = pickBestStory(tempList, 3, cityName);
        }
        // If no story qualifies, hasData keeps its previous value. Images are appended, so calling
        // loadStories again adds the same story's images a second time.
        if (null != goodStory) {
            setHasData(true);
            this.title = goodStory.coverPath;
            if (goodStory.createTime != null) {
                long time = TimelineDateUtil.parseDate(goodStory.createTime);
                int sub = timeHelper.getMonth(time);
                this.subtitle = buildSubtitle(sub, goodStory.coverPath, goodStory.title);
            }
            this.summary = AppContextHolder.appContext.getString(
                    R.string.str_year_report_content_sub_title_big_event_title_tail,
                    goodStory.images.size());
            this.images.addAll(goodStory.images);
        }
    }


    /**
     * Falls through up to three levels, starting at maxPick. Level 3 takes stories whose coverPath
     * is non-empty and not equal to primary, ignoring case; level 2 takes any non-empty coverPath;
     * level 1 takes any story. Each level runs only if earlier ones found nothing and picks the
     * story with the most images, keeping the earlier one on a tie. With primary "X", A ("X", 10
     * images) and B ("Y", 5), level 3 returns B.
     */
    private StoryDbItem pickBestStory(ArrayList<StoryDbItem> tempList,
                                             int maxPick, String primary) {
        StoryDbItem goodStory = null;
        if (null != tempList) {
            if (maxPick == 3) {
                for (StoryDbItem story : tempList) {
                    if (story.images != null && !TextUtils.isEmpty(story.coverPath)
                            && story.images.size() > 3 && !story.coverPath.equalsIgnoreCase(primary)) {
                        if (null == goodStory) {
                            goodStory = story;
                        } else {
                            if (goodStory.images.size() < story.images.size()) {
                                goodStory = story;
                            }
                        }
                    }
                }
                // Decrementing lets the next level run when this one found nothing.
                --maxPick;
            }
            //从有标题的故事集中选
            if (null == goodStory && maxPick == 2) {
                for (StoryDbItem story : tempList) {
                    if (story.images != null && !TextUtils.isEmpty(story.coverPath)
                            && story.images.size() > 3) {
                        if (null == goodStory) {
                            goodStory = story;
                        } else {
                            if (goodStory.images.size() < story.images.size()) {
                                goodStory = story;
                            }
                        }
                    }
                }
                --maxPick;
            }
            //从所有的故事集中选择照片最多的
            if (null == goodStory && maxPick == 1) {
                for (StoryDbItem story : tempList) {
                    if (null != story.images && story.images.size() > 3) {
                        if (null == goodStory) {
                            goodStory = story;
                        } else {
                            if (goodStory.images.size() < story.images.size()) {
                                goodStory = story;
                            }
                        }
                    }
                }
            }
        }
        return goodStory;
    }


    /**
     * Uses primary, or secondary when primary is empty, and returns "" if both are empty.
     */
    private String buildSubtitle(int month, String primary, String secondary) {
        String sub = "";
        if (TextUtils.isEmpty(primary)) {
            primary = secondary;
        }
        if (TextUtils.isEmpty(primary))
            return sub;

        // Maps the month to a quarter index: months 1 to 3 give 0, 4 to 6 give 1, 7 to 9 give 2
        // and 10 to 12 give 3, so month 8 gives 2. Any other index leaves "".
        int month_a = (month - 1) / 3;
        switch (month_a) {
            case 0:
                sub = AppContextHolder.appContext.getString(
                        R.string.str_year_report_content_sub_title_big_event_xc, primary);
                break;
            case 1:
                sub = AppContextHolder.appContext.getString(
                        R.string.str_year_report_content_sub_title_big_event_sx, primary);
                break;
            case 2:
                sub = AppContextHolder.appContext.getString(
                        R.string.str_year_report_content_sub_title_big_event_jq, primary);
                break;
            case 3:
                sub = AppContextHolder.appContext.getString(
                        R.string.str_year_report_content_sub_title_big_event_hd, primary);
                break;
            default:
                break;
        }
        return sub;
    }

    /**
     * Compares the timestamp's year with a fixed year.
     */
    private boolean isInReportYear(long time) {
        return timeHelper.getYear(time) == 2018;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
