package com.smartadserver.android.library.thirdpartybidding;

import androidx.annotation.NonNull;

/**
 * <p>Extension of the generic SASBidderAdapter interface with additional methods for interstitial format.</p>
 */
public interface SASInterstitialBidderAdapter extends SASBidderAdapter {
    /**
     * <p>Load the interstitial ad by following the process :
     *
     * <ul>
     *     <li>Check if it has a price or a keyword, this means that this adapter won the client-side bidding auction</li>
     *     <li>Prepare for a potential win notification on the {@link SASInterstitialBidderAdapterListener}
     *     using the ad markup of the effective ad to be returned later</li>
     *     <li>Load the interstitial ad object and return it through the given {@link SASInterstitialBidderAdapterListener}</li>
     * </ul>
     *
     * </p>
     *
     * @param interstitialBidderAdapterListener a {@link SASInterstitialBidderAdapterListener} that will be notified upon ad loading success or failure
     */
    void loadBidderInterstitial(@NonNull SASInterstitialBidderAdapterListener interstitialBidderAdapterListener);

    /**
     * Method called by the supply-side SDK to trigger the display of the winning bidder ad.
     */
    void showBidderInterstitial();
}
