// Stand-in for the Beacon analytics SDK's start-up configuration: holds the device fields the app passes.
package com.tencent.beacon.event.open;

public class BeaconConfig {
    public final String androidId;
    public final String imei;
    public final String imsi;
    public final String model;
    public final String mac;

    private BeaconConfig(Builder b) {
        androidId = b.androidId;
        imei = b.imei;
        imsi = b.imsi;
        model = b.model;
        mac = b.mac;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String androidId;
        private String imei;
        private String imsi;
        private String model;
        private String mac;

        public Builder setAndroidID(String v) { androidId = v; return this; }
        public Builder setImei(String v) { imei = v; return this; }
        public Builder setImsi(String v) { imsi = v; return this; }
        public Builder setModel(String v) { model = v; return this; }
        public Builder setMac(String v) { mac = v; return this; }

        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
