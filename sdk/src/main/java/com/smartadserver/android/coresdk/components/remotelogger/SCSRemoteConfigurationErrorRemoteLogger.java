package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.Nullable;

/**
 * Interface defining functions that can be used to log errors related to ad request configuration.
 */
public interface SCSRemoteConfigurationErrorRemoteLogger {

    /**
     * Logs an error stating that the passed site ID is invalid.
     */
    void logWrongSiteIDError();

    /**
     * Logs an error stating that the passed {@link AdCallAdditionalParametersType} was invalid.
     *
     * @param adCallAdditionalParametersType Type of {@link AdCallAdditionalParametersType} that was passed, can be null.
     */
    void logInvalidAdditionalParameters(@Nullable AdCallAdditionalParametersType adCallAdditionalParametersType);

    /**
     * Enum defining the type of additional parameters that was passed during an ad call and that generated the error.
     */
    enum AdCallAdditionalParametersType {
        /**
         * Ad call went through a POST request passing additional parameters as JSON.
         */
        POST,
        /**
         * Ad call went through a GET request passing additional parameters as an URL query string.
         */
        GET
    }
}
