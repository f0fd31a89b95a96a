package com.tencent.gallerymanager.model;

import android.text.TextUtils;

/**
 * The place a photo was taken, from the coordinates database (CoordsDao), keyed by uniqueId.
 */
public class AddressInfo {
    public String uniqueId;
    public String country;
    public String province;
    public String city;
    public String district;
    public String town;
    public String village;
    public String street;
    public String streetNo;

    /** The place's name for display: the city, else the most precise level that is set. */
    public String getName() {
        String[] levels = {city, district, town, village, province, country};
        for (String level : levels) {
            if (!TextUtils.isEmpty(level)) {
                return level;
            }
        }
        return "";
    }
}
