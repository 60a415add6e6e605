package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;

import org.json.JSONObject;

/**
 * <p>
 * Data Model class defining the parameters of an ad call.
 */

public class SASAdRequest {

    //------------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------------

    @NonNull
    private String baseUrl;

    /**
     * The request keeps the given instance, so later setter calls on that placement change what
     * this request sees.
     */
    @NonNull
    private SASAdPlacement adPlacement;

    @Nullable
    private JSONObject extraParameters;

    /**
     * Null means the format is taken from the ad element, per the constructor contract.
     */
    @Nullable
    private SASFormatType expectedFormatType;

    private boolean isRefreshRequest = false;

    @Nullable
    private SASBidderAdapter bidderAdapter;

    private boolean isBidderManagerRequest = false;

    @Nullable
    private String bidderManagerCurrency;

    /**
     * Stored and returned as given, and may be null.
     */
    @Nullable
    private String securedTransactionToken;

    //------------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param baseUrl            base URL of the SmartAdServer Ad Serving engine
     * @param adPlacement        The ad placement to display
     * @param extraParameters    (optional) extra parameters to add to the ad call (key/value pairs)
     * @param expectedFormatType (optional) expected ad format type (banner, interstitial...). If null : format is expected to be given by the adElement.
     * @param isRefreshRequest   : whether or not this ad request is refresh request (as opposed to 1st load request)
     * @param bidderAdapter      (optional) Bidding helper. If not null, it will be used to built the ad call and deliver additional bidding information. If null : no bidding inhg is performed
     * @param isBidderManagerRequest  True if this request uses winning bid information from device UUID or 1st party cookie in order to serve impressions from the Smart Bidder Manager
     * @param bidderManagerCurrency   A currency parameter to provide unless your prices are in US Dollars (USD)
     */
    public SASAdRequest(@NonNull String baseUrl, @NonNull SASAdPlacement adPlacement, @Nullable JSONObject extraParameters, @Nullable SASFormatType expectedFormatType, boolean isRefreshRequest, @Nullable SASBidderAdapter bidderAdapter, boolean isBidderManagerRequest, @Nullable String bidderManagerCurrency, @Nullable String securedTransactionToken) {
        // Stores every argument as given, with no null checks. Only extraParameters can be
        // replaced afterwards.
        this.baseUrl = baseUrl;
        this.adPlacement = adPlacement;
        this.extraParameters = extraParameters;
        this.expectedFormatType = expectedFormatType;
        this.isRefreshRequest = isRefreshRequest;
        this.bidderAdapter = bidderAdapter;
        this.isBidderManagerRequest = isBidderManagerRequest;
        this.bidderManagerCurrency = bidderManagerCurrency;
        this.securedTransactionToken = securedTransactionToken;
    }

    //------------------------------------------------------------------------------
    // Getters / Setters
    //------------------------------------------------------------------------------

    public @NonNull String getBaseUrl() {
        return baseUrl;
    }

    public @NonNull SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    public @Nullable JSONObject getExtraParameters() {
        return extraParameters;
    }

    /**
     * The one field that can change after construction. It replaces the whole object rather than
     * merging keys.
     */
    public void setExtraParameters(@Nullable JSONObject extraParameters) {
        this.extraParameters = extraParameters;
    }

    public @Nullable SASFormatType getExpectedFormatType() {
        return expectedFormatType;
    }

    public @Nullable SASBidderAdapter getBidderAdapter() {
        return bidderAdapter;
    }

    public boolean isBidderManagerRequest() {
        return isBidderManagerRequest;
    }

    public boolean isRefreshRequest() {
        return isRefreshRequest;
    }

    public @Nullable String getBidderManagerCurrency() {
        return bidderManagerCurrency;
    }

    public @Nullable String getSecuredTransactionToken() {
        return securedTransactionToken;
    }
}
