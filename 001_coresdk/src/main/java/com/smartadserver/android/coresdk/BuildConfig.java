package com.smartadserver.android.coresdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smartadserver.android.coresdk";
  public static final String BUILD_TYPE = "release";
  public static final String CORE_VERSION_NAME = "7.8.0";
  public static final String REVISION_NUMBER = "5a6d155b";
}
