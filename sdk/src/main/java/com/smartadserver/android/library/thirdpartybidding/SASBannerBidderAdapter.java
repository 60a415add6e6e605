package com.smartadserver.android.library.thirdpartybidding;

import androidx.annotation.NonNull;

/**
 * <p>Extension of the generic SASBidderAdapter interface with additional methods for banner or inline formats.</p>
 */
public interface SASBannerBidderAdapter extends SASBidderAdapter {

    /**
     * <p>Load the banner ad by following the process :
     *
     * <ul>
     *     <li>Check if it has a price or a keyword, this means that this adapter won the client-side bidding auction</li>
     *     <li>Prepare for a potential win notification on the {@link SASBannerBidderAdapterListener}
     *     using the ad markup of the effective ad to be returned later</li>
     *     <li>Load the banner ad object and return it through the given {@link SASBannerBidderAdapterListener}</li>
     * </ul>
     *
     * </p>
     *
     * @param bannerBidderAdapterListener a {@link SASBannerBidderAdapterListener} that will be notified unpon ad loading success or failure
     */
    void loadBidderBanner(@NonNull SASBannerBidderAdapterListener bannerBidderAdapterListener);
}
