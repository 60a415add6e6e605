package com.smartadserver.android.library.headerbidding;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.model.SASFormatType;

import java.util.HashMap;

/**
 * <p>
 * Describes a valid format for the {@link SASBiddingManager}.<br/>
 *
 * Note: It is actually a stripped down version of 	{@link SASFormatType}
 *
 * </p>
 */
public enum SASBiddingFormatType {

    /**
     * Unknown format type
     */
    UNKNOWN(-1),

    /**
     * <code>BANNER</code> format type.
     */
    BANNER(0),

    /**
     * <code>INTERSTITIAL</code> format type.
     */
    INTERSTITIAL(1),

    /**
     * <code>REWARDED_VIDEO</code> format type.
     */
    REWARDED_VIDEO(2);

    /**
     * The integer value associated with this enum value.
     */
    private int value;

    /**
     * Private constructor of the enum value. Sets the int value associated with this enum value.
     * @param intValue : the associated int value
     */
    private SASBiddingFormatType(int intValue) {
        // These int values are the map keys used by valueOf(int); they must stay distinct, since a
        // duplicate would overwrite the earlier constant in intToEnum.
        this.value = intValue;
    }

    /**
     * Returns the int value associated with this enum value.
     * @return the int value associated with this enum value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the {@link SASBiddingFormatType} associated to the provided int value.<br/>
     * If no value is associated with the provided int value, returns {@link #UNKNOWN}.
     * @param value : the integer representation of the {@link SASBiddingFormatType}
     * @return the {@link SASBiddingFormatType} associated to the provided int value
     */
    @NonNull
    public static SASBiddingFormatType valueOf(int value) {

        // Unmapped values fall back to UNKNOWN, e.g. valueOf(5) returns UNKNOWN; valueOf(-1)
        // returns UNKNOWN through the map itself.
        SASBiddingFormatType format = intToEnum.get(value);
        if (format == null) {
            format = UNKNOWN;
        }
        return format;
    }

    /**
     * Computes the associated {@link SASFormatType} for this {@link SASBiddingFormatType}
     * @return the associated {@link SASFormatType}
     */
    @NonNull
    public static SASFormatType biddingFormatTypeToFormatType(@NonNull SASBiddingFormatType biddingFormatType) {

        // Only the three bidding formats map to a concrete SASFormatType; UNKNOWN takes the
        // default branch. A null argument throws a NullPointerException from the switch.
        switch (biddingFormatType) {
            case BANNER:
                return SASFormatType.BANNER;
            case INTERSTITIAL:
                return SASFormatType.INTERSTITIAL;
            case REWARDED_VIDEO:
                return SASFormatType.REWARDED_VIDEO;
            default:
                return SASFormatType.UNKNOWN;
        }
    }

    /**
     * Computes the associated {@link SASFormatType} for this {@link SASBiddingFormatType}
     * @return the associated {@link SASFormatType}
     */
    @NonNull
    public SASFormatType toFormatType() {
        return biddingFormatTypeToFormatType(this);
    }

    /**
     * Used to associate an int value to a enum value
     */
    @NonNull
    private static HashMap<Integer, SASBiddingFormatType> intToEnum = new HashMap<>();

    static { // Static initializer for the map between the integer values and the associated enum value
        // Runs after all enum constants are constructed, so values() already holds every constant
        // when the map is filled.
        for (SASBiddingFormatType format : SASBiddingFormatType.values()) {
            intToEnum.put(format.value, format);
        }
    }

}
