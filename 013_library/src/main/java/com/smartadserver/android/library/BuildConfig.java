package com.smartadserver.android.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.smartadserver.android.library";
    public static final String BUILD_TYPE = "release";
    public static final String DISPLAY_VERSION_NAME = "7.12.0";
    public static final String REVISION_NUMBER = "c42e0f00";
}
