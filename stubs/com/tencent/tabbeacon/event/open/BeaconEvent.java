// Stand-in for the Beacon analytics SDK (TAB's copy): one event, built with builder().
package com.tencent.tabbeacon.event.open;

import java.util.Map;

public class BeaconEvent {
    final String appKey;
    final String code;
    final Map<String, String> params;
    final EventType type;
    final boolean succeed;

    private BeaconEvent(Builder b) {
        appKey = b.appKey;
        code = b.code;
        params = b.params;
        type = b.type;
        succeed = b.succeed;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String appKey;
        private String code;
        private Map<String, String> params;
        private EventType type = EventType.NORMAL;
        private boolean succeed;

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withCode(String code) {
            this.code = code;
            return this;
        }

        public Builder withParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder withType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder withIsSucceed(boolean succeed) {
            this.succeed = succeed;
            return this;
        }

        public BeaconEvent build() {
            return new BeaconEvent(this);
        }
    }
}
