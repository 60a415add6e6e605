package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A high-level class representing a Reward for a Rewarded video creative.
 */
public class SASReward {

    /**
     * Helper method to construct a SASReward object.
     *
     * @param currency The amount currency.
     * @param amount The amount value.
     */
    public SASReward(@NonNull final String currency, final double amount) {
        // Delegates with no secured token and a duration of -1, which getRewardedVideoDuration
        // reports as "not applicable".
        this(currency, amount, null, -1);
    }

    /**
     * Default constructor
     *
     * @param currency The amount currency.
     * @param amount The amount value.
     * @param securedTransactionToken the SecuredTransactionToken value if applicable, null if not.
     * @param rewardedVideoDuration the rewarded video duration in milliseconds.
     */
    public SASReward(@NonNull final String currency, final double amount, @Nullable final String securedTransactionToken, long rewardedVideoDuration) {
        // Currency is stored as given and not checked here, so an empty string only shows up as
        // isValid() returning false.
        this.currency = currency;
        this.amount = amount;
        this.securedTransactionToken = securedTransactionToken;
        // -1 marks an unknown duration; any other value is taken as milliseconds without a range
        // check.
        this.rewardedVideoDuration = rewardedVideoDuration;
    }

    /**
     * check if the reward is valid
     *
     * @return true if the reward is valid, false otherwise
     */
    public boolean isValid() {
        // the Reward is assumed to be valid if a non-empty currency string is provided.
        return (currency != null && currency.length() > 0);
    }

    /**
     * get the amount currency
     *
     * @return the amount currency
     */
    @NonNull
    public String getCurrency() {
        return currency;
    }

    /**
     * get the reward amount value
     *
     * @return the reward amount value
     */
    public double getAmount() {
        return amount;
    }

    /**
     * get the reward secured transaction token
     *
     * @return the reward secured transaction token / null if not applicable
     */
    @Nullable
    public String getSecuredTransactionToken() {
        return securedTransactionToken;
    }

    /**
     * get the rewarded video duration
     *
     * @return the rewarded video duration in milliseconds / -1 if not applicable
     */
    public long getRewardedVideoDuration() {
        return rewardedVideoDuration;
    }

    /**
     * @return String description for this object
     */
    @Override
    public String toString() {
        // Example: amount 10.0 with currency "coins" gives "SASReward (10.0 coins)".
        return "SASReward (" + this.getAmount() + " " + this.getCurrency() + ")";
    }

    /**
     * the amount currency string
     */
    @NonNull
    private String currency;

    /**
     * the amount value
     */
    private double amount;

    /**
     * the secured transaction token
     */
    @Nullable
    private String securedTransactionToken = null;

    /**
     * the rewarded video duration in milliseconds
     */
    private long rewardedVideoDuration = -1;
}
