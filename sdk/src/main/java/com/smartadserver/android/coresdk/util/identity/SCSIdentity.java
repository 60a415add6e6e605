package com.smartadserver.android.coresdk.util.identity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.gppstring.SCSGppString;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;

import java.lang.ref.WeakReference;

/**
 * This class implements a simple object that contains all the available identity parameters. It uses the classical
 * scheme for detecting and choosing between advertising id and custom id.
 */
public class SCSIdentity implements SCSIdentityInterface {

    /**
     * Held weakly so this object does not keep the Context alive. Once the Context is collected,
     * the preference-based getters return null and isTrackingLimited returns false.
     */
    private WeakReference<Context> contextWeakReference;

    // -------------------------------------------------- //
    // region Public enums
    // -------------------------------------------------- //

    /**
     * An enum that lists the different ID types.
     *
     * @deprecated Use {@link SCSIdentityInterface.Type} instead.
     */
    @Deprecated
    public enum Type {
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
        CUSTOM_ID;


        /**
         * One-to-one mapping onto the interface enum. UNKNOWN and any other value map to UNKNOWN.
         */
        public SCSIdentityInterface.Type convertToNewType() {
            switch (this) {
                case ADVERTISING_ID:
                    return SCSIdentityInterface.Type.ADVERTISING_ID;
                case CUSTOM_ID:
                    return SCSIdentityInterface.Type.CUSTOM_ID;
                case UNKNOWN:
                default:
                    return SCSIdentityInterface.Type.UNKNOWN;
            }
        }
    }

    @Nullable
    private String advertisingId;

    @Nullable
    private String customId;

    /**
     * Identity value
     */
    @Deprecated
    @NonNull
    private String identity;

    /**
     * Identity type
     */
    @Deprecated
    @NonNull
    private SCSIdentity.Type type;

    /**
     * Identity type
     */
    @NonNull
    private SCSIdentityInterface.Type idType;

    // endregion


    // -------------------------------------------------- //
    // region Public lifecycle
    // -------------------------------------------------- //

    /**
     * Returns a new instance of the <code>SCSIdentity</code> class.
     *
     * @param context  The application context
     * @param hashed   Ignored
     * @param customId The custom Id if needed, or null to let the SDK choose between the advertising id and the default value.
     * @deprecated Use {@link SCSIdentity#SCSIdentity(Context, String)} instead.
     */
    @Deprecated
    public SCSIdentity(@NonNull Context context, boolean hashed, @Nullable String customId) {
        // The hashed flag is dropped. Ids are never hashed, which is why isHashed always returns
        // false.
        this(context, customId);
    }

    /**
     * Returns a new instance of the <code>SCSIdentity</code> class.
     * The custom id is used if given, otherwise the advertising id if available.
     * If there is neither custom id nor an advertising id, a default string is used.
     *
     * @param context  The application context
     * @param customId The custom Id if needed, or null to let the SDK choose between the advertising id and the default value.
     */
    public SCSIdentity(@NonNull Context context, @Nullable String customId) {
        contextWeakReference = new WeakReference<>(context);
        this.customId = customId;

        // Fetched even when a custom id is given, so getAdvertisingId reports it whatever idType
        // ends up being.
        advertisingId = SCSUtil.getAdvertisingID(context);

        // Priority is a non-null custom id, then a non-empty advertising id, then the fixed
        // placeholder. Only null is tested here, so an empty custom id still counts as CUSTOM_ID.
        if (customId == null) {
            if (advertisingId != null && advertisingId.length() > 0) {
                idType = SCSIdentityInterface.Type.ADVERTISING_ID;
                type = SCSIdentity.Type.ADVERTISING_ID;
                identity = advertisingId;
            } else {
                idType = SCSIdentityInterface.Type.UNKNOWN;
                type = Type.UNKNOWN;
                // The placeholder keeps identity non-null, while advertisingId keeps whatever was
                // returned, null or empty.
                identity = "0000000000000000";
            }
        } else {
            idType = SCSIdentityInterface.Type.CUSTOM_ID;
            type = SCSIdentity.Type.CUSTOM_ID;
            identity = customId;
        }

    }
    // endregion


    // -------------------------------------------------- //
    // region Public interface
    // -------------------------------------------------- //

    /**
     * Get the advertising id.
     *
     * @return the advertising id. Null if never set.
     */
    @Override
    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Gets the custom id.
     *
     * @return customId, null if used without set value.
     */
    @Override
    @Nullable
    public String getCustomId() {
        return customId;
    }

    /**
     * Get the identity string.
     *
     * @return the identity value.
     * @deprecated Use {@link SCSIdentity#getAdvertisingId()} or {@link SCSIdentity#getCustomId()} to get the raw value of the id.
     */
    @Deprecated
    @NonNull
    public String getIdentity() {
        return identity;
    }

    /**
     * Get the type of id.
     *
     * @return the type of id.
     * @deprecated Use {@link #getIdType()} instead.
     */
    @Deprecated
    @NonNull
    public SCSIdentity.Type getType() {
        return type;
    }

    /**
     * Gets identity type.
     *
     * @return type of id.
     * @see SCSIdentityInterface.Type
     */
    @Override
    @NonNull
    public SCSIdentityInterface.Type getIdType() {
        return idType;
    }

    /**
     * Useful to know if the ID sent is hashed or not.
     *
     * @return Always false.
     * @deprecated This method always returns false.
     */
    @Deprecated
    public boolean isHashed() {
        return false;
    }

    /**
     * Returns true if the advertising ID provided by the OS is not usable, i.e:
     * - the OS is blocking it
     * - the user as ask to disable it, through the system settings
     *
     * @return true if ad tracking is limited, false otherwise (or if the context is no longer available).
     */
    @Override
    public boolean isTrackingLimited() {
        boolean isTrackingLimited = false;
        // With no Context left, tracking is reported as not limited.
        Context context = contextWeakReference.get();
        if (context != null) {
            isTrackingLimited = SCSUtil.isLimitAdTrackingEnabled(context);
        }
        return isTrackingLimited;
    }

    /**
     * The IABTCF_TCString key takes precedence and the older IABConsent_ConsentString key is the
     * fallback. Returns null if neither is stored or the Context is gone.
     */
    @Override
    @Nullable
    public SCSTcfString getTcfString() {
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            String tcfStringContent = sharedPreferences.getString("IABTCF_TCString", null);
            if (tcfStringContent == null) {
                tcfStringContent = sharedPreferences.getString("IABConsent_ConsentString", null);
            }
            if (tcfStringContent != null) {
                return new SCSTcfString(tcfStringContent, false);
            }
        }
        return null;
    }

    /**
     * Helper method to know whether the library is allowed to send IDs.
     * <p>
     * If a valid GPP string is available, its result is used. Otherwise, if a TCF string is available, its result is used.
     * Otherwise, checks the TCF subject flag and returns true if not under TCF scope.
     *
     * @return true if IDs can be sent, false otherwise
     */
    @Override
    public final boolean canSendIDs() {
        Context context = contextWeakReference.get();
        // Check GPP first
        SCSGppString gppString = getGppString();
        // Order is GPP, then TCF, then the gdprApplies flag. A wrong-CMP error from a valid GPP
        // string is only logged, and the decision falls through to TCF.
        if (gppString != null && gppString.isValid()) {
            try {
                return gppString.canSendIds(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                SCSLog.getSharedInstance().logWarning("" + e.getMessage());
            }
        }

        // If no GPP, check TCF
        SCSTcfString tcfString = getTcfString();
        if (tcfString != null) {
            try {
                // Unlike the GPP branch, a wrong-CMP error from the TCF string denies ids
                // outright.
                return tcfString.canSendIds(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                return false;
            }
        }

        // If no TCF, check TCF "applicability" (CMP did not provide consent, maybe it should stay restrictive)
        boolean isTCFApplicable = context == null || PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", -1) == 1;
        // A stored value of 1, or no Context left to read it, denies. A missing key (-1) or 0 allows ids.
        if (isTCFApplicable) {
            return false;
        } else {
            // Not under TCF. Consent is not needed.
            return true;
        }

    }

    /**
     * Helper method to know whether the library is allowed to send the location.
     * <p>
     * If a valid GPP string is available, its result is used. Otherwise (or if the GPP string reports a wrong CMP
     * implementation), the location can be sent.
     *
     * @return a boolean whose value is true if it is permitted to send the location, false otherwise
     */
    @Override
    public boolean canSendLocation() {
        Context context = contextWeakReference.get();
        // Check GPP first
        SCSGppString gppString = getGppString();
        // Only a valid GPP string can restrict location. A missing or invalid string, or a
        // wrong-CMP error, allows it.
        if (gppString != null && gppString.isValid()) {
            try {
                return gppString.canSendLocation(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                SCSLog.getSharedInstance().logWarning("" + e.getMessage());
                return true;
            }
        } else {
            // Not under US scope. Consent is not needed for location
            return true;
        }

    }

    /**
     * Return an instance of GPP string that implements the GPP value specified in the CMP
     * Or null if the CMP didn't provide the GPP string.
     *
     * @return an instance of GPP string.
     */
    @Override
    @Nullable
    public SCSGppString getGppString() {
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The version defaults to -1 when the key is absent; it is not required to build the
            // object.
            int gppVersion = sharedPreferences.getInt("IABGPP_HDR_Version", -1);
            String gppData = sharedPreferences.getString("IABGPP_HDR_GppString", null);
            String gppSectionsData = sharedPreferences.getString("IABGPP_GppSID", null);
            // Both the string and the section list must be stored, otherwise there is no GPP
            // string.
            if (gppData != null && gppSectionsData != null) {
                return new SCSGppString(gppData, gppSectionsData, gppVersion);
            }
        }
        return null;
    }

    /**
     * Gets the GPDR consent information string.
     *
     * @return the GPDR consent string if available, null otherwise
     * @deprecated Use getTcfString().getTcfString() instead
     */
    @Nullable
    @Deprecated
    public String getGDPRConsentString() {
        SCSTcfString tcfString = getTcfString();
        if (tcfString != null) {
            return tcfString.getTcfString();
        }
        return null;
    }

    /**
     * Returns the CCPA consent string associated to the application.
     *
     * @return a {@link SCSCcpaString}
     */
    @Override
    @Nullable
    public SCSCcpaString getCcpaString() {
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Any stored value is wrapped, even a malformed one, so callers must check isValid.
            String ccpaData = sharedPreferences.getString("IABUSPrivacy_String", null);
            if (ccpaData != null) {
                return new SCSCcpaString(ccpaData);
            }
        }
        return null;
    }
    // endregion
}
