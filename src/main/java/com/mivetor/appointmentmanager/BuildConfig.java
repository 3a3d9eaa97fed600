package com.mivetor.appointmentmanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG =
      Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mivetor.appointmentmanager";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "6.4";
}
