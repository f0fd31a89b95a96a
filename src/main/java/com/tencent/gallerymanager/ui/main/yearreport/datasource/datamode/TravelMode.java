/*
 * Builds the travel page of the year report from the classifier's location groups. refreshData
 * fetches each summary's images by name and keeps only those from 2018 that
 * ClassifyTool.isFiltered does not flag. Every summary left with at least five images becomes a
 * TravelItem, and the summary matching getHomeLocation also supplies the home point. One item goes
 * to arrangeSingleTravel and several to arrangeTravelItems, which write travelItems, summary,
 * locationName, distanceText and useful. With a home point, several trips are ranked by distance
 * from home; without one, by image count.
 */
package com.tencent.gallerymanager.ui.main.yearreport.datasource.datamode;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.classify.BusinessCleaner;
import com.tencent.gallerymanager.business.imagescanner.LocationCache;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CoordInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.classification.ClassifySummaryUtil;
import com.tencent.gallerymanager.service.classification.ClassifyTool;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.main.yearreport.datasource.DistanceHelper;
import com.tencent.gallerymanager.ui.main.yearreport.datasource.datamode.item.HomeLocation;
import com.tencent.gallerymanager.ui.main.yearreport.datasource.datamode.item.TravelItem;
import com.tencent.gallerymanager.util.DateFormatHelper;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TravelMode extends YearReportMode {

    /**
     * summary, locationName and distanceText start empty and change only when an arrange method
     * succeeds; locationName is set only on the single-item path.
     */
    private String summary = "";
    private String locationName = "";
    private String distanceText = "";
    /**
     * Changed only through setUseful, by refreshData and the arrange methods.
     */
    private boolean useful;
    /**
     * Returns the field list itself; the arrange methods clear and refill it in place.
     */
    public ArrayList<TravelItem> getTravelItems() {
        return travelItems;
    }

    public String getSummary() {
        return summary;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setSummary(String strContent) {
        summary = strContent;
    }

    private DateFormatHelper timeUtils = new DateFormatHelper();

    /**
     * Orders items from farthest to nearest by the distance set in arrangeTravelItems. For
     * example, 120.5 and 900.0 give 779.5 > 0, so the 900.0 item comes first.
     */
    static public class DistItemComparator implements Serializable, Comparator<TravelItem> {


        @Override
        public int compare(TravelItem lhs, TravelItem rhs) {
            // Only the sign is used, so a NaN difference compares as 0.
            double ret = rhs.getDistance() - lhs.getDistance();
            return ret > 0 ? 1 : (ret < 0) ? -1 : 0;
        }
    }

    /**
     * Orders items by image count, largest first, with the same sign-of-difference pattern.
     */
    static public class CountItemComparator implements Serializable, Comparator<TravelItem> {
        @Override
        public int compare(TravelItem lhs, TravelItem rhs) {
            long ret = rhs.getCount() - lhs.getCount();
            return ret > 0 ? 1 : (ret < 0) ? -1 : 0;
        }
    }

    private ArrayList<TravelItem> travelItems = new ArrayList<>();

    public String getLocationName() {
        return locationName;
    }

    public boolean isUseful() {
        return useful;
    }


    /**
     * No field is reset at the start. When getLocationGroups returns null, or a multi-item case
     * sets nothing, the previous call's values stay.
     */
    public void refreshData() {
        ArrayList<ClassifyGroup> classifyGroups = BusinessCleaner.getInstance().getLocationGroups();
        if (classifyGroups != null) {
            ArrayList<ClassifySummary> summaryArrayList = ClassifySummaryUtil.buildSummaries(classifyGroups);
            classifyGroups.clear();
            if (summaryArrayList != null && summaryArrayList.size() > 0) {
                // This local list shadows the travelItems field; the arrange methods copy the
                // chosen items into the field.
                ArrayList<TravelItem> travelItems = new ArrayList<>(summaryArrayList.size());
                // Stays null unless a summary name matches the home name (case-insensitive) and
                // has images; only the first such summary is used.
                HomeLocation homeLocations = null;
                String strHomeLocation = getHomeLocation();
                // 逐个summary, 根据当前家的位置，计算有效图片张数
                for (ClassifySummary summary : summaryArrayList) {
                    String summary_name = summary.name;
                    ArrayList<AbsImageInfo> tmp_list = BusinessCleaner.getInstance().getImagesByName(summary_name);
                    if (!TextUtils.isEmpty(strHomeLocation) && summary_name.equalsIgnoreCase(strHomeLocation)) { // 这是家的位置
                        if ( tmp_list != null && tmp_list.size() > 0 && homeLocations == null) {
                            // The home point takes its coordinates from the home summary's first
                            // image before the 2018 filter below runs, so that image can be from
                            // another year.
                            homeLocations = new HomeLocation(strHomeLocation, tmp_list.get(0).latitude, tmp_list.get(0).longitude);
                            // The display name comes from the location cache, keyed by the
                            // upper-cased location key; on a miss the home keeps only its plain
                            // name.
                            CoordInfo coordInfo = LocationCache.getInstance().findCoordInfo(tmp_list.get(0).getLocationKey().toUpperCase());
                            if (coordInfo != null) {
                                homeLocations.setDisplayName(coordInfo.getName());
                            }
                        }
                    }
                    // Removal goes through the iterator, so the list object returned by
                    // getImagesByName is itself shortened.
                    if (tmp_list != null && tmp_list.size() > 0) {
                        Iterator<AbsImageInfo> ite = tmp_list.iterator();
                        while (ite.hasNext()) {
                            AbsImageInfo info = ite.next();
                            if (info != null) {
                                // An image is dropped when it is outside 2018 or flagged by
                                // ClassifyTool.isFiltered.
                                // Null entries are kept.
                                if (!isYear2018(info) || ClassifyTool.isFiltered(info)) {
                                    ite.remove();
                                }
                            }
                        }
                    }
                    // More than 4 means at least five qualifying images. The HomeLocation given to
                    // the item carries the home name string but the first remaining image's
                    // coordinates.
                    if (tmp_list != null && tmp_list.size() > 4) {
                        TravelItem travelItem = new TravelItem(summary_name, tmp_list, new HomeLocation(strHomeLocation, tmp_list.get(0).latitude, tmp_list.get(0).longitude));
                        travelItems.add(travelItem);
                    }
                }

                // summary有效数量为1个的情况
                if (travelItems.size() > 0) {
                    if (travelItems.size() == 1) {
                        arrangeSingleTravel(travelItems.get(0), homeLocations);
                    } else if (travelItems.size() > 1) {
                        arrangeTravelItems(travelItems, homeLocations);
                    } else {
                        setUseful(false);
                    }
                } else {
                    setUseful(false);
                }

            } else {
                setUseful(false);
            }
        }
    }

    /**
     * With a home point, this drops items named like the home, sums each remaining item's distance
     * to home and ranks them farthest first. Without one, it ranks by image count. If only one
     * non-home item remains, it goes to arrangeSingleTravel.
     */
    private void arrangeTravelItems(ArrayList<TravelItem> items, HomeLocation homeLocation) {
        if (items != null) {
            if (homeLocation != null) { // 有家的位置信息
                // A copy is filtered, so items keeps its full size, which is the last argument of
                // the summary string.
                ArrayList<TravelItem> tmp_items = new ArrayList<>(items);
                Iterator<TravelItem> ite = tmp_items.iterator();
                while (ite.hasNext()) {
                    TravelItem entry = ite.next();
                    if ((entry != null) && entry.getName().equalsIgnoreCase(homeLocation.getName())) {
                        ite.remove();
                    }
                }
                // 除开家的位置后，有效summary数量大于1
                if (tmp_items.size() > 1) {
                    double dis_total = 0d;
                    // 除家外有效位置
                    for (TravelItem item : tmp_items) {
                        HomeLocation travelPoint = item.getLocation();
                        if (travelPoint != null) {
                            // Items without a location point add nothing to the total and keep
                            // whatever distance they already had.
                            double distance = DistanceHelper.calculateDistance(travelPoint.getLatitude(), travelPoint.getLongitude(), homeLocation.getLatitude(), homeLocation.getLongitude());
                            dis_total += distance;
                            item.setDistance(distance);
                        }
                    }

                    Collections.sort(tmp_items, new DistItemComparator());
                    // Example: dis_total 12600.7 gives distanceText "12600km". The truncated 12600
                    // is under 20000, so the ratio is 12600.7 / 6300, rounded to 2.00, with the
                    // _cj string, and formatPercentage(12600) gives 52 + 7600 / 320 = 75.75%.
                    double len_km = dis_total;
                    double len_a = dis_total / 40000;
                    double len_longcj = dis_total / 6300;
                    distanceText = (long) len_km + "km";
                    // The dis_total / 40000 ratio and the base string stay only when the truncated
                    // total is 20000 or more.
                    BigDecimal percentFormat = new BigDecimal(len_a).setScale(2, BigDecimal.ROUND_HALF_UP);
                    int temp_id = R.string.str_year_report_content_has_usu_location;
                    if ((long) len_km < 20000) {
                        percentFormat = new BigDecimal(len_longcj).setScale(2, BigDecimal.ROUND_HALF_UP);
                        temp_id = R.string.str_year_report_content_has_usu_location_cj;
                    }
                    setSummary(AppContextHolder.appContext.getResources().getString(temp_id,
                            String.valueOf((long) len_km), String.valueOf(percentFormat),
                            String.valueOf(formatPercentage((long) len_km)),
                            items.size()));

                    // The field list is replaced by the ranked non-home items only.
                    travelItems.clear();
                    travelItems.addAll(tmp_items);
                    setUseful(true);
                } else if (tmp_items.size() > 0) { // 除开家后，只有一个组，按单组方式处理
                    arrangeSingleTravel(tmp_items.get(0), homeLocation);
                }
            } else { // 没有家的位置信息
                // Without a home no distance exists, so items are ranked by image count.
                // distanceText becomes the item count followed by the unit string, e.g. "3" plus
                // that string for three items.
                if (items.size() > 1) {
                    Collections.sort(items, new CountItemComparator());
                    // 有多个旅行组
                    setSummary(AppContextHolder.appContext.getString(R.string.str_year_report_content_no_usu_location, items.size()));
                    distanceText = String.valueOf(items.size() + AppContextHolder.appContext.getString(R.string.str_year_report_content_no_distance_unit));
                    travelItems.clear();
                    travelItems.addAll(items);
                    setUseful(true);
                }
            }
        }
    }

    /**
     * summary只有一组
     */
    private void arrangeSingleTravel(TravelItem item, HomeLocation homeLocation) {
        // A single trip needs a home point; without one the page is marked not useful even though
        // the item exists.
        if (homeLocation != null && item != null) {
            // 有家的坐标信息
            travelItems.clear();
            travelItems.add(item);
            // **写入提示语*******************************************************************************************************
            // **旅行标题*********************************************************************************************************
            if (item.getName().equalsIgnoreCase(homeLocation.getName())) { // 旅行组和家在同一个位置
                if (!TextUtils.isEmpty(homeLocation.getDisplayName())) {
                    locationName = homeLocation.getDisplayName();
                } else {
                    locationName = homeLocation.getName();
                }
                setSummary(AppContextHolder.appContext.getResources().getString(R.string.str_year_report_content_one_no_usu_location, homeLocation.getName()) +
                        AppContextHolder.appContext.getResources().getString(R.string.str_year_report_content_goto_new_york));
            } else {
                // The location key of the item's first image finds the cached display name, with
                // the summary name as the fallback.
                CoordInfo coordInfo = LocationCache.getInstance().findCoordInfo(((AbsImageInfo) item.getImages().get(0)).getLocationKey().toUpperCase());
                if (coordInfo != null) {
                    locationName = coordInfo.getName();
                } else {
                    locationName = item.getName();
                }
                setSummary(AppContextHolder.appContext.getResources().getString(R.string.str_year_report_content_one_usu_location, item.getName()) +
                        AppContextHolder.appContext.getResources().getString(R.string.str_year_report_content_goto_new_york));

            }
            setUseful(true);
        } else {
            setUseful(false);
        }
    }

    /**
     * Year test on the image time, used by the 2018 filter in refreshData.
     */
    private boolean isYear2018(AbsImageInfo e) {
        if (timeUtils.getYear(ImageInfoUtils.getImageTime(e)) == 2018) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a whole distance to a percent string by linear pieces that meet at 1000 to 18, 2000 to
     * 32, 3000 to 45 and 5000 to 52. The value rises to about 98.88 just below 20000 and is fixed
     * at 99 from there. For example, 1500 gives 18 + 500 / 71.4 = 25.00%.
     */
    private String formatPercentage(long moveDistance) {
        double percent;
        BigDecimal b;
        if (moveDistance < 1000) {
            // Long-by-int division truncates before widening, so 999 gives 18 rather than 18.16.
            percent = moveDistance / 55;
        } else if (moveDistance == 1000) {
            percent = 18;
        } else if (moveDistance > 1000 && moveDistance < 2000) {
            percent = 18 + ((moveDistance - 1000) / 71.4);
        } else if (moveDistance == 2000) {
            percent = 32;
        } else if (moveDistance > 2000 && moveDistance < 3000) {
            percent = 32 + ((moveDistance - 2000) / (1000.0 / 13));
        } else if (moveDistance == 3000) {
            percent = 45;
        } else if (moveDistance > 3000 && moveDistance < 5000) {
            percent = 45 + ((moveDistance - 3000) / (2000.0 / 7));
        } else if (moveDistance == 5000) {
            percent = 52;
        } else if (moveDistance > 5000 && moveDistance < 20000) {
            percent = 52 + ((moveDistance - 5000) / 320.0);
        } else {
            percent = 99;
        }
        // Rounds half up to two places, starting from the exact binary value of percent that new
        // BigDecimal(double) keeps.
        b = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b + "%";
    }

    public void setUseful(boolean useful) {
        this.useful = useful;
    }
}
