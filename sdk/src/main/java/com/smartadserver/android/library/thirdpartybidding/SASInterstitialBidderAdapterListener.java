package com.smartadserver.android.library.thirdpartybidding;

/**
 * Listener given to a {@link SASInterstitialBidderAdapter} when the bidder interstitial is to be loaded.
 */
public interface SASInterstitialBidderAdapterListener {
}
