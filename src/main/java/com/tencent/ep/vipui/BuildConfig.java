package com.tencent.ep.vipui;

public final class BuildConfig
{

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.ep.vipui";

}
