package com.smartadserver.android.library.headerbidding;

import androidx.annotation.NonNull;

/**
 * Class representing the ad price of a {@link SASBiddingAdResponse} returned by the {@link SASBiddingManager}.<br/>
 */
public class SASBiddingAdPrice {

    /**
     * The cpm (in the relevant currency)
     */
    private double cpm;

    /**
     * The currency as a ISO 4217 string (e.g. EUR, USD)
     */
    @NonNull
    private String currency;

    /**
     * Creates a new SASBiddingAdPrice instance
     * @param cpm the ad price in the relevant currency. Must be > 0.
     * @param currency the currency as a ISO 4217 string (ex : EUR, USD...)
     *
     * @throws IllegalArgumentException if the cpm is <= 0 or if the currency is empty
     */
    public SASBiddingAdPrice(double cpm, @NonNull String currency) throws IllegalArgumentException {
        // Zero and negative prices are rejected, e.g. 0.0 or -1.5; any positive value, however
        // small, passes.
        if (cpm <= 0) {
            throw new IllegalArgumentException("Failed to create the SASBiddingAdPrice: The cpm must be > 0.");
        }

        // Only emptiness is checked: the code is not matched against ISO 4217 nor upper-cased, so
        // "eur" is stored as given. A null currency fails here with a NullPointerException.
        if (currency.length() == 0) {
            throw new IllegalArgumentException("Failed to create the SASBiddingAdPrice: The currency is empty.");
        }

        this.cpm = cpm;
        this.currency = currency;
    }

    /**
     * Returns the ad price as mentioned in the ad call response
     * @return The ad price as mentioned in the ad call response.
     */
    public double getCpm() {
        return cpm;
    }

    /**
     * Returns the ad currency as mentioned in the ad call response (ISO 4217 string)
     * @return The ad currency as mentioned in the ad call response.
     */
    @NonNull
    public String getCurrency() {
        return currency;
    }

}
