package com.smartadserver.android.coresdk.util.ccpastring;

import androidx.annotation.NonNull;

/**
 * Simple wrapper object around a iABCCPAString value. This object is not modifiable.
 */
public class SCSCcpaString {

    /**
     * Enum that lists all the iABCCPAString versions
     */
    public enum CcpaVersion {
        /**
         * CCPA 1.*
         */
        CCPA_VERSION_1(1),

        /**
         * Unknown IABCCPAString version, might occur if the CMP implementation isn't compatible
         */
        CCPA_VERSION_UNKNOWN(-1);


        private int value;

        CcpaVersion(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Maps a parsed version number to its enum; any value other than 1, including the -1 used
         * when parsing fails, gives CCPA_VERSION_UNKNOWN.
         */
        static CcpaVersion versionForValue(int value) {
            if (value == CCPA_VERSION_1.getValue()) {
                return CCPA_VERSION_1;
            } else {
                return CCPA_VERSION_UNKNOWN;
            }
        }
    }


    @NonNull
    private String ccpaString;

    @NonNull
    private CcpaVersion version;

    private boolean isValid = true;

    /**
     * Default constructor.
     *
     * @param rawCcpaString unencoded iABCCPAString
     */
    public SCSCcpaString(@NonNull String rawCcpaString) {

        // Starts as unknown so that a string failing the regex still has a non-null version.
        version = CcpaVersion.CCPA_VERSION_UNKNOWN;

        // Check Ccpa string structure with a Regex
        isValid = rawCcpaString.matches("\\d[YN-]{3}");

        // The raw string is kept even when invalid, so getCcpaString always returns exactly what
        // was passed in.
        ccpaString = rawCcpaString;

        if (isValid) {
            int ccpaVersionNumber = -1;
            try {
                // The regex has already required a digit first, so for "1YNN" this gives 1.
                ccpaVersionNumber = Integer.parseInt("" + ccpaString.toCharArray()[0]);
            } catch (NumberFormatException e) {
                // Do nothing//
            }
            version = CcpaVersion.versionForValue(ccpaVersionNumber);
            // A well-formed string with an unsupported version, such as "2YNN", is marked invalid.
            if (version == CcpaVersion.CCPA_VERSION_UNKNOWN) {
                isValid = false;
            }
        }
    }

    /**
     * Returns the raw iABCCPAString associated to this object.
     * It MUST NOT be URL encoded.
     *
     * @return a raw iABCCPAString
     */
    @NonNull
    public String getCcpaString() {
        return ccpaString;
    }

    /**
     * Returns the version of the iABCCPAString associated to this object.
     *
     * @return the version of the iABCCPAString, CCPA_VERSION_UNKNOWN if the value is not yet supported by the library
     */
    @NonNull
    public CcpaVersion getVersion() {
        return version;
    }

    /**
     * Returns true if this iABCCPAString is valid.
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Returns true if the string is valid and its 3rd character isn't equal to "Y" (I.E. the user did not opt out of the sale).
     */
    public boolean canSendIds() {
        if (!isValid) {
            return false;
        }
        // Index 2 is the third character. "1YYN" gives false, while "1YNN" and "1Y-N" give true.
        return ccpaString.charAt(2) != 'Y';
    }

}
