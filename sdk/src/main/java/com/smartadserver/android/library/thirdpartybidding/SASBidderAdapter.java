package com.smartadserver.android.library.thirdpartybidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Generic bidder adapter interface for third-party bidding integrations
 */
public interface SASBidderAdapter {

    /**
     * Type of bid competition :
     *  - Price for a cpm value based bid
     *  - Keyword for a discount/deal id value based bid
     */
    enum CompetitionType {
        /**
         * Price bids are expressed through getPrice() and getCurrency(), Keyword bids through
         * getKeyword() and the optional getDealId(). The banner and interstitial load methods
         * treat a present price or keyword as the sign that this adapter won the client-side
         * auction.
         */
        Price, Keyword
    }

    /**
     * Type of rendering :
     * - PrimarySDK if the ad will be bid for and rendered in the Primary SDK
     * - ThirdParty if the ad will be bid for and rendered in a third party SDK
     * - Mediation if the ad will be bid for by Prebid and the third party rendering done with the third party SDK through the mediation SDK
     */
    enum RenderingType {
        /**
         * Determines which notifications below apply. With PrimarySDK rendering the creative is
         * built from getBidderWinningAdMarkup(), and display and click are reported through
         * primarySDKDisplayedBidderAd() and primarySDKClickedBidderAd(). Handing the ad to a
         * third-party SDK is signalled with primarySDKRequestedThirdPartyRendering().
         */
        PrimarySDK, ThirdParty, Mediation
    }

    /**
     * <p>Get the adapter name that will be later used for third-party bidding calls.</p>
     *
     * @return {@link String} the name of the adapter
     */
    @NonNull
    String getAdapterName();

    /**
     * Get the competition type between price or keyword for the adapter.
     *
     * @return {@link CompetitionType} the competition type
     */
    @NonNull
    CompetitionType getCompetitionType();

    /**
     * <p>Get the rendering type between primary SDK, third-party SDK or Mediation for the adapter.</p>
     * <p>
     * If a third-party SDK is used, it asks this SDK to render the request (click handling).
     *
     * @return {@link RenderingType} the rendering type
     */
    @NonNull
    RenderingType getRenderingType();

    /**
     * <p>Get the winning SSP name</p>
     *
     * @return {@link String} the SSP name for the winning adapter
     */
    @NonNull
    String getWinningSSPName();

    /**
     * Get the creative ID for the winning adapter
     *
     * @return {@link String} the creative ID
     */
    @NonNull
    String getWinningCreativeId();

    /**
     * If the adapter is the winner, compute the price paid for the impression.
     *
     * @return {@link Double} the price
     */
    double getPrice();

    /**
     * If the adapter is the winner, get the currency to display the price
     *
     * @return {@link String} the currency code
     */
    @Nullable
    String getCurrency();

    /**
     * Get the keyword value for the bidding auction.
     *
     * @return {@link String} the keyword value for the bid
     */
    @Nullable
    String getKeyword();

    /**
     * In case bidders need this for publisher support.
     *
     * If set, this is the dealId value for the SSP that won the auction
     *
     * @return {@link String} the dealId value for the bid
     */
    @Nullable
    String getDealId();

    /**
     * If the adapter did not win, inform the adapter to prepare for winning notification
     */
    void primarySDKLostBidCompetition();

    /**
     * <p>If the adapter is the winner, the platform SDK calls back this method and retrieve the
     * {@link SASBidderAdapter#getBidderWinningAdMarkup()} field so as to build the creative markup page
     * to load in the SASAdView.</p>
     *
     * @return {@link String} the winning ad markup
     */
    @Nullable
    String getBidderWinningAdMarkup();

    // Mobile side impression/click tracking events

    /**
     * Notify bid adapter that the platform SDK displayed the SASAdView ad as winning SDK
     */
    void primarySDKDisplayedBidderAd();

    /**
     * Notify bid adapter that the platform SDK clicked the SASAdView ad as winning SDK
     */
    void primarySDKClickedBidderAd();

    /**
     * Notify bid adapter that the platform SDK triggered third-party SDK rendering
     */
    void primarySDKRequestedThirdPartyRendering();
}
