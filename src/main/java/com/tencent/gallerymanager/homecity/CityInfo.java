/*
 * Holds one city name in a public, mutable field.
 */
package com.tencent.gallerymanager.homecity;

public class CityInfo {
    public String cityName;
}
