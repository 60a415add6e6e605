package com.smartadserver.android.coresdk.util.identity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;

/**
 *  Interface used to access the SDK identity properties:
 *  - Advertising ID
 *  - Transient ID
 *  - custom ID
 *  ...
 */
public interface SCSIdentityInterface {

    //---------------------------------------
    // region enum Type
    //---------------------------------------

    /**
     * Defines the kind of ID provided
     */
    enum Type { UNKNOWN, ADVERTISING_ID, TRANSIENT_ID, CUSTOM_ID }

    //endregion


    //---------------------------------------
    // region Public Methods
    //---------------------------------------

    /**
     * Returns the advertising Id, if available
     */
    @Nullable String getAdvertisingId();

    /**
     * Returns the custom alternative Id, if available
     */
    @Nullable String getCustomId();


    /**
     * Returns a transient UUID
     */
    @NonNull String getTransientId();

    /**
     * Returns the Id type
     */
    @NonNull Type getIdType();

    /**
     * True if the user has limited the ad tracking
     */
    boolean isTrackingLimited();

    /**
     * TCF String (TCF Consent String v2) string if available (null when not found)
     * @return TCFString or null
     */
    @Nullable SCSTcfString getTcfString();

    /**
     * Returns whether IDs can be sent, based on the user consent stored by the CMP.
     * @return true if IDs can be sent
     */
    boolean canSendIDs();

    /**
     * CCPA String (US privacy String) string if available (null when not found)
     * @return CCPAString or null
     */
    @Nullable SCSCcpaString getCcpaString();

    //endregion


}
