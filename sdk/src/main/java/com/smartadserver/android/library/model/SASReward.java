package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Class containing reward information.
 */
public class SASReward {
    // Reward currency
    @NonNull
    private final String currency;

    // Reward amount
    private final double amount;

    // Secured transaction token. Can be null
    @Nullable
    private final String securedTransactionToken;

    // Rewarded video duration. -1 if none
    private final long rewardedVideoDuration;

    /**
     * Instantiate a new reward with currency and amount only.
     *
     * @param currency the currency
     * @param amount   the amount
     */
    public SASReward(@NonNull String currency, double amount) {
        // Without a token or video, the token is null and the duration is the -1 sentinel.
        this(currency, amount, null, -1L);
    }

    /**
     * Instantiate a new reward with given parameters.
     *
     * @param currency                the currency
     * @param amount                  the amount
     * @param securedTransactionToken the secured transaction token. Can be null
     * @param rewardedVideoDuration   the rewarded video duration, -1 if there is no rewarded
     *                                video for this rewarded format
     */
    public SASReward(@NonNull String currency, double amount, @Nullable String securedTransactionToken, long rewardedVideoDuration) {
        this.currency = currency;
        this.amount = amount;
        this.securedTransactionToken = securedTransactionToken;
        this.rewardedVideoDuration = rewardedVideoDuration;
    }

    /**
     * @return true if this reward has a valid currency
     */
    public boolean isValid() {
        // The null check still matters because the NonNull annotation is not enforced at runtime.
        // Validity depends only on a non-empty currency, so a zero or negative amount still counts
        // as valid.
        return currency != null && currency.length() > 0;
    }

    /**
     * @return the currency of this reward
     */
    @NonNull
    public String getCurrency() {
        return currency;
    }

    /**
     * @return the amount of this reward
     */
    public double getAmount() {
        return amount;
    }

    /**
     * If available for this rewarded ad, the secured transaction token to verify the reward.
     *
     * @return the secured transaction token. Can be null
     */
    @Nullable
    public String getSecuredTransactionToken() {
        return securedTransactionToken;
    }

    /**
     * If there is a rewarded video with this rewarded ad, the duration of that video. -1 otherwise
     *
     * @return the rewarded video duration. -1 if no such ad is shown
     */
    public long getRewardedVideoDuration() {
        // -1 means this rewarded format has no rewarded video. Any other value is returned
        // unchanged.
        return rewardedVideoDuration;
    }

    @NonNull
    @Override
    public String toString() {
        // The amount is printed as a double. For example, amount 5 with currency "coins" gives
        // "SASReward (5.0 coins)".
        return "SASReward (" + getAmount() + " " + getCurrency() + ")";
    }
}
