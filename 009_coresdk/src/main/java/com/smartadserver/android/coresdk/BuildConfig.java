package com.smartadserver.android.coresdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smartadserver.android.coresdk";
  public static final String BUILD_TYPE = "release";

  /** Core module version name */
  public static final String CORE_VERSION_NAME = "7.10.0";
  /** Core module revision hash */
  public static final String REVISION_NUMBER = "3be32952";

}
