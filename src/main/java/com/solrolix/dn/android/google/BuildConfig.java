package com.solrolix.dn.android.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrolix.dn.android.google";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.15.0";
  public static final int VERSION_CODE = 15;
}
