/*
 * Groups the photos of one place under a label, with that place's location and a distance that
 * callers fill in later. The photo list is kept by reference, not copied, so later changes to it
 * show in getPhotos and getPhotoCount; a null list counts as zero photos. The distance stays 0
 * until setDistance is called.
 */
package com.tencent.gallerymanager.ui.main.yearreport.location.model;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class LocationGroup {
    private String label;
    private ArrayList<AbsImageInfo> photos;
    private double distance;
    private GeoLocation location;

    public LocationGroup(String label, ArrayList<AbsImageInfo> photos, GeoLocation location) {
        this.label = label;
        this.photos = photos;
        this.location = location;
    }

    public int getPhotoCount() {
        if (photos != null) {
            return photos.size();
        } else {
            return 0;
        }
    }

    public double getDistance() {
        return distance;
    }

    public ArrayList<AbsImageInfo> getPhotos() {
        return photos;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public String getLabel() {
        return label;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
