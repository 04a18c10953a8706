package com.renvevik.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvevik.android.zj00055";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zj00055";
  public static final int VERSION_CODE = 3020;
  public static final String VERSION_NAME = "zj00055_v_3.0.2";
  public static final boolean ENABLE_TRACE = false;
}
