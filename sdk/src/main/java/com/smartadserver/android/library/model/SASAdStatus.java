package com.smartadserver.android.library.model;

/**
 * Define the different possible status of an ad.
 *
 */
public enum SASAdStatus {
    /** initial state, not yet requested. */
    NOT_AVAILABLE,
    /** request ad in progress. */
    LOADING,
    /** ad available in cache */
    READY,
    /** ad is currently being displayed */
    SHOWING,
    /** ad is expired due to timeout and cannot be shown */
    EXPIRED
}
