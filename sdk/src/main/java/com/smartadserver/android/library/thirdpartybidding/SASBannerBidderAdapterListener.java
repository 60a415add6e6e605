package com.smartadserver.android.library.thirdpartybidding;

/**
 * Listener given to a {@link SASBannerBidderAdapter} when the bidder banner is to be loaded.
 */
public interface SASBannerBidderAdapterListener {
}
