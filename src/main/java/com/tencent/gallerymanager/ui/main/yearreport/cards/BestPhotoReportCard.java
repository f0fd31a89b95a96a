/*
 * Chooses one highlight photo from the report year's local timeline images and builds the card
 * text for it. loadData first tries a farthest-trip pick: it turns getCity() into an origin photo
 * whose address matches that city, then takes the candidate farthest from it by GeoDistance.
 * Whenever a step fails it falls back to pickEarliest, which picks by time of day. Either path
 * fills bestImage, title, subtitle, iconRes, kind and personName and sets ready, so loadData must
 * run before the getters return anything.
 */
package com.tencent.gallerymanager.ui.main.yearreport.cards;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AddressInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.ui.main.yearreport.geo.GeoDistance;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Map;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;

public class BestPhotoReportCard extends CityNameBase {
    /**
     * Filled with the AddressInfo name of the chosen photo; it stays unset when no address entry
     * exists for that photo.
     */
    private String personName;
    private ImageInfo bestImage;
    private TimelineDateUtil timeUtils = new TimelineDateUtil();
    private String title;
    private String subtitle;
    private int iconRes;
    /**
     * 2 when the farthest-trip rule picked bestImage, 1 when pickEarliest did, and 0 before any
     * pick.
     */
    private int kind;
    /**
     * Only ever set to true by a successful pick; loadData never clears it, so a card that
     * succeeded once keeps reporting ready.
     */
    private boolean ready = false;

    public BestPhotoReportCard() {

    }

    /**
     * True only for photos whose taken date falls in the one fixed report year; both candidate
     * filters rely on it.
     */
    private boolean isTargetYear(AbsImageInfo image) {
        int year = timeUtils.getYear(ImageInfoUtils.getTakenDate(image));
        if (year == 2018) {
            return true;
        } else {
            return false;
        }
    }

    public String getPersonName() {
        return personName;
    }

    public ImageInfo getBestImage() {
        return bestImage;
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

    public int getKind() {
        return kind;
    }

    /**
     * Does nothing when the timeline list is null or empty, which leaves the card not ready.
     * Otherwise each failure on the distance path ends in pickEarliest over the same list: no
     * city, no origin photo, no candidate farther than the threshold, or no address for the
     * winner.
     */
    public void loadData() {
        ArrayList<ImageInfo> images =
                ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
        if (images != null && images.size() > 0) {
            //查找最远的
            String city = getCity();
            if (TextUtils.isEmpty(city)) {//地理位置信息查找失败
                pickEarliest(images);
            } else {
                // Candidates are report-year photos that hasTag14 does not flag; pickEarliest
                // repeats the same filter.
                ArrayList<ImageInfo> candidate = new ArrayList<>();
                for (ImageInfo info : images) {
                    if (isTargetYear(info)) {
                        if (!ImageListUtils.hasTag14(info)) {
                            candidate.add(info);
                        }
                    }
                }

                // Looks for an origin photo. The first map entry in iteration order wins if its
                // image still exists on disk, has nonzero latitude and longitude, and has a
                // district, province or city equal to the city, ignoring case. It wins whichever
                // of those three fields matched.
                String defaultLocation = null;
                Map<String, AddressInfo> infoMap = CoordinatorManager.getInstance().getInfoMapCopy();
                for (Map.Entry<String, AddressInfo> entry : infoMap.entrySet()) {
                    AddressInfo info = entry.getValue();
                    ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(info.uniqueId);
                    if (imageInfo != null && FileUtil.fileExists(imageInfo.getDisplayPath())) {
                        if (imageInfo.latitude != 0 && imageInfo.longitude != 0) {//找到了合适的默认坐标点
                            if (info.district != null && info.district.equalsIgnoreCase(city)) {
                                defaultLocation = imageInfo.getDisplayPath();
                                break;
                            } else if (info.province != null && info.province.equalsIgnoreCase(city)) {
                                defaultLocation = imageInfo.getDisplayPath();
                                break;
                            } else if (info.city != null && info.city.equalsIgnoreCase(city)) {
                                defaultLocation = imageInfo.getDisplayPath();
                                break;
                            }

                        }
                    }
                }

                //查找离此地最远的地方
                if (!TextUtils.isEmpty(defaultLocation)) {
                    // Keeps the candidate with the largest distance to the origin and skips photos
                    // with a zero latitude or longitude. Because the test is strictly
                    // greater-than, the first of equal distances wins: distances 40, 250, 250
                    // leave the first 250 photo as best.
                    double score = 0.0D;
                    ImageInfo best = null;
                    AbsImageInfo orgin = ImageManager.getInstance().getImageByPath(defaultLocation);
                    if (orgin != null) {
                        for (ImageInfo image : candidate) {
                            if (image.latitude != 0 && image.longitude != 0) {
                                double d = GeoDistance.calculateDistance(image.latitude, image.longitude, orgin.latitude, orgin.longitude);
                                if (d > score) {
                                    score = d;
                                    best = image;
                                }
                            }
                        }
                    }
                    // The winner must be more than 100 from the origin in GeoDistance's units and
                    // must have an address entry, found by its upper-cased display path. For
                    // example, a best score of 80 sends control to pickEarliest.
                    if (best != null && score > 100) {//离家超过100才有上榜的资格
                        AddressInfo addressInfo = CoordinatorManager.getInstance()
                                .getInfoByPath(best.getDisplayPath().toUpperCase());
                        if (addressInfo != null) {
                            bestImage = best;
                            String date = timeUtils.formatMonthDayLabel(AppContextHolder.context, ImageInfoUtils.getTakenDate(best));
                            // The place label falls back from district to city to province to the
                            // address name and takes the first non-empty one; with an empty
                            // district and a set city, the city is used.
                            String placee = addressInfo.district;
                            if (TextUtils.isEmpty(placee)) {
                                placee = addressInfo.city;
                            }
                            if (TextUtils.isEmpty(placee)) {
                                placee = addressInfo.province;
                            }
                            if (TextUtils.isEmpty(placee)) {
                                placee = addressInfo.getName();
                            }
                            // The resource string receives the date, the place and then the home
                            // city, so its placeholders must follow that order.
                            title = AppContextHolder.context.getString(R.string.str_year_report_content_title_most_title_2,
                                    date, placee, city);
                            subtitle = AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_most_title_2);
                            this.personName = addressInfo.getName();
                            setReady(true);
                            kind = 2;
                            iconRes = R.mipmap.best_title_far;
                        } else {
                            //地址发生异常，兜底方案
                            pickEarliest(images);
                        }
                    } else {
                        //附近没机会上榜
                        pickEarliest(images);
                    }
                } else {
                    pickEarliest(images);
                }
            }
        }
    }

    /**
     * Picks the report-year photo whose taken time has the smallest absolute gap to the value
     * getTimestampAt3AM returns for it. The first candidate is accepted with any gap. Later ones
     * replace it only with a gap that is positive and strictly smaller, so ties keep the earlier
     * photo. For example, gaps 30, 10, 0, 10 pick the second photo. With no candidates nothing is
     * set.
     */
    private void pickEarliest(ArrayList<ImageInfo> images) {
        if (images != null && images.size() > 0) {
            //查找最早的
            ImageInfo earliestImage = null;
            long earliestMinuteDiff = 0;
            ArrayList<ImageInfo> candidate = new ArrayList<>(500);
            for (ImageInfo info : images) {
                if (isTargetYear(info)) {
                    if (!ImageListUtils.hasTag14(info)) {
                        candidate.add(info);
                    }
                }
            }
            for (ImageInfo info : candidate) {
                if (earliestImage == null) {
                    earliestMinuteDiff = Math.abs(ImageInfoUtils.getTakenDate(info) - timeUtils.getTimestampAt3AM(ImageInfoUtils.getTakenDate(info)));
                    earliestImage = info;
                } else {
                    long m3AM = timeUtils.getTimestampAt3AM(ImageInfoUtils.getTakenDate(info));
                    long minuteDiff = Math.abs(ImageInfoUtils.getTakenDate(info) - m3AM);
                    if (minuteDiff > 0 && minuteDiff < earliestMinuteDiff) {
                        earliestImage = info;
                        earliestMinuteDiff = minuteDiff;
                    }
                }
            }
            // kind 1 and the earliest icon mark this fallback; the address lookup below only adds
            // personName and does not affect readiness.
            if (earliestImage != null) {
                setReady(true);
                iconRes = R.mipmap.best_title_earliest;
                kind = 1;
                bestImage = earliestImage;
                title = AppContextHolder.context.getString(R.string.str_year_report_content_title_most_title_1,
                        timeUtils.formatMonthDayTimeFull(AppContextHolder.context, ImageInfoUtils.getTakenDate(earliestImage)));
                subtitle = AppContextHolder.context.getString(R.string.str_year_report_content_sub_title_most_title_1);
                //附带一条地址
                AddressInfo addressInfo = CoordinatorManager.getInstance()
                        .getInfoByPath(earliestImage.getDisplayPath().toUpperCase());
                if (addressInfo != null) {
                    personName = addressInfo.getName();
                }
            }
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

}
