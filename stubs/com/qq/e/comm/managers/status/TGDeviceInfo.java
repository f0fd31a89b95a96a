// Stand-in for the ad SDK's device info handed to the ad SDK.
package com.qq.e.comm.managers.status;

public class TGDeviceInfo {
    private String deviceId;
    private String imei;
    private String imsi;
    private String androidId;
    private String buildModel;
    private String lat;
    private String lng;

    public String getAndroidId() {
        return androidId;
    }

    public String getBuildModel() {
        return buildModel;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public static class DeviceInfoBuilder {
        private final TGDeviceInfo info = new TGDeviceInfo();

        public DeviceInfoBuilder deviceId(String v) {
            info.deviceId = v;
            return this;
        }

        public DeviceInfoBuilder imei(String v) {
            info.imei = v;
            return this;
        }

        public DeviceInfoBuilder imsi(String v) {
            info.imsi = v;
            return this;
        }

        public DeviceInfoBuilder androidId(String v) {
            info.androidId = v;
            return this;
        }

        public DeviceInfoBuilder buildModel(String v) {
            info.buildModel = v;
            return this;
        }

        public DeviceInfoBuilder lat(String v) {
            info.lat = v;
            return this;
        }

        public DeviceInfoBuilder lng(String v) {
            info.lng = v;
            return this;
        }

        public TGDeviceInfo build() {
            return info;
        }
    }
}
