package com.smartadserver.android.library.headerbidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;

/**
 * <p>
 * Class representing a bidding ad associated with a {@link com.smartadserver.android.library.model.SASAdPlacement}
 * that has been returned by the {@link SASBiddingManager}.<br/>
 * This object only contains the JSON ad response that was returned by the Smart AdServer Adserver.
 * </p>
 */
public class SASBiddingAdResponse {

    /**
     * The ad placement associated with this ad response
     */
    @NonNull
    private SASAdPlacement adPlacement;

    /**
     * The ad price object
     */
    @NonNull
    private SASBiddingAdPrice biddingAdPrice;

    /**
     * The ad format type of this ad.
     */
    @NonNull
    private SASFormatType formatType;

    /**
     * The ad JSON string returned by Smart AdServer Adserver.
     */
    @NonNull
    private String adJSONString;

    /**
     * A flag used internally,
     * specifying if this bidding ad's JSON string has already been consumed
     *
     * @see #consumeAdJSONString()
     */
    private boolean isConsumed = false;

    /**
     * Creates a new SASBiddingAdResponse instance.
     *
     * @param adPlacement    The ad placement associated with this ad response.
     * @param biddingAdPrice The ad price object describing the ad price associated with this ad
     * @param formatType     The ad format type of this ad.
     * @param adJSONString   The ad JSON string returned by Smart AdServer Adserver.
     */
    /* package */ SASBiddingAdResponse(@NonNull SASAdPlacement adPlacement, @NonNull SASBiddingAdPrice biddingAdPrice, @NonNull SASFormatType formatType, @NonNull String adJSONString) {
        // Package-private: instances are built within this package by SASBiddingManager, which
        // passes the raw response body as the JSON string and the requested format type.
        this.adPlacement = adPlacement;
        this.biddingAdPrice = biddingAdPrice;
        this.formatType = formatType;
        this.adJSONString = adJSONString;
    }

    /**
     * Returns the ad placement associated with this ad response.
     *
     * @return the ad placement associated with this ad response.
     */
    @NonNull
    public SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    /**
     * Returns the ad price of this ad response.
     *
     * @return the ad price of this ad response.
     */
    @NonNull
    public SASBiddingAdPrice getBiddingAdPrice() {
        return biddingAdPrice;
    }

    /**
     * Returns the ad format type of this ad response.
     *
     * @return the ad format type of this ad response.
     */
    @NonNull
    public SASFormatType getFormatType() {
        return formatType;
    }

    /**
     * Returns the JSON string of this ad.
     *
     * @return the JSON string of this ad or null if it has already been consumed.
     */
    @Nullable
    public String consumeAdJSONString() {

        // One-shot: the first call returns the JSON and marks the response consumed; every later
        // call returns null, so the ad JSON can be handed on at most once.
        if (isConsumed) {
            return null;
        }

        // The flag is set before returning and is never cleared, so a consumed response stays
        // consumed for its whole lifetime.
        isConsumed = true;
        return adJSONString;
    }

    /**
     * Returns whether this bidding ad instance is already consumed or not.
     *
     * @return true if this bidding ad instance is already consumed, false otherwise.
     * @see #consumeAdJSONString()
     */
    public boolean isConsumed() {
        // Reading the flag does not consume the response.
        return isConsumed;
    }
}
