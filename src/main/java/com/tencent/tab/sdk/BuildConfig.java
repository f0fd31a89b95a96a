package com.tencent.tab.sdk;

/**
 * Provide build info.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tencent.tab.sdk";
    public static final String FLAVOR = "tabForPCG";
    public static final int VERSION_CODE = 35;
    public static final String VERSION_NAME = "3.2.0.9";
    public static final String BUILD_TYPE = "release";
}
