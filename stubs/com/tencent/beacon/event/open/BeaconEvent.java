// Stand-in for the Beacon analytics SDK's event: a code, string parameters and a delivery kind.
package com.tencent.beacon.event.open;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeaconEvent {
    public final String code;
    public final Map<String, String> params;
    public final EventType type;

    private BeaconEvent(String code, Map<String, String> params, EventType type) {
        this.code = code;
        this.params = params;
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String code = "";
        private Map<String, String> params = new HashMap<>();
        private EventType type = EventType.NORMAL;

        public Builder withCode(String code) { this.code = code; return this; }

        public Builder withParams(Map<String, String> params) {
            this.params = params == null ? new HashMap<>() : new HashMap<>(params);
            return this;
        }

        public Builder withType(EventType type) { this.type = type; return this; }

        public BeaconEvent build() {
            return new BeaconEvent(code, Collections.unmodifiableMap(params), type);
        }
    }
}
