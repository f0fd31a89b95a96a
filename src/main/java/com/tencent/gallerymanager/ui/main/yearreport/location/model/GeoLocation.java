/*
 * Holds a point's longitude and latitude as floats, together with a key and an optional display
 * name. The coordinates and key are fixed at construction; the name is set afterwards and stays
 * null until then.
 */
package com.tencent.gallerymanager.ui.main.yearreport.location.model;

public class GeoLocation {
    private float longitude;
    private float latitude;
    private String key;
    private String name;

    public GeoLocation(String key, float longitude, float latitude) {
        this.key = key;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
