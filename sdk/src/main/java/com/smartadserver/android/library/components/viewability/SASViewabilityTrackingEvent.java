package com.smartadserver.android.library.components.viewability;

/**
 * A viewability tracking event of a mediation ad ({@link com.smartadserver.android.library.model.SASMediationAdElement}).
 */
public class SASViewabilityTrackingEvent {
}
