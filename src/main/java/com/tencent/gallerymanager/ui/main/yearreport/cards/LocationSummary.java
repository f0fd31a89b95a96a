/*
 * Builds the year-report card about where photos were taken, and keeps the result in fields that
 * the getters read. load() turns the sorted classify groups into per-place photo lists. It drops
 * photos taken outside 2018 or for which ImageListUtils.hasTag14 is true, and keeps places that
 * still have at least five photos. A single place goes to showSingleGroup. Several places go to
 * refreshGroups: if the city from getCity() is among them, it measures each other place's distance
 * from that city and builds a distance title; otherwise it orders the places by photo count. Until
 * load() runs, the getters return only their empty defaults.
 */
package com.tencent.gallerymanager.ui.main.yearreport.cards;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AddressInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.category.ClassifySummaryBuilder;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.main.yearreport.geo.GeoDistance;
import com.tencent.gallerymanager.ui.main.yearreport.location.model.GeoLocation;
import com.tencent.gallerymanager.ui.main.yearreport.location.model.LocationGroup;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class LocationSummary extends CityNameBase {

    /**
     * isYear2018 reads the year of a photo's taken date through this helper.
     */
    private TimelineDateUtil helper = new TimelineDateUtil();

    private String title = "";

    private String locationName = "";
    private String distanceText = "";
    /**
     * Load paths clear and refill this list rather than replacing it, so getGroups hands out the
     * same list object each time.
     */
    private ArrayList<LocationGroup> groups = new ArrayList<>();
    /**
     * Stays false until a load path finds something to show; a null classify list from the manager
     * leaves it unchanged.
     */
    private boolean visible = false;


    /**
     * Maps a total distance in km onto a piecewise linear percentage with breakpoints 1000→18,
     * 2000→32, 3000→45 and 5000→52, and returns it with two decimals and a percent sign; 20000 km
     * and above give 99. Example: 8000 km gives 52 + 3000/320 = 61.375, printed as 61.38%.
     */
    private String formatPercent(long km) {

        double percent = 0f;

        if (km < 1000) {
            // km and 55 are both longs, so this is integer division: 500 km gives 9, printed as
            // 9.00%, and 999 km gives 18, which meets the next piece.
            percent = km / 55;
        } else if (km == 1000) {
            percent = 18;
        } else if (km > 1000 && km < 2000) {
            percent = 18.0 + (km - 1000) / 71.4;
        } else if (km == 2000) {
            percent = 32;
        } else if (km > 2000 && km < 3000) {
            percent = 32 + (km - 2000) / (1000.0 / 13);
        } else if (km == 3000) {
            percent = 45;
        } else if (km > 3000 && km < 5000) {
            percent =45 + (km - 3000) / (2000.0 / 7);
        } else if (km == 5000) {
            percent = 52;
        } else if (km > 5000 && km < 20000) {
            percent = 52 + (km - 5000) / 320.0;
        } else {
            percent = 99;
        }

        // ROUND_HALF_UP is applied to the exact binary value of the double; for example, 1500 km
        // gives 25.0028, which becomes 25.00.
        BigDecimal value = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP);

        return value + "%";
    }


    /**
     * Fills the card when load found several places. With an origin, the origin's own place is
     * dropped from a copy, so the caller's list keeps it, and the remaining places are measured
     * against the origin. Without an origin, the caller's list itself is sorted by photo count and
     * shown. A null list, or a null origin with fewer than two places, changes nothing.
     */
    private void refreshGroups(ArrayList<LocationGroup> clusters, GeoLocation origin) {
        if (clusters == null) {
            return;
        }

        if (origin != null) {
            ArrayList<LocationGroup> shallowCopy = new ArrayList<>(clusters);

            // remove target
            Iterator<LocationGroup> iterator = shallowCopy.iterator();
            // Removal goes through the iterator; calling remove on the list inside this loop would
            // make the next iterator call throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                LocationGroup cluster = iterator.next();
                if (cluster == null){
                    continue;
                }
                // Case-insensitive match, as load() and showSingleGroup compare.
                if (cluster.getLabel().equalsIgnoreCase(origin.getKey())) {
                    iterator.remove();  // Do NOT use shallowCopy.remove();
                }
            }

            // Two or more other places remain: each place's distance from the origin is added to
            // the total and stored on the place for sorting. Places without a location are skipped
            // and keep whatever distance they already held.
            if (shallowCopy.size() > 1) {
                double km = 0.0;
                for (LocationGroup cluster : shallowCopy) {
                    GeoLocation location = cluster.getLocation();
                    if (location == null) {
                        continue;
                    }
                    double distance = GeoDistance.calculateDistance(location.getLongitude(), location.getLatitude(), origin.getLongitude(), origin.getLatitude());
                    km += distance;
                    cluster.setDistance(distance);
                }
                // Farthest place first, using the distances just stored.
                Collections.sort(shallowCopy, new ByDistanceDesc());

                //世界地球论公里数
                double afterPercent = km / 6300;
                // The truncated total feeds the text, the title threshold and formatPercent.
                // afterPercent above is km / 6300; for example, 12600 km gives 2.0.
                long intkm = (long)km;

                distanceText = String.valueOf(intkm + "km");

                // Title choice: below 20000 km the _cj string gets km / 6300, and from 20000 km
                // the other string gets km / 40000; both are rounded to two decimals. Example:
                // 8000 km gives 1.27 and 61.38%.
                int titleId = R.string.str_year_report_content_has_usu_location;
                BigDecimal bigDecimal = new BigDecimal(km / 40000f).setScale(2, BigDecimal.ROUND_HALF_UP);

                if (intkm < 20000) {
                    bigDecimal = new BigDecimal(afterPercent).setScale(2, BigDecimal.ROUND_HALF_UP);
                    titleId = R.string.str_year_report_content_has_usu_location_cj;
                }
                String percent = formatPercent(intkm);

                // The format arguments are the whole km, the rounded ratio, the percent text, and
                // the count of all places, which includes the origin's place that was removed from
                // shallowCopy.
                setTitle(AppContextHolder.context.getResources().getString(titleId, String.valueOf(intkm), String.valueOf(bigDecimal),
                        String.valueOf(percent),clusters.size()));

                // groups then holds the other places, farthest first, without the origin's place.
                groups.clear();
                groups.addAll(shallowCopy);
                setVisible(true);
            } else if (shallowCopy.size() > 0) {
                // Exactly one other place remains, so it is shown alone; its label differs from
                // the origin key, so showSingleGroup takes its address branch. If every place
                // matched the origin key, nothing is set.
                LocationGroup location = shallowCopy.get(0);
                showSingleGroup(location, origin);
            }
        } else if (clusters.size() > 1) {
            // sort by count
            Collections.sort(clusters, new ByCountDesc());

            // 统计 + 标题
            setTitle(AppContextHolder.context.getString(R.string.str_year_report_content_no_usu_location, clusters.size()));

            // Without an origin there is no distance. The caller's list was sorted in place by
            // photo count, descending, and distanceText holds the place count followed by a unit
            // string; for example, 3 places give "3" plus that string.
            distanceText = String.valueOf(clusters.size() + AppContextHolder.context.getString(R.string.str_year_report_content_no_distance_unit));

            groups.clear();
            groups.addAll(clusters);
            setVisible(true);
        }

    }

    /**
     * Shows one place alone. A null origin or group hides the card, which is how load hides a
     * single place when the user's city was not found. The title names the origin key when the
     * place is the user's city, and the place label otherwise; both append the same trailing
     * string.
     */
    private void showSingleGroup(LocationGroup group, GeoLocation origin) {
        if (origin == null || group == null) {
            setVisible(false);
            return;
        }

        groups.clear();
        groups.add(group);

        // Same case-insensitive key match that load uses. locationName prefers the address name
        // stored on the origin and falls back to the key.
        if (group.getLabel().equalsIgnoreCase(origin.getKey())) {
            if (!TextUtils.isEmpty(origin.getName())) {
                locationName = origin.getName();
            } else {
                locationName = origin.getKey();
            }

            String name = AppContextHolder.context.getResources().getString(R.string.str_year_report_content_one_no_usu_location,
                    origin.getKey());
            name += AppContextHolder.context.getResources().getString(R.string.str_year_report_content_goto_new_york);
            setTitle(name);
        } else {
            // Groups from load hold at least five photos, so get(0) exists. The first photo's
            // upper-cased display path is looked up for an address name, and the label is the
            // fallback.
            AddressInfo addressInfo = CoordinatorManager.getInstance().getInfoByPath(group.getPhotos().get(0).getDisplayPath().toUpperCase());
            if (addressInfo != null) {
                locationName = addressInfo.getName();
            } else {
                locationName = group.getLabel();
            }

            String name = AppContextHolder.context.getResources().getString(R.string.str_year_report_content_one_usu_location, group.getLabel());
            name += AppContextHolder.context.getResources().getString(R.string.str_year_report_content_goto_new_york);
            setTitle(name);
        }

        setVisible(true);
    }

    private boolean isYear2018(AbsImageInfo imageInfo) {
        return helper.getYear(ImageInfoUtils.getTakenDate(imageInfo)) == 2018;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getTitle() {
        return title;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public ArrayList<LocationGroup> getGroups() {
        return groups;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Rebuilds the card from the classify data. It returns early without touching visible if the
     * manager has no list, and hides the card if no summaries come out.
     */
    public void load() {
        ArrayList<ClassifyGroup> list = ClassifyManager.getInstance().getSortedClassifyGroups();
        if (list == null) {
            return;
        }

        ArrayList<ClassifySummary> summaryList = ClassifySummaryBuilder.buildSummaries(list);
        // The summaries are built before this line because this line empties the list the manager
        // returned.
        list.clear();
        if (summaryList == null || summaryList.size() <= 0) {
            setVisible(false);
            return;
        }

        ArrayList<LocationGroup> clusters = new ArrayList<>(summaryList.size());
        // The user's city as an origin, taken from the first summary whose name equals getCity()
        // ignoring case and that has photos. It uses that summary's first photo before filtering,
        // so it is set even if the city's place later keeps fewer than five photos and is dropped.
        GeoLocation curCity = null;
        String city = getCity();
        for (ClassifySummary summary : summaryList) {
            String geoKey = summary.name;
            ArrayList<AbsImageInfo> photos = ClassifyManager.getInstance().getImagesByPath(geoKey);
            if (!TextUtils.isEmpty(city) && geoKey.equalsIgnoreCase(city) && photos != null && photos.size() > 0
                    && curCity == null) {
                curCity = new GeoLocation(city, photos.get(0).latitude, photos.get(0).longitude);
                // The address name is stored, when the coordinator has one, so showSingleGroup can
                // prefer it over the key.
                AddressInfo addressInfo = CoordinatorManager.getInstance().getInfoByPath(photos.get(0).getDisplayPath().toUpperCase());
                if (addressInfo != null) {
                    curCity.setName(addressInfo.getName());
                }
            }

            if (photos!=null && photos.size() > 0) {
                Iterator<AbsImageInfo> iterator = photos.iterator();
                while (iterator.hasNext()) {
                    AbsImageInfo info = iterator.next();
                    // Drops photos not taken in 2018 and tagged photos. Untagged photos from 2018
                    // stay. This edits the list getImagesByPath returned.
                    if (info != null && (!isYear2018(info) || ImageListUtils.hasTag14(info))) {
                        // Null entries are left in the list, so they count toward the size check
                        // below.
                        iterator.remove();
                    }
                }
            }

            // More than four remaining photos, that is at least five, makes a place. Every place's
            // location carries getCity() as its key, along with its first kept photo's
            // coordinates.
            if (photos != null && photos.size() > 4) {
                LocationGroup cluster = new LocationGroup(geoKey, photos, new GeoLocation(city, photos.get(0).latitude, photos.get(0).longitude));
                clusters.add(cluster);
            }
        }

        // One place goes to showSingleGroup with the origin, which may be null and then hides the
        // card; two or more places go to refreshGroups.
        if (clusters.size() > 0) {
            if (clusters.size() == 1) {
                showSingleGroup(clusters.get(0), curCity);
            } else if (clusters.size() > 1) {
                refreshGroups(clusters, curCity);
            } else {
                setVisible(false);
            }
        } else {
            setVisible(false);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Orders places by photo count, largest first, returning only the sign of the difference.
     * Counts come from list sizes and are never negative, so the int subtraction cannot overflow.
     */
    public static class ByCountDesc implements Comparator<LocationGroup>, Serializable {

        @Override
        public int compare(LocationGroup o1, LocationGroup o2) {
            long v = o2.getPhotoCount() - o1.getPhotoCount();
            if (v > 0)
                return 1;
            if (v < 0)
                return -1;
            else
                return 0;
        }
    }

    /**
     * Orders places by stored distance, farthest first. Comparing the sign of the double
     * difference keeps a fractional gap such as 0.3 from collapsing to 0, as an int cast would.
     */
    public static class ByDistanceDesc implements Comparator<LocationGroup>, Serializable {

        @Override
        public int compare(LocationGroup o1, LocationGroup o2) {
            double v = o2.getDistance() - o1.getDistance();
            if (v > 0)
                return 1;
            if (v < 0)
                return -1;
            else
                return 0;
        }
    }
}
