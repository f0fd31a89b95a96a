package com.tencent.ep.scanner;

public final class BuildConfig
{

    public static final String BUILD_TYPE = "release";
    public static final String BuildTime = "20261118085312";
    public static final boolean DEBUG = false;
    public static final boolean KEEP_TEST_CODE = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.ep.scanner";
    public static final String ModuleName = "scanner";

}
