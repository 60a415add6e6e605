package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines a keyword bidding ad element.
 */
public class SASKeywordBiddingAdElement extends SASAdElement {

    //region Constructor
    /**
     * Constructor
     */
    public SASKeywordBiddingAdElement() {
        // mBidderName stays null here until setBidderName is called.
        super();
    }

    /**
     * Constructor
     * @param keywordBiddingElement JSONObject to use to populate an SASKeywordBiddingAdElement with
     * @throws JSONException
     */
    public SASKeywordBiddingAdElement(@NonNull JSONObject keywordBiddingElement) throws JSONException {
        super();

        if (keywordBiddingElement != null) {
            try {
                // optString with a null fallback returns null when the key is absent.
                String bidderName = keywordBiddingElement.optString(KEYWORDBIDDING_ELEMENT_BIDDERNAME, null);

                if (bidderName != null) {
                    mBidderName = bidderName;
                }
                else {
                    // A missing bidderName is reported to the caller through this exception.
                    throw new JSONException("Missing required " + KEYWORDBIDDING_ELEMENT_BIDDERNAME + " in ad element");
                }
            } catch (JSONException e) {
                throw e;
            } catch (Exception e) {
                //if something bad happens, do nothing
            }
        }
    }
    //endregion

    //region Getters
    /**
     * @return the Bidder name of the keyword bidding ad element
     */
    @NonNull
    public String getBidderName() {
        return mBidderName;
    }
    //endregion

    //region Setters
    /**
     * Setter for bidder name
     * @param bidderName the bidder name to set
     */
    public void setBidderName(@NonNull String bidderName) {
        mBidderName = bidderName;
    }
    //endregion

    //region SASAdElement Override
    @NonNull
    @Override
    protected String getCreativeType() {
        // A bidder name "x" gives "x bidding ad". A null name gives "null bidding ad".
        return getBidderName() + " bidding ad";
    }
    //endregion

    //region Members
    private static final String KEYWORDBIDDING_ELEMENT_BIDDERNAME = "bidderName";
    @NonNull
    private String mBidderName;
    //endregion
}
