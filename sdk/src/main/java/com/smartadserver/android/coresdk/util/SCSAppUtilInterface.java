package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;

/**
 * Read-only app metadata; every getter is declared non-null, so callers are not expected to
 * null-check the results.
 */
public interface SCSAppUtilInterface {
    /**
     * <p>getAppName.</p>
     *
     * @return a {@link String} object.
     */
    @NonNull
    String getAppName();

    /**
     * <p>getAppVersion.</p>
     *
     * @return a {@link String} object.
     */
    @NonNull
    String getAppVersion();

    /**
     * <p>getPackageName.</p>
     *
     * @return a {@link String} object.
     */
    @NonNull
    String getPackageName();
}
