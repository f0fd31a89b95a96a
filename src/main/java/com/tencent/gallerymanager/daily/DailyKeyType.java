/*
 * Lists seven daily data kinds, each carrying a fixed string returned by getValue.
 */
package com.tencent.gallerymanager.daily;

public enum DailyKeyType {
    KEY_ENTRY("getLuckyEntry"),
     KEY_HEADER("getHeaderConfig"),
    KEY_ALMANA("getAlmanacList"),
    KEY_FESTIVAL("getFestivalList"),
    KEY_MORNING("getMorningConfig"),
    KEY_DAYSIGN("getDaySignConfig"),
    KEY_DAYNEWS("getDailyNews");

    private final String value;

    public final String getValue() {
        return value;
    }

    DailyKeyType(String value) {
        this.value = value;
    }
}
