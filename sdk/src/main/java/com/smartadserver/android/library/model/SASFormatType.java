package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Enum of the possible format types for ad units.
 */
public enum SASFormatType {

    /**
     * Unknown ad format.
     */
    UNKNOWN(-1),

    /**
     * Banner ad format.
     */
    BANNER(0),

    /**
     * Interstitial ad format.
     */
    INTERSTITIAL(1),

    /**
     * Rewarded video ad format.
     */
    REWARDED_VIDEO(2),

    /**
     * Native ad format.
     */
    NATIVE(3);

    /**
     * Filled once in the static block below. Enum constants are created before that block runs, so
     * values() is complete there.
     */
    private static @NonNull HashMap<Integer, SASFormatType> intToEnum = new HashMap<>();

    static {
        for (SASFormatType type : values()) {
            intToEnum.put(type.value, type);
        }
    }

    private final int value;

    SASFormatType(int value) {
        this.value = value;
    }

    /**
     * @return the integer value associated with the enum item.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the SASFormatType associated to the given integer value.
     */
    public static @NonNull SASFormatType valueOf(int value) {
        // Unmapped integers, e.g. 7, give UNKNOWN rather than null, and -1 maps to UNKNOWN as
        // well.
        SASFormatType type = intToEnum.get(value);
        if (type == null) {
            type = UNKNOWN;
        }
        return type;
    }
}
