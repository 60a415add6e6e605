package com.smartadserver.android.coresdk.util.identity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.gppstring.SCSGppString;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;

/**
 * This interface defines all the methods that needs an object used to hold the different payload information of a user.
 */
public interface SCSIdentityInterface {

    // -------------------------------------------------- //
    // region Public enums
    // -------------------------------------------------- //

    /**
     * An enum that lists the different ID types.
     */
    enum Type {
        /**
         * Default type, corresponds to user untracking or no available ids
         */
        UNKNOWN,

        /**
         * Advertising id, and the mobile should not allow untracking
         */
        ADVERTISING_ID,

        /**
         * Custom id, provided by the application
         */
        CUSTOM_ID
    }

    /**
     * Raw id values, null when absent. getIdType tells which one the implementation chose as the
     * identity.
     */
    @Nullable
    String getAdvertisingId();

    @Nullable
    String getCustomId();

    /**
     * Never null; UNKNOWN when neither a custom nor an advertising id applies.
     */
    @NonNull
    Type getIdType();

    boolean isTrackingLimited();

    @Nullable
    SCSTcfString getTcfString();

    @Nullable
    SCSGppString getGppString();

    @Nullable
    SCSCcpaString getCcpaString();

    /**
     * Consent decisions. In SCSIdentity both are derived from the stored GPP and TCF strings, not
     * from the CCPA string.
     */
    boolean canSendIDs();

    boolean canSendLocation();

}
