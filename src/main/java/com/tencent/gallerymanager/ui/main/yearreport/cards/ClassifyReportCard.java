/*
 * Builds a category breakdown of the report year's photos and picks card text from the year's
 * photo total. loadData resets groups and photoCount, then takes one of two branches. When the
 * classifier has groups, it turns their summaries into name, id and count entries and merges
 * everything past the sixth summary into one "other" entry. When it has none, it buckets the
 * timeline photos into four time-of-day ranges. Both branches use CityInfo to hold a name, a score
 * and a count, where score carries a summary id or a negative marker for synthetic entries. Both
 * sort groups by count before title and subtitle are chosen from photoCount thresholds.
 */
package com.tencent.gallerymanager.ui.main.yearreport.cards;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.category.ClassifySummaryBuilder;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.main.yearreport.location.model.CityInfo;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClassifyReportCard extends CityNameBase {
    private TimelineDateUtil timeUtils = new TimelineDateUtil();
    private int photoCount;
    /**
     * Package-visible and returned as-is by getGroups, so callers holding it see it cleared and
     * refilled on each loadData.
     */
    ArrayList<CityInfo> groups = new ArrayList<>();
    private String title;
    private String subtitle;
    private int iconRes;
    /**
     * Becomes true once groups has been sorted by count; nothing in this class sets it back to
     * false.
     */
    private boolean sorted;

    public ClassifyReportCard() {
        sorted = false;
    }

    /**
     * The four hour checks split the day into [6,12), [12,18), [18,24) and [0,6), so any hour from
     * 0 to 23 lands in exactly one bucket.
     */
    private boolean isMorning(AbsImageInfo image) {
        int time = timeUtils.getHour(ImageInfoUtils.getTakenDate(image));
        if (time >= 6 && time < 12) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isAfternoon(AbsImageInfo image) {
        int time = timeUtils.getHour(ImageInfoUtils.getTakenDate(image));
        if (time >= 12 && time < 18) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNight(AbsImageInfo image) {
        int time = timeUtils.getHour(ImageInfoUtils.getTakenDate(image));
        if (time >= 18 && time < 24) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDawn(AbsImageInfo image) {
        int time = timeUtils.getHour(ImageInfoUtils.getTakenDate(image));
        if (time >= 0 && time < 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches a single fixed report year; photoCount and every group count go through this filter.
     */
    private boolean isTargetYear(AbsImageInfo image) {
        int year = timeUtils.getYear(ImageInfoUtils.getTakenDate(image));
        if (year == 2018) {
            return true;
        } else {
            return false;
        }
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public ArrayList<CityInfo> getGroups() {
        return groups;
    }

    /**
     * In the classifier branch, photoCount is computed only when the summary list is non-empty and
     * the image list is non-null. Otherwise it stays 0, which selects the lowest-tier title and
     * subtitle.
     */
    public void loadData() {
        this.groups.clear();
        this.photoCount = 0;
        ArrayList<ClassifyGroup> classifyGroups = ClassifyManager.getInstance().getClassifyGroups();

        ArrayList<ImageInfo> images =
                ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");

        if (classifyGroups != null && classifyGroups.size() > 0) {
            ArrayList<ClassifySummary> list = ClassifySummaryBuilder.buildSummaries(classifyGroups);
            if (list != null && list.size() > 0) {
                if (images != null) {
                    for (ImageInfo image : images) {
                        if (isTargetYear(image)) {
                            photoCount++;
                        }
                    }
                    // Orders summaries by descending position, not by image count, so the six that
                    // get their own entries are the six with the highest position values.
                    Collections.sort(list, new SummaryCountComparator());
                    // With eight summaries, the first six each become an entry if they have
                    // report-year images, and the last two are summed into one entry. A leading
                    // class with no report-year images is dropped rather than moved into the other
                    // bucket.
                    if (list.size() > 6) {//将超过6个的分类都放到“其他类别里面”
                        List<ClassifySummary> subList = list.subList(0, 6);
                        for (ClassifySummary summary : subList) {
                            CityInfo cityInfo = new CityInfo();
                            cityInfo.setName(summary.name);
                            // score carries the summary id, which is then used to fetch that
                            // class's images.
                            cityInfo.setScore(summary.id);

                            ArrayList<AbsImageInfo> lms = ClassifyManager.getInstance()
                                    .getClassifiedImages(cityInfo.getScore());
                            if (lms != null) {
                                int count = 0;
                                for (AbsImageInfo image : lms) {
                                    if (isTargetYear(image)) {
                                        ++count;
                                    }
                                }
                                if (count > 0) {
                                    cityInfo.setCount(count);
                                    groups.add(cityInfo);
                                }
                            }
                        }
                        CityInfo cityInfo = new CityInfo();
                        cityInfo.setName(AppContextHolder.context.getResources()
                                .getString(R.string.str_year_report_content_sub_title_classify_other));
                        // -1 marks the merged entry, distinct from the -2 to -5 markers used for
                        // time-of-day entries.
                        cityInfo.setScore(-1);

                        List<ClassifySummary> other = list.subList(6, list.size());
                        // One running total across all remaining classes; the merged entry is
                        // added only when that total is positive.
                        int count = 0;
                        for (ClassifySummary summary : other) {
                            ArrayList<AbsImageInfo> lms = ClassifyManager.getInstance()
                                    .getClassifiedImages(summary.id);

                            if (lms != null) {
                                for (AbsImageInfo image : lms) {
                                    if (isTargetYear(image)) {
                                        ++count;
                                    }
                                }
                            }
                        }
                        if (count > 0) {
                            cityInfo.setCount(count);
                            groups.add(cityInfo);
                        }
                        // Sorting happens after the merged entry is added, so it can rank above
                        // named classes when its total is larger.
                        if (groups.size() > 0) {
                            Collections.sort(groups, new GroupCountComparator());
                            setSorted(true);
                        }
                    } else {
                        for (ClassifySummary summary : list) {
                            CityInfo cityInfo = new CityInfo();
                            cityInfo.setName(summary.name);
                            cityInfo.setScore(summary.id);

                            ArrayList<AbsImageInfo> lms = ClassifyManager.getInstance()
                                    .getClassifiedImages(cityInfo.getScore());
                            if (lms != null) {
                                int count = 0;
                                for (AbsImageInfo image : lms) {
                                    if (isTargetYear(image)) {
                                        ++count;
                                    }
                                }
                                if (count > 0) {
                                    cityInfo.setCount(count);
                                    groups.add(cityInfo);
                                }
                            }
                        }
                        if (groups.size() > 0) {
                            Collections.sort(groups, new GroupCountComparator());
                            setSorted(true);
                        }
                    }
                }
            }
        } else {
            // Fallback when the classifier has no groups: each report-year photo counts toward
            // photoCount and goes into one hour bucket, and only non-empty buckets become entries.
            if (images != null) {
                ArrayList<AbsImageInfo> morning = new ArrayList<>();
                ArrayList<AbsImageInfo> afternoon = new ArrayList<>();
                ArrayList<AbsImageInfo> night = new ArrayList<>();
                ArrayList<AbsImageInfo> dawnNight = new ArrayList<>();
                for (ImageInfo image : images) {
                    if (isTargetYear(image)) {
                        photoCount++;
                        if (isMorning(image)) {
                            morning.add(image);
                        } else if (isAfternoon(image)) {
                            afternoon.add(image);
                        } else if (isNight(image)) {
                            night.add(image);
                        } else if (isDawn(image)) {
                            dawnNight.add(image);
                        }
                    }
                }
                if (morning.size() > 0) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setName(AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_sw));
                    cityInfo.setCount(morning.size());
                    cityInfo.setScore(-2);
                    groups.add(cityInfo);
                }
                if (afternoon.size() > 0) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setName(AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_xw));
                    cityInfo.setCount(afternoon.size());
                    cityInfo.setScore(-3);
                    groups.add(cityInfo);
                }
                if (night.size() > 0) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setName(AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_ws));
                    cityInfo.setCount(night.size());
                    cityInfo.setScore(-4);
                    groups.add(cityInfo);
                }
                if (dawnNight.size() > 0) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setName(AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_lc));
                    cityInfo.setCount(dawnNight.size());
                    cityInfo.setScore(-5);
                    groups.add(cityInfo);
                }
                // Unlike the classifier branch, sorted is set here even when every bucket is
                // empty.
                Collections.sort(groups, new GroupCountComparator());
                setSorted(true);
            }
        }

        // The tiers are strict: 5001 or more photos get the first text, 1001 to 5000 the second,
        // and 1000 or fewer the third.
        if (photoCount > 5000) {
            subtitle = AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_opt1);
            iconRes = R.mipmap.year_report_classify_title_king;
        } else if (photoCount > 1000) {
            subtitle = AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_opt2);
            iconRes = R.mipmap.year_report_classify_title_intership;
        } else {
            subtitle = AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_classify_opt3);
            iconRes = R.mipmap.year_report_classify_title_choice;
        }

        // The title percentage has its own thresholds: 500 or fewer photos give "10%", 800 or
        // exactly 1000 give "50%", and 1001 give "70%".
        String percent = "10%";
        if (photoCount > 1000) {
            percent = "70%";
        } else if (photoCount > 500) {
            percent = "50%";
        }
        title = AppContextHolder.context.getString(R.string.str_year_report_content_title_classify_new, percent);
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public boolean isSorted() {
        return sorted;
    }

    /**
     * Puts larger counts first. For counts 3 and 7, the difference 7 - 3 is positive, so the 7
     * entry comes first; equal counts keep their order because Collections.sort is stable.
     */
    public static class GroupCountComparator implements Comparator<CityInfo>, Serializable {

        @Override
        public int compare(CityInfo o1, CityInfo o2) {
            long diff = (o2.getCount() - o1.getCount());

            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sorts by position in descending order with the same sign logic as GroupCountComparator; for
     * example, positions 2 and 5 put the 5 summary first.
     */
    public static class SummaryCountComparator implements Comparator<ClassifySummary>, Serializable {

        @Override
        public int compare(ClassifySummary o1, ClassifySummary o2) {
            long diff = (o2.position - o1.position);

            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
