/*
 * Wraps a TCF consent string and decides whether ids or location may be sent, using the consent
 * bit strings the CMP stored in the default SharedPreferences. The constructor checks the
 * characters and derives the version from the first one. Both public checks first call
 * gdprDoesNotApply, which rejects an invalid string. They then read the purpose, special feature
 * and vendor bits through consentBits, which throws when a key is missing or too short.
 * isGppSection switches every key lookup to the GPP TCF keys.
 */
package com.smartadserver.android.coresdk.util.tcfstring;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.gppstring.SCSGppString;

import java.util.Locale;

/**
 * Wrapper around a TCF consent string, as stored by the app's CMP, and the consents that go with
 * it. This object is not modifiable.
 */
public class SCSTcfString {

    /**
     * TCF versions, read from the first 6 bits of the string.
     */
    public enum TcfVersion {
        TCF_VERSION_1(1),
        TCF_VERSION_2(2),
        TCF_VERSION_UNKNOWN(-1);

        private final int value;

        TcfVersion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches by numeric value; anything other than 1 or 2, including -1, gives
         * TCF_VERSION_UNKNOWN.
         */
        static TcfVersion versionForValue(int value) {
            for (TcfVersion version : values()) {
                if (version.value == value) {
                    return version;
                }
            }
            return TCF_VERSION_UNKNOWN;
        }
    }

    /**
     * A character's index in this alphabet is the value of its 6 bits. For example, 'C' at index 2
     * gives TCF_VERSION_2 and 'B' gives TCF_VERSION_1.
     */
    private static final String BASE64_URL_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /** Vendor id 45 in the global vendor list, at index 44 of the vendor consent bit string. */
    private static final int VENDOR_CONSENT_INDEX = 44;

    /** Purposes 1, 2, 4, 7 and 10, as indexes of the purpose consent bit string. */
    private static final int[] PURPOSE_CONSENT_INDEXES = {0, 1, 3, 6, 9};

    /** Special feature 1: precise geolocation. */
    private static final int GEOLOCATION_SPECIAL_FEATURE_INDEX = 0;

    private static final String SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns";

    @NonNull
    private final String tcfString;

    @NonNull
    private final TcfVersion version;

    private final boolean isValid;

    /**
     * Whether this string is the TCF section of a GPP string, whose consents are stored under
     * the IABGPP_TCFEU2_ keys instead of the IABTCF_ ones.
     */
    private final boolean isGppSection;

    /**
     * @param rawTcfString unencoded TCF string.
     * @param isGppSection true when the string comes from the TCF section of a GPP string.
     */
    public SCSTcfString(@NonNull String rawTcfString, boolean isGppSection) {
        this.tcfString = rawTcfString;
        this.isGppSection = isGppSection;

        // An empty string starts out invalid, which also keeps charAt(0) below from ever being
        // reached.
        boolean charactersValid = rawTcfString.length() > 0;
        // Lowercasing applies only to this character check. The version is read from the original
        // first character, so a lowercase first letter such as 'c', at index 28, gives an unknown
        // version.
        for (char c : rawTcfString.toLowerCase(Locale.ROOT).toCharArray()) {
            if (SCSConstants.GDPR.VALID_GDPR_CONSENT_CHARACTERS.indexOf(c) < 0) {
                charactersValid = false;
                break;
            }
        }
        TcfVersion tcfVersion = TcfVersion.TCF_VERSION_UNKNOWN;
        if (charactersValid) {
            tcfVersion = TcfVersion.versionForValue(BASE64_URL_ALPHABET.indexOf(rawTcfString.charAt(0)));
        }
        this.version = tcfVersion;
        // A valid string needs both acceptable characters and a known version.
        this.isValid = charactersValid && tcfVersion != TcfVersion.TCF_VERSION_UNKNOWN;
    }

    @NonNull
    public String getTcfString() {
        return tcfString;
    }

    @NonNull
    public TcfVersion getVersion() {
        return version;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Determines if ids can be sent: GDPR does not apply, or the vendor and the needed purposes
     * have the user's consent.
     *
     * @throws SCSGppString.WrongCMPImplementationException if the string or the stored consents are invalid.
     */
    public boolean canSendIds(@NonNull Context context) throws SCSGppString.WrongCMPImplementationException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This check runs first, so an invalid string throws even when the CMP says that GDPR does
        // not apply.
        if (gdprDoesNotApply(preferences)) {
            return true;
        }
        // At least 10 bits are needed so that charAt(9), purpose 10, is in range. For example
        // "1101001001" has '1' at indexes 0, 1, 3, 6 and 9 and passes, while "1111111110" fails on
        // purpose 10.
        String purposes = consentBits(preferences, isGppSection ? SCSConstants.GPP.TCFEU2.PURPOSES_CONSENT : SCSConstants.GDPR.PURPOSE_CONSENTS, 10);
        for (int index : PURPOSE_CONSENT_INDEXES) {
            if (purposes.charAt(index) != '1') {
                return false;
            }
        }
        // Vendor consent is read only after every purpose passed, so a missing vendor key throws
        // only in that case.
        return hasVendorConsent(preferences);
    }

    /**
     * Determines if location can be sent: GDPR does not apply, or the vendor has the user's
     * consent and the user opted in to precise geolocation.
     *
     * @throws SCSGppString.WrongCMPImplementationException if the string or the stored consents are invalid.
     */
    public boolean canSendLocation(@NonNull Context context) throws SCSGppString.WrongCMPImplementationException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (gdprDoesNotApply(preferences)) {
            return true;
        }
        // A minimum length of 1 is enough for the single geolocation bit read below.
        String specialFeatures = consentBits(preferences, isGppSection ? SCSConstants.GPP.TCFEU2.SPECIAL_FEATURES_OPT_INS : SPECIAL_FEATURES_OPT_INS, GEOLOCATION_SPECIAL_FEATURE_INDEX + 1);
        // Thanks to the short-circuit, the vendor key is read only when the geolocation bit is
        // '1'; a '0' returns false without needing it.
        return specialFeatures.charAt(GEOLOCATION_SPECIAL_FEATURE_INDEX) == '1' && hasVendorConsent(preferences);
    }

    /**
     * An invalid string throws here, before any preference is read. A missing GDPR_APPLIES_V2
     * reads as -1 and counts as applying; only an explicit 0 lets data through without consent,
     * and never for a GPP section.
     */
    private boolean gdprDoesNotApply(@NonNull SharedPreferences preferences) throws SCSGppString.WrongCMPImplementationException {
        if (!isValid) {
            throw new SCSGppString.WrongCMPImplementationException("The TCF string is invalid: '" + tcfString + "'");
        }
        // a GPP TCF section applies by being listed; otherwise the CMP says whether GDPR applies
        return !isGppSection && preferences.getInt(SCSConstants.GDPR.GDPR_APPLIES_V2, -1) == 0;
    }

    private boolean hasVendorConsent(@NonNull SharedPreferences preferences) throws SCSGppString.WrongCMPImplementationException {
        // Needs 45 characters so that index 44 exists; a shorter string throws instead of failing
        // with an index error.
        String vendors = consentBits(preferences, isGppSection ? SCSConstants.GPP.TCFEU2.VENDOR_CONSENT : SCSConstants.GDPR.VENDOR_CONSENTS, VENDOR_CONSENT_INDEX + 1);
        return vendors.charAt(VENDOR_CONSENT_INDEX) == '1';
    }

    /**
     * @return the stored consent bit string of the key, at least minLength long.
     */
    @NonNull
    private static String consentBits(@NonNull SharedPreferences preferences, @NonNull String key, int minLength) throws SCSGppString.WrongCMPImplementationException {
        String bits = null;
        try {
            // A value stored under a different type raises ClassCastException, which is then
            // handled the same way as a missing key.
            bits = preferences.getString(key, null);
        } catch (ClassCastException ignored) {
        }
        if (bits == null || bits.length() < minLength) {
            throw new SCSGppString.WrongCMPImplementationException("The key " + key + " is either missing from SharedPreferences or invalid");
        }
        return bits;
    }
}
