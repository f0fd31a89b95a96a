package com.tencent.tab.sdk.core.export.injector.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * One Beacon event the TAB SDK reports: app key, event name, its parameters, whether it goes out in real time and
 * whether it records a success. Subclasses build it with their own {@link Builder}.
 */
public abstract class TabBeaconReportInfo {
    private final String appKey;
    private final String eventName;
    private final Map<String, String> eventParams;
    private final boolean realTime;
    private final boolean success;

    protected TabBeaconReportInfo(@NonNull Builder<?, ?> builder) {
        this.appKey = builder.appKey;
        this.eventName = builder.eventName;
        this.eventParams = builder.eventParams;
        this.realTime = builder.realTime;
        this.success = builder.success;
    }

    /** Puts the parameter when it has a value. */
    protected static void putReportParam(@NonNull Map<String, String> params, @NonNull String key, @Nullable String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getEventParams() {
        return eventParams;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public abstract static class Builder<B extends Builder<B, T>, T extends TabBeaconReportInfo> {
        private String appKey;
        private String eventName;
        private Map<String, String> eventParams;
        private boolean realTime;
        private boolean success;

        public B appKey(String appKey) {
            this.appKey = appKey;
            return getSelf();
        }

        public B eventName(String eventName) {
            this.eventName = eventName;
            return getSelf();
        }

        public B eventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
            return getSelf();
        }

        public B realTime(boolean realTime) {
            this.realTime = realTime;
            return getSelf();
        }

        public B success(boolean success) {
            this.success = success;
            return getSelf();
        }

        @NonNull
        protected abstract T build();

        @NonNull
        protected abstract B getSelf();
    }
}
