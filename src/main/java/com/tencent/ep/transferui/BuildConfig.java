package com.tencent.ep.transferui;

public final class BuildConfig
{

    public static final String BUILD_TYPE = "release";
    public static final String BuildTime = "20261118085334";
    public static final boolean DEBUG = false;
    public static final boolean KEEP_TEST_CODE = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.ep.transferui";
    public static final String ModuleName = "transfer-ui";

}
