package com.smartadserver.android.library;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String REVISION_NUMBER = "4be8745c";
    public static final String LIBRARY_PACKAGE_NAME = "com.smartadserver.android.library";
    public static final String BUILD_TYPE = "release";
    public static final String DISPLAY_VERSION_NAME = "7.10.0";
}
