package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;

import org.json.JSONObject;

/**
 * SASAdRequest encapsulates elements required to build an ad request.
 */
public class SASAdRequest {

    /**
     * Constructor
     *
     * @param baseUrl the base server url
     * @param adPlacement {@link SASAdPlacement} to be used for this ad request
     * @param extraParameters any additional parameter to be added to the ad request. May be null.
     * @param expectedFormatType expected ad format type for the call. May be null.
     * @param bidderAdapter An optional SASBidderAdapter
     * @param isBidderManagerRequest Flag to indicate if current ad request is a bidderManager one. Ignored if bidderAdapter is null
     * @param bidderManagerCurrency Currency to be set on the mockAdResponse fetched by this bidderManager ad request. Ignored if bidderAdapter is null or current ad request is not a bidderManager one
     * @param securedTransactionToken Secured transaction token retrieved and validated by the pricefloor module. Ignored if no pricefloor was used
     */
    public SASAdRequest(@NonNull String baseUrl, @NonNull SASAdPlacement adPlacement, @Nullable JSONObject extraParameters, @Nullable SASFormatType expectedFormatType,
                               @Nullable SASBidderAdapter bidderAdapter, boolean isBidderManagerRequest, @Nullable String bidderManagerCurrency,
                               @Nullable String securedTransactionToken) {
        // The values are stored as given, with no checks. The bidder flag and currency are kept
        // even when bidderAdapter is null. Consumers must test the adapter before relying on them.
        this.baseUrl = baseUrl;
        this.adPlacement = adPlacement;
        this.extraParameters = extraParameters;

        this.expectedFormatType = expectedFormatType;

        this.bidderAdapter = bidderAdapter;
        this.isBidderManagerRequest = isBidderManagerRequest;
        this.bidderManagerCurrency = bidderManagerCurrency;

        this.securedTransactionToken = securedTransactionToken;
    }

    /**
     * @return the base server url for this ad request
     */
    @NonNull
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return the {@link SASAdPlacement} to be used for this ad request
     */
    @NonNull
    public SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    /**
     * @return the JSONObject containing any additional parameter to be added to this ad request. May be null.
     */
    @Nullable
    public JSONObject getExtraParameters() {
        return extraParameters;
    }

    /**
     * Method to set additional parameters to be added to the ad request.
     *
     * @param extraParameters additional parameters to be added to the ad request.
     */
    public void setExtraParameters(@Nullable JSONObject extraParameters) {
        // The extra parameters are the only value that can change after construction. All other
        // fields are fixed by the constructor.
        this.extraParameters = extraParameters;
    }

    /**
     * @return the expected ad format type for the ad request
     */
    @Nullable
    public SASFormatType getExpectedFormatType() {
        return expectedFormatType;
    }

    /**
     * @return the bidder adapter for the current ad request
     */
    @Nullable
    public SASBidderAdapter getBidderAdapter() {
        return bidderAdapter;
    }

    /**
     * @return true if the current ad request is using the bidder manager mode
     */
    public boolean isBidderManagerRequest() {
        // This returns the flag exactly as passed, even when no bidder adapter is attached.
        return isBidderManagerRequest;
    }

    /**
     * Gets the currency code of Adview related to this ad request
     *
     * @return the currency code to be set on the mockAdResponse fetched by this bidderManager ad request or null if no bidder adapter is attached or if current ad request is not a bidderManager one
     */
    @Nullable
    public String getBidderManagerCurrency() {
        return bidderManagerCurrency;
    }

    /**
     * This is null when the constructor received no token, for example when no pricefloor was
     * used.
     */
    @Nullable
    public String getSecuredTransactionToken() {
        return securedTransactionToken;
    }

    //region Members
    @NonNull
    private String baseUrl;

    @NonNull
    private SASAdPlacement adPlacement;

    @Nullable
    private JSONObject extraParameters;

    @Nullable
    private SASFormatType expectedFormatType;

    @Nullable
    private SASBidderAdapter bidderAdapter;
    /**
     * The constructor always overwrites this default.
     */
    private boolean isBidderManagerRequest = false;
    @Nullable
    private String bidderManagerCurrency;

    @Nullable
    private String securedTransactionToken;
    //endregion
}
