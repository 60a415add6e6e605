package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Data Model of a (KW-based) header bidding ad instruction element, as read from a SASAdElementParser.
 */

public class SASKeywordBiddingAdElement extends SASAdElement {

    //------------------------------------------------------------------------------
    // JSONObject keys for parsing
    //------------------------------------------------------------------------------

    private static final String KEYWORDBIDDING_ELEMENT_BIDDERNAME = "bidderName";


    //------------------------------------------------------------------------------
    // Attributes (loaded when parsing)
    //------------------------------------------------------------------------------

    @NonNull
    private String bidderName = "";

    //------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------

    public SASKeywordBiddingAdElement() {

    }

    /**
     * Constructs a SASKeywordBiddingAdElement from a JSONObject.
     *
     * @param keywordBiddingElement The JSON representation of the keyword bidding ad element.
     * @throws JSONException if a required field is missing
     */
    public SASKeywordBiddingAdElement(@NonNull JSONObject keywordBiddingElement) throws JSONException {


        // bidderName
        String bidderNameString = keywordBiddingElement.optString(KEYWORDBIDDING_ELEMENT_BIDDERNAME, "");
        // A missing key and an empty value both arrive here as "", so both are rejected as
        // missing.
        if (bidderNameString.isEmpty()) {
            throw new JSONException("Missing required " + KEYWORDBIDDING_ELEMENT_BIDDERNAME + " in ad element");
        } else {
            // Only reached with a non-empty name. The no-argument constructor and setBidderName()
            // apply no such check.
            bidderName = bidderNameString;
        }
    }

    //------------------------------------------------------------------------------
    // Getters / Setters
    //------------------------------------------------------------------------------

    /**
     * Get the bidder name.
     *
     * @return The expected bidder name.
     */
    @NonNull
    public String getBidderName() {
        return bidderName;
    }

    /**
     * Sets the bidder name
     * @param bidderName The expected bidder name
     */
    public void setBidderName(@NonNull String bidderName) {
        this.bidderName = bidderName;
    }

    //------------------------------------------------------------------------------
    // Overrides
    //------------------------------------------------------------------------------

    @NonNull
    @Override
    protected String getCreativeType() {
        // Built from the bidder name, e.g. "foo" gives "foo bidding ad". With the default empty
        // name the result is " bidding ad".
        return getBidderName() + " bidding ad";
    }
}
