/*
 * Computes the great-circle distance in kilometres between two latitude/longitude points given in
 * degrees, using the haversine formula.
 */
package com.tencent.gallerymanager.ui.main.yearreport.geo;

/**
 * <pre>
 * geo距离工具类
 * </pre>
 */
public class GeoDistance {

    /**
     * Equatorial Earth radius in kilometres; the result scales linearly with it.
     */
    private static double EARTH_RADIUS_KM = 6378.137;

    public static double calculateDistance(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat_a = toRadians(lat_a);
        double radLat_b = toRadians(lat_b);
        double a = radLat_a - radLat_b;
        double b = toRadians(lng_a) - toRadians(lng_b);

        // a and b are the latitude and longitude differences in radians, and s is the central
        // angle between the two points.
        double s = 2
                * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat_a) * Math.cos(radLat_b)
                * Math.pow(Math.sin(b / 2), 2)));

        // Rounds to four decimals. For example, (0, 0) to (0, 1) gives s of about 0.017453 and a
        // distance of 111.3195 km.
        s = Math.round(s * EARTH_RADIUS_KM * 10000) / 10000.0;

        return s;
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }
}
