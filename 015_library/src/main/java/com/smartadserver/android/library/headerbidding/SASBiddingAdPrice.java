package com.smartadserver.android.library.headerbidding;

import androidx.annotation.NonNull;

/**
 * <p>The object holding pricing information of a 'bidding' ad.</p>
 *
 * <p>A pricing information is composed of a double CPM and a String currency.</p>
 */
public class SASBiddingAdPrice {

    /**
     * Price of this bid 'as if' it was sold at auction.
     */
    private double cpm;

    /**
     * String describing the currency of the cpm/bid for this ad (Iso 4217 code).
     */
    @NonNull
    private String currency;


    /**
     * Creates a new SASBiddingAdPrice instance.
     *
     * @param cpm The actual price of the ad.
     * @param currency The currency for this price
     * @throws IllegalArgumentException if the cpm is not positive or the currency is empty
     */
    public SASBiddingAdPrice(double cpm, @NonNull String currency) throws IllegalArgumentException {
        // The cpm must be strictly positive: 0.0 and negative values throw before any field is
        // assigned.
        if ( cpm <= 0 ) {
            throw new IllegalArgumentException("Failed to create the SASBiddingAdPrice: The cpm must be > 0.");
        }

        // Only the empty string is refused here; any other text is kept as is, and a null currency
        // throws a NullPointerException on length().
        if (currency.length() == 0) {
            throw new IllegalArgumentException("Failed to create the SASBiddingAdPrice: The currency is empty.");
        }

        // Fields are assigned only after both checks pass, so every instance holds a positive cpm
        // and a non-empty currency.
        this.cpm = cpm;
        this.currency = currency;
    }

    /**
     * The price of this bid 'as if' it was sold at auction.
     * @return The CPM value
     */
    public double getCpm() {
        return cpm;
    }

    /**
     * The currency of this bid.
     * @return The currency code
     */
    public String getCurrency() {
        return currency;
    }
}
