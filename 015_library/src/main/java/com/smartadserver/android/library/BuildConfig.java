package com.smartadserver.android.library;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.smartadserver.android.library";

  public static final boolean DEBUG = false;

  // Fields from build type: release
  public static final String BUILD_TYPE = "release";

    /**
     * Display SDK version number
     */
    public static final String DISPLAY_VERSION_NAME = "7.8.1";
  public static final String REVISION_NUMBER = "727f03bf";
}
