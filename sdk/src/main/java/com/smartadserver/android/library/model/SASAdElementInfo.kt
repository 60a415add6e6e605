package com.smartadserver.android.library.model

import com.smartadserver.android.library.headerbidding.SASBiddingAdPrice

/**
 * This interface provides a read-only view for an ad response to be displayed in a [SASAdView] ad element.
 */
interface SASAdElementInfo {
    /**
     * Returns the ad response's insertion ID.
     */
    val insertionId: Int

    /**
     * Returns the ad response's [SASFormatType].
     */
    val formatType: SASFormatType

    /**
     * Returns the ad response's extra parameters.
     */
    val extraParameters: HashMap<String, Any?>?

    /**
     * Returns the ad response's String.
     */
    val adResponseString: String?

    /**
     * Returns the [com.smartadserver.android.library.headerbidding.SASBiddingAdPrice] model object
     * representing the bidding price paid for this ad response.
     *
     * @return
     * The [com.smartadserver.android.library.headerbidding.SASBiddingAdPrice] model object corresponding
     * to the bidding price paid for this ad response, or null if the ad is a not bidding ad response.
     */
    val biddingAdPrice: SASBiddingAdPrice?

    /**
     * Returns the [SASMediationAdElement] selected by the server to be displayed.
     *
     * @return
     * The selected mediation ad element, or null if the displayed ad is not a mediation ad.
     */
    val selectedMediationAd: SASMediationAdElement?
}
