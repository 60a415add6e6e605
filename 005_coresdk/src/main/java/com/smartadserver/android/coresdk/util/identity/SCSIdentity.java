package com.smartadserver.android.coresdk.util.identity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * SCSIdentity offers global access to the Advertising ID or an alternative Advertising ID (aka TransientID) if no device AD_ID is found.
 */
public class SCSIdentity implements SCSIdentityInterface {

    /**
     * Defines the kind of ID provided
     */
    @Deprecated
    public enum Type { UNKNOWN, ADVERTISING_ID, TRANSIENT_ID, CUSTOM_ID }

    //---------------------------------------
    // region Private members
    //---------------------------------------

    @Nullable
    private String customId;

    @Nullable
    private String advertisingId;

    /**
     * A weak reference keeps this object from holding the context alive. Once it is cleared, calls
     * fall back: tracking reads as not limited, IDs cannot be sent, TCF and CCPA strings are null,
     * and transient IDs are no longer stored.
     */
    private WeakReference<Context> contextWeakReference;

    //endregion

    // Deprecated since the hashing mechanism is no longer used
    @Deprecated
    @NonNull
    private String identity;
    @Deprecated
    @NonNull
    private SCSIdentity.Type type;
    @NonNull
    private SCSIdentityInterface.Type idType;

    //---------------------------------------
    // region Initialization
    //---------------------------------------

    /**
     * Instantiates SCSIdentity class
     * The constructor will try to get one of the two possible ids in this order:
     * Advertising Id
     * Transient Id
     *
     * @param context same context than the one used to init the SDK
     * @param hashed useless, will not have any effect
     */
    @Deprecated
    public SCSIdentity(@NonNull Context context, boolean hashed, @Nullable String customId) {
        this(context, customId);
    }

    /**
     * Instantiates SCSIdentity class
     * The constructor will try to get one of the two possible ids in this order:
     * Advertising Id
     * Transient Id
     *
     * @param context same context than the one used to init the SDK
     */
    public SCSIdentity(@NonNull Context context, @Nullable String customId) {
        // Both type fields and identity are set on every branch below, which keeps their non-null
        // contract.
        contextWeakReference = new WeakReference<>(context);
        this.customId = customId;

        // Get the advertising ID
        advertisingId = SCSUtil.getAdvertisingID(context);

        // Any non-null custom ID takes priority, even an empty one; the advertising ID is still
        // fetched and kept for getAdvertisingId().
        if(customId == null) { // No custom Id available
            // advertisingId may be null or zeros if the it cannot be obtained (user preference)..
            if(advertisingId != null && advertisingId.length() > 0) {
                // An advertising id is available
                idType = SCSIdentityInterface.Type.ADVERTISING_ID;
                type = SCSIdentity.Type.ADVERTISING_ID;
                identity = advertisingId;
            } else {
                // There is no advertising id => use the transient id
                String transientID = getTransientId();
                if(transientID != null) {
                    // A transient id is available
                    idType = SCSIdentityInterface.Type.TRANSIENT_ID;
                    type = SCSIdentity.Type.TRANSIENT_ID;
                    identity = transientID;
                } else {
                    // Security: a transient id was not correctly generated => secure with a fake ID else null pointers will occur
                    idType = SCSIdentityInterface.Type.UNKNOWN;
                    type = SCSIdentity.Type.UNKNOWN;
                    identity = "0000000000000000";
                }
            }
        } else {
            // A custom id is available
            idType = SCSIdentityInterface.Type.CUSTOM_ID;
            type = SCSIdentity.Type.CUSTOM_ID;
            identity = customId;
        }
    }

    //endregion

    //---------------------------------------
    // region Public Methods
    //---------------------------------------

    @Override
    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    } // Advertising (IDFA) Id (may be null or zeros if the user choose not to use it)

    @Override
    @Nullable
    public String getCustomId() {
        return customId;
    }

    @Deprecated
    public boolean isHashed() { return false; } // Hashing is no longer used for this ID.


    /**
     * Optional custom/alternative advertising ID ( HANDLE ONLY ONE OF THE TWO)
     *
     * @return identityAdvertisingID - the ID we will use
     * @deprecated use {@link #getAdvertisingId()}, {@link #getTransientId()}, {@link #getCustomId ()}, or {@link #getIdType()} instead
     */
    @Deprecated
    @NonNull
    public String getIdentity() { return identity; } // Custom/alternative ID in case the advertising ID (or the Transient ID) can not be used

    @Override
    @NonNull
    public String getTransientId() {

        String transientID = null;
        // The lock is the runtime class, so every instance of the same class runs this read, check
        // and rewrite of the shared preference one at a time, and two callers cannot both
        // regenerate and overwrite each other's ID.
        synchronized (this.getClass()) {
            Context context = contextWeakReference.get();
            if (context != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                transientID = preferences.getString("smart_transientId", null);
                long generationDate = preferences.getLong("smart_transientId_generation_Date", 0);
                long timeElapsedSinceLastGeneration = System.currentTimeMillis() - generationDate;

                //we replace the transient id every 86400000 millisec = 24 h (without considering if the app is running on foreground or not).
                if(transientID == null || timeElapsedSinceLastGeneration > 86400000) {
                    transientID = generateTransientId();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("smart_transientId", transientID);
                    editor.putLong("smart_transientId_generation_Date", System.currentTimeMillis());
                    // apply() writes to disk in the background, but the in-memory preferences
                    // change at once, so the next call in this process sees the new ID and date.
                    editor.apply();
                }
            } else {
                // Without a context nothing is stored, so each call returns a different UUID.
                transientID = generateTransientId();
            }
        }

        return transientID;
    }

    /**
     * Method returning the type of ID (Advertising ID, transient ID, customer ID, ...)
     *
     * @return the type of ID
     * @deprecated use {@link #getAdvertisingId()}, {@link #getTransientId()}, {@link #getCustomId ()}, or {@link #getIdType()} instead
     */
    @NonNull
    @Deprecated
    public SCSIdentity.Type getType() {
        return type;
    }

    @Override
    @NonNull
    public SCSIdentityInterface.Type getIdType() {
        return idType;
    }

    @Override
    public boolean isTrackingLimited() {

        boolean isTrackingLimited = false;

        // Returns false when the context is gone, not the last known value.
        Context context = contextWeakReference.get();
        if (context != null) {
           isTrackingLimited = SCSUtil.isLimitAdTrackingEnabled(context);
        }

        return isTrackingLimited;
    }

    //endregion

    //---------------------------------------
    // region private Methods
    //---------------------------------------

    @NonNull
    private String generateTransientId() {
        return UUID.randomUUID().toString(); // 36 characters like a GUID
    }

    @Override
    public @Nullable SCSTcfString getTcfString() {

        SCSTcfString tcfString = null;
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // try to get the TCF String
            String tcfData = preferences.getString("IABTCF_TCString",null);

            // Try to get the CMP TCF string for previous version of the framework
            if (tcfData == null) {
                // The older key is read only when the TCF v2 key is absent, so a v2 string always
                // wins when both are stored.
                tcfData = preferences.getString("IABConsent_ConsentString", null);
            }

            // If we have a TCF/CMP string,  build the SCSTcfString object
            if (tcfData != null) {
                tcfString = new SCSTcfString(tcfData);
            }
        }

        return tcfString;
    }

    @Override
    public final boolean canSendIDs() {

        boolean canSendIDs = false;

        Context context = contextWeakReference.get();
        if (context != null) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // IABTCF gdprApplies flag: 1 if GDPR applies, 0 if not, -1 if unknown
            int gdprApplies = -1;
            // getInt throws if the key was stored with another type; the value then stays -1 and
            // is handled like an unknown flag.
            try {  gdprApplies = preferences.getInt("IABTCF_gdprApplies", -1);} catch (Exception e) { } // IABTCF, consent data provided by a CMP

            boolean iabConsentConsent = false;
            boolean iabPurposesConsent = false;

            // A missing string makes charAt throw a NullPointerException, and one shorter than the
            // index read makes it throw an out-of-range exception; either way both consents stay
            // false.
            try {
                //try to retrieve data through the IABTCF way
                String consentString = preferences.getString("IABTCF_VendorConsents", null);
                String purposeString = preferences.getString("IABTCF_PurposeConsents", null);
                iabConsentConsent = (consentString.charAt(44) == '1'); // Smart vendor consent in the global vendor list v2.0
                // Positions are zero-based, and all five characters must be '1' for purpose
                // consent.
                iabPurposesConsent = ((purposeString.charAt(0) == '1'
                        && purposeString.charAt(1) == '1'
                        && purposeString.charAt(3) == '1'
                        && purposeString.charAt(6) == '1'
                        && purposeString.charAt(9) == '1'));
            } catch (Exception e) {
                // No GDPR CMP data or they are invalid
            }

            // When the context has been collected, none of this runs and the method returns false.
            if(gdprApplies == 1) {
                // case with GDPR applicable
                canSendIDs = iabConsentConsent && iabPurposesConsent;
            } else if(gdprApplies == 0) {
                // GDPR is not applicable, IDs can be used
                canSendIDs = true;
            } else {
                canSendIDs = true;
            }
        }

        return canSendIDs;
    }

    @Nullable
    @Deprecated
    public String getGDPRConsentString() {

        // If there is a TCF string available, return it
        SCSTcfString tcfString = getTcfString();
        if (tcfString != null) {
            return tcfString.getTcfString();
        }

        // There is no GDPR consent string available
        return null;
    }

    @Override
    public @Nullable SCSCcpaString getCcpaString() {

        SCSCcpaString ccpaString = null;
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // try to get the CCPA String
            String ccpaData = preferences.getString("IABUSPrivacy_String", null);

            // If we have a CCPA string, build the SCSCcpaString object
            if (ccpaData != null) {
                ccpaString = new SCSCcpaString(ccpaData);
            }
        }

        return ccpaString;
    }

    //endregion
}
