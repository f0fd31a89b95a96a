// Stand-in for the cloud SDK's photo location (com.tencent.cloud.core.upload.LatLng): a plain value holder.
package com.tencent.cloud.core.upload;

public class LatLng {
    public double longitude;
    public double latitude;
}
