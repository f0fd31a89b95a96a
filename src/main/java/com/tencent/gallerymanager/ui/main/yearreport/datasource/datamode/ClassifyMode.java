/*
 * Builds the data for a year-report page that groups the user's 2018 images, and refreshData fills
 * every field in one pass. When the classifier returns groups, each summary's entry counts only
 * its 2018 images. The six summaries with the largest totals become separate entries and the rest
 * merge into one. Without groups, the 2018 images from the local image list are split into four
 * hour-of-day buckets. Both paths sort entries by count, highest first, and set useful only when
 * an entry exists. The 2018 image total then picks the subtitle, the title icon and the percent
 * put into the title.
 */
package com.tencent.gallerymanager.ui.main.yearreport.datasource.datamode;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.classify.BusinessCleaner;
import com.tencent.gallerymanager.business.imagescanner.ImageMgr;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.classification.ClassifySummaryUtil;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.main.yearreport.datasource.datamode.item.ClassifyItem;
import com.tencent.gallerymanager.util.DateFormatHelper;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClassifyMode extends YearReportMode {

    /**
     * title, subTitle and titleIconRes are set only by refreshData; before the first call they
     * hold null or 0.
     */
    private String title;
    private String subTitle;
    private int titleIconRes;

    public int getTitleIconRes() {
        return titleIconRes;
    }

    /**
     * Number of 2018 images in the local list. It is reset to 0 at the start of each refreshData
     * and counted only in the branches that read allImages.
     */
    private int imageCount;

    private boolean useful = false;

    /**
     * Per-instance helper that reads the year and the hour of day from each image time.
     */
    private DateFormatHelper timeUtils = new DateFormatHelper();

    public boolean isUseful() {
        return useful;
    }

    public void setUseful(boolean useful) {
        this.useful = useful;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }


    public int getImageCount() {
        return imageCount;
    }


    /**
     * Returns the field itself, not a copy, so callers see it cleared and refilled by the next
     * refreshData.
     */
    public ArrayList<ClassifyItem> getItems() {
        return items;
    }


    /**
     * Entries shown on the page, ordered by count from most to fewest once refreshData finishes.
     */
    ArrayList<ClassifyItem> items = new ArrayList<>();

    /**
     * Orders summaries from largest count to smallest by subtracting lhs from rhs. For example, a
     * with 3 and b with 8 gives 8 - 3 = 5, which returns 1, so b sorts first.
     */
    public static class SummaryCountItemComparator implements Serializable, Comparator<ClassifySummary> {


        @Override
        public int compare(ClassifySummary lhs, ClassifySummary rhs) {
            // The long difference is reduced to its sign, so no narrowing to int can flip or
            // truncate it.
            long ret = rhs.count - lhs.count;
            return ret > 0 ? 1 : (ret < 0) ? -1 : 0;
        }
    }

    /**
     * 数组务器件按数量排序，由多到少
     */
    public static class ListCountItemComparator implements Serializable, Comparator<ClassifyItem> {
        @Override
        public int compare(ClassifyItem lhs, ClassifyItem rhs) {
            // Same sign-of-difference pattern as the summary comparator, applied to the items'
            // counts.
            long ret = rhs.getCount() - lhs.getCount();
            return ret > 0 ? 1 : (ret < 0) ? -1 : 0;
        }
    }

    /**
     * Rebuilds all page data from the classifier groups and the local image list. The three resets
     * below make repeated calls start from empty instead of appending.
     */
    public void refreshData() {
        items.clear();
        imageCount = 0;
        setUseful(false);
        // Both sources are read before branching: the groups decide which path runs, and allImages
        // supplies the 2018 total in either path.
        ArrayList<ClassifyGroup> groupList = BusinessCleaner.getInstance().getClassifyGroups();
        ArrayList<ImageInfo> allImages = ImageMgr.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
        // A null or empty group list takes the time-of-day path. A non-empty list whose summaries
        // come back null or empty, or a null image list, leaves items empty and imageCount at 0,
        // so the opt3 subtitle and the 10% title follow.
        if (groupList != null && groupList.size() > 0) {
            ArrayList<ClassifySummary> allSummarys = ClassifySummaryUtil.buildSummaries(groupList);
            if (allSummarys != null && allSummarys.size() > 0 && allImages != null) {
                // 计算2018年的图片数量
                for (ImageInfo info : allImages) {
                    if (isYear2018(info)) {
                        imageCount += 1;
                    }
                }
                // 按summary.count 来排序
                Collections.sort(allSummarys, new SummaryCountItemComparator());
                // 取出前6项
                if (allSummarys.size() > 6) {  // 总summary数量 > 6个
                    // subList is a view of the sorted list, so these are the six largest
                    // summary.count totals. A summary with no 2018 images is skipped, so fewer
                    // than six entries can result.
                    List<ClassifySummary> top6Summarys = allSummarys.subList(0, 6);
                    for (ClassifySummary summary : top6Summarys) {
                        ClassifyItem item = new ClassifyItem();
                        item.setName(summary.name);
                        item.setId(summary.id);
                        // Images come from the classifier by summary id; a null list drops the
                        // summary entirely.
                        ArrayList<AbsImageInfo> tmpList = BusinessCleaner.getInstance().getImagesById(item.getId());
                        int count = 0;
                        if (tmpList != null) {
                            for (AbsImageInfo e : tmpList) {
                                if (isYear2018(e)) {
                                    count += 1;
                                }
                            }
                            if (count > 0) {
                                item.setCount(count);
                                items.add(item);
                            }
                        }
                    }
                    // 将其余summary合成1项
                    ClassifyItem otherItem = new ClassifyItem();
                    otherItem.setName(AppContextHolder.appContext.getResources().getString(R.string.str_year_report_content_sub_title_classify_other));
                    otherItem.setId(-1);
                    int count = 0;
                    List<ClassifySummary> leftSummarys = allSummarys.subList(6, allSummarys.size());
                    for (ClassifySummary summary : leftSummarys) {
                        ArrayList<AbsImageInfo> tmpList = BusinessCleaner.getInstance().getImagesById(summary.id);
                        if (tmpList != null) {
                            for (AbsImageInfo e : tmpList) {
                                if (isYear2018(e)) {
                                    count += 1;
                                }
                            }
                        }
                    }
                    if (count > 0) {
                        otherItem.setCount(count);
                        items.add(otherItem);
                    }
                    if (items.size() > 0) {
                        // Re-sorting is needed because ranking by 2018 count can differ from the
                        // all-years summary.count order used to pick the top six. The merged entry
                        // takes its place by count like any other.
                        Collections.sort(items, new ListCountItemComparator());
                        setUseful(true);
                    }
                } else {
                    // With six or fewer summaries every one is tried, and no merged entry is made.
                    for (ClassifySummary summary : allSummarys) {
                        ClassifyItem item = new ClassifyItem();
                        item.setName(summary.name);
                        item.setId(summary.id);
                        ArrayList<AbsImageInfo> tmpList = BusinessCleaner.getInstance().getImagesById(item.getId());
                        int count = 0;
                        if (tmpList != null) {
                            for (AbsImageInfo e : tmpList) {
                                if (isYear2018(e)) {
                                    count += 1;
                                }
                            }
                            if (count > 0) {
                                item.setCount(count);
                                items.add(item);
                            }
                        }
                    }
                    if (items.size() > 0) {
                        Collections.sort(items, new ListCountItemComparator());
                        setUseful(true);
                    }
                }
            }
        } else {  // classify groups is null or empty
            // When allImages is null nothing is built, imageCount stays 0 and useful stays false.
            if (allImages != null) {
                ArrayList<ImageInfo> sw = new ArrayList<>();
                ArrayList<ImageInfo> xw = new ArrayList<>();
                ArrayList<ImageInfo> ws = new ArrayList<>();
                ArrayList<ImageInfo> lc = new ArrayList<>();

                // The four hour ranges cover 0 to 23 without overlap, so each 2018 image goes into
                // at most one list, the first whose check matches.
                for (ImageInfo info : allImages) {
                    if (isYear2018(info)) {
                        imageCount += 1;
                        if (isMorning(info)) {
                            sw.add(info);
                        } else if (isAfternoon(info)) {
                            xw.add(info);
                        } else if (isEvening(info)) {
                            ws.add(info);
                        } else if (isNight(info)) {
                            lc.add(info);
                        }
                    }
                }

                // Each non-empty bucket becomes an entry with a fixed negative id, -2 to -5 in the
                // order checked, distinct from the -1 of the merged entry.
                if (sw.size() > 0) {
                    ClassifyItem item1 = new ClassifyItem();
                    item1.setName(AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_sw));
                    item1.setCount(sw.size());
                    item1.setId(-2);
                    items.add(item1);
                }

                if (xw.size() > 0) {
                    ClassifyItem item1 = new ClassifyItem();
                    item1.setName(AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_xw));
                    item1.setCount(xw.size());
                    item1.setId(-3);
                    items.add(item1);
                }

                if (ws.size() > 0) {
                    ClassifyItem item1 = new ClassifyItem();
                    item1.setName(AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_ws));
                    item1.setCount(ws.size());
                    item1.setId(-4);
                    items.add(item1);
                }

                if (lc.size() > 0) {
                    ClassifyItem item1 = new ClassifyItem();
                    item1.setName(AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_lc));
                    item1.setCount(lc.size());
                    item1.setId(-5);
                    items.add(item1);
                }
                Collections.sort(items, new ListCountItemComparator());
                // In this branch the page is marked useful only when at least one 2018 image was
                // placed in a time-of-day entry.
                if (items.size() > 0) {
                    setUseful(true);
                }
            }
        }



        // Thresholds are strict: 5001 or more images gives opt1 with the king icon, 1001 to 5000
        // gives opt2, and 1000 or fewer gives opt3.
        if (imageCount > 5000) {
            subTitle = AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_opt1);
            titleIconRes = R.mipmap.year_report_classify_title_king;
        } else if (imageCount > 1000 ){
            subTitle = AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_opt2);
            titleIconRes = R.mipmap.year_report_classify_title_intership;
        } else {
            subTitle = AppContextHolder.appContext.getString(R.string.str_year_report_content_sub_title_classify_opt3);
            titleIconRes = R.mipmap.year_report_classify_title_choice;
        }
        String percent;
        // The percent uses its own bands. For example, 600 images gives 50% with the opt3
        // subtitle, and 1001 gives 70% with opt2.
        if(imageCount > 1000) {
            percent = "70%";
        }else if(imageCount > 500) {
            percent = "50%";
        }else {
            percent = "10%";
        }
        // The chosen percent string is passed as the format argument of the title resource.
        title = AppContextHolder.appContext.getString(R.string.str_year_report_content_title_classify_new, percent);
    }

    /**
     * True when the year read by DateFormatHelper from the image time equals 2018; every count in
     * this class goes through it.
     */
    private boolean isYear2018(AbsImageInfo e) {
        if (timeUtils.getYear(ImageInfoUtils.getImageTime(e)) == 2018) {
            return true;
        } else {
            return false;
        }
    }
    /*
     * 早晨 6点～12点
     */
    private boolean isMorning(AbsImageInfo e) {
        int hour = timeUtils.getHourOfDay(ImageInfoUtils.getImageTime(e));
        if (hour >= 6 && hour < 12) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Covers hours 12 to 17; refreshData checks it right after isMorning.
     */
    private boolean isAfternoon(AbsImageInfo e) {
        int hour = timeUtils.getHourOfDay(ImageInfoUtils.getImageTime(e));
        if (hour >= 12 && hour < 18) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Covers hours 18 to 23.
     */
    private boolean isEvening(AbsImageInfo e) {
        int hour = timeUtils.getHourOfDay(ImageInfoUtils.getImageTime(e));
        if (hour >= 18 && hour < 24) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Covers hours 0 to 5, the last bucket checked.
     */
    private boolean isNight(AbsImageInfo e) {
        int hour = timeUtils.getHourOfDay(ImageInfoUtils.getImageTime(e));
        if (hour >= 0 && hour < 6) {
            return true;
        } else {
            return false;
        }
    }

}
