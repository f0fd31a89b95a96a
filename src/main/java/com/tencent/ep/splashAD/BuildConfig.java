package com.tencent.ep.splashAD;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.ep.splashAD";
  @Deprecated
  public static final String APPLICATION_ID = "com.tencent.ep.splashAD";
  public static final String ModuleName = "splashAD";
  public static final String BuildTime = "20210824081937";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.4.2";
  // 是否开启测试代码
  public static final boolean KEEP_TEST_CODE = false;
}
