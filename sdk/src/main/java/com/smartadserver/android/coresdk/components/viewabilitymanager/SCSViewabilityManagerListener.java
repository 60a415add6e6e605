/*
 * Single-method callback that receives a non-null SCSViewabilityStatus whenever a viewability
 * manager reports a change.
 */
package com.smartadserver.android.coresdk.components.viewabilitymanager;

import androidx.annotation.NonNull;

/**
 * Notified by a SCSViewabilityManager when the viewability status of its view changes.
 */
public interface SCSViewabilityManagerListener {

    void onViewabilityStatusChange(@NonNull SCSViewabilityStatus viewabilityStatus);
}
