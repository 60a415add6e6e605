package com.smartadserver.android.library.components.remotelogger;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.node.SASLogSmartNode;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogSDKNode;
import com.smartadserver.android.coresdk.network.SCSNetworkInfo;
import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.coresdk.util.SCSLibraryInfo;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.gppstring.SCSGppString;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;
import com.smartadserver.android.library.model.SASAdElementInfo;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

import java.util.ArrayList;

/**
 * An implementation of {@link SCSRemoteLogger} dedicated to Smart system logs.
 */
public class SASRemoteLogger extends SCSRemoteLogger {

    /**
     * Log tag
     */
    private static final String TAG = SASRemoteLogger.class.getSimpleName();

    /**
     * Shared instance
     */
    @Nullable
    private static SASRemoteLogger sharedInstance;

    /**
     * Channel types of a delivered ad (or of its absence)
     */
    public enum ChannelType {
        /**
         * Each constant carries the int written to the log. NOAD through BIDDING_WIN use 0 to 4
         * and UNKNOWN uses -1. A new constant needs a value not already taken, or
         * channelTypeForValue will return whichever constant is declared first.
         */
        NOAD(0),
        DIRECT(1),
        RTB(2),
        MEDIATION(3),
        BIDDING_WIN(4),
        UNKNOWN(-1);

        private int value;

        ChannelType(int value) {
            this.value = value;
        }

        /**
         * The int value of this type
         *
         * @return The int value of this channel type
         */
        public int getValue() {
            return value;
        }

        /**
         * Return the channel for the int value passed as parameter
         *
         * @param value the int value of the channel
         * @return The {@link ChannelType} for the int value.
         * Returns {@link #UNKNOWN} if no channel type is associated to the given int value.
         */
        @NonNull
        public static ChannelType channelTypeForValue(int value) {
            // This scans the constants in declaration order and returns the first match. Any int
            // outside 0 to 4, including -1, resolves to UNKNOWN, so this method never returns
            // null.
            for (ChannelType channelType : ChannelType.values()) {
                if (channelType.getValue() == value) {
                    return channelType;
                }
            }

            return ChannelType.UNKNOWN;
        }
    }

    /**
     * Returns the shared remote logger singleton instance
     *
     * @return the shared instance
     */
    @NonNull
    public static synchronized SASRemoteLogger getSharedInstance() {
        // The instance is created on the first call. The method is synchronized so that concurrent
        // first callers cannot build two loggers, and every caller gets the same instance.
        if (sharedInstance == null) {
            sharedInstance = new SASRemoteLogger(SASLibraryInfo.getSharedInstance().getName());
        }

        return sharedInstance;
    }

    /**
     * Constructor
     *
     * @param clientCategory the client category
     */
    private SASRemoteLogger(@NonNull String clientCategory) {
        // The client category given to the parent is the library name from getSharedInstance. The
        // SDK node built in log always passes the literal displaysdk as its own client category.
        super("https://http-intake.logs.datadoghq.eu/v1/input/YOUR_DATADOG_CLIENT_TOKEN?&service=sdk&ddtags=display&ddsource=displaysdk",
                clientCategory);
    }

    /**
     * Build the log and send it.
     *
     * @param remoteLog           the remote log object models
     * @param adPlacement         the ad placement
     * @param expectedFormatType  the expected ad format type for the ad request (ie. the ad format in the SASAdView) : for example in case of an in-app bidding
     *                            ad request without mediation, no matter what the received ad content format is, the expected format type will remain
     *                            {@link SASFormatType#IN_APP_BIDDING}
     * @param adElementInfo       the object containing information on the received ad; may be null in case of error
     * @param channelType         the channel type (see {@link ChannelType} for details)
     * @param isInAppBiddingCase  true if the ad request is an in-app bidding request, false otherwise
     * @param isRefreshAdCallCase true if the call is made for refreshing the ad
     */
    public void log(@NonNull SCSRemoteLog remoteLog, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType,
                    @Nullable SASAdElementInfo adElementInfo, @NonNull ChannelType channelType, boolean isInAppBiddingCase, boolean isRefreshAdCallCase) {

        // smart node
        SASLogSmartNode smartNode = new SASLogSmartNode(adPlacement, SASConfiguration.getSharedInstance().getNetworkId(), channelType,
                isInAppBiddingCase, expectedFormatType, adElementInfo != null ? adElementInfo.getFormatType() : null,
                adElementInfo != null ? adElementInfo.getExtraParameters() : null, adElementInfo != null ? adElementInfo.getInsertionId() : null,
                SASConfiguration.getSharedInstance().getAdCallTimeout(), isRefreshAdCallCase);

        // GPP nodes information
        String gppString = "";
        String sectionIdsString = "";
        SCSGppString.GppVersion gppVersion = SCSGppString.GppVersion.GPP_V_UNKNOWN;
        boolean isGppValid = false;
        SCSGppString gppObject = SASConfiguration.getSharedInstance().getIdentity().getGppString();
        // When the identity holds no GPP object, the SDK node still receives non-null values:
        // empty strings for the string and section ids, GPP_V_UNKNOWN as version, and false for
        // validity.
        if (gppObject != null) {
            gppString = gppObject.getGppString();
            sectionIdsString = gppObject.getGppSidString();
            gppVersion = gppObject.getVersion();
            isGppValid = gppObject.isValid();
        }

        // TCF string information
        String tcfString = "";
        boolean tcfStringValid = false;
        SCSTcfString.TcfVersion tcfVersion = SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN;
        SCSTcfString tcfObject = SASConfiguration.getSharedInstance().getIdentity().getTcfString();
        // With no TCF object the defaults stay in place: empty string, not valid,
        // TCF_VERSION_UNKNOWN.
        if (tcfObject != null) {
            tcfString = tcfObject.getTcfString();
            tcfStringValid = tcfObject.isValid();
            tcfVersion = tcfObject.getVersion();
        }

        // CCPA string information
        String ccpaString = "";
        boolean ccpaStringValid = false;
        SCSCcpaString.CcpaVersion ccpaVersion = SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN;
        SCSCcpaString ccpaObject = SASConfiguration.getSharedInstance().getIdentity().getCcpaString();
        // With no CCPA object the defaults stay in place: empty string, not valid,
        // CCPA_VERSION_UNKNOWN.
        if (ccpaObject != null) {
            ccpaString = ccpaObject.getCcpaString();
            ccpaStringValid = ccpaObject.isValid();
            ccpaVersion = ccpaObject.getVersion();
        }

        // The application Context
        Context context = SCSUtil.getLastKnownApplicationContext();
        // This check runs after the smart node and the consent values are built but before
        // anything is sent. With no known application context, log throws IllegalStateException
        // and nothing is logged. Callers must therefore not log before the application context is
        // known, and must be ready for this exception.
        if (context == null) {
            throw new IllegalStateException("Application context is null and was not initialized");
        }

        // SDK node
        SCSLogSDKNode sdkNode = new SCSLogSDKNode(
                "displaysdk",                                                                                               // Client category
                SASLibraryInfo.getSharedInstance().getVersion(),                                                            // SDK Version
                3078,
                SASConfiguration.getSharedInstance().isUsingManualBaseUrl(),                                                // Using custom base URL
                SCSLibraryInfo.getSharedInstance().getVersion(),                                                            // SCSDisplayCore Version
                SCSAppUtil.getSharedInstance(context).getAppName(),                                                         // Host app name
                SCSAppUtil.getSharedInstance(context).getAppVersion(),                                                      // Host app version
                SCSAppUtil.getSharedInstance(context).getPackageName(),                                                     // Host app ID
                Build.MODEL,                                                                                                // Host device model
                Build.VERSION.RELEASE,                                                                                      // Host device OS version
                SASConfiguration.getSharedInstance().getIdentity().getIdType(),                                             // User advertising ID type
                SASConfiguration.getSharedInstance().getIdentity().isTrackingLimited(),                                     // User limit ad tracking status
                gppString,                                                                                                  // GPP String
                sectionIdsString,                                                                                           // GPP String Section Ids
                gppVersion,                                                                                                 // GPP String Version
                isGppValid,                                                                                                 // GPP String Valid
                tcfString,                                                                                                  // TCF String
                tcfStringValid,                                                                                             // TCF String Valid
                tcfVersion,                                                                                                 // TCF String Version
                ccpaString,                                                                                                 // CCPA String
                ccpaStringValid,                                                                                            // CCPA String Valid
                ccpaVersion,                                                                                                // CCPA String Version
                SCSNetworkInfo.getNetworkType().getValue(),                                                                 // Network Type
                SASConfiguration.getSharedInstance().isPrimarySdk() ? SCSLogSDKNode.SdkImplementationType.PRIMARY :         // Implementation type
                        SCSLogSDKNode.SdkImplementationType.SECONDARY);

        // nodes
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        // The smart node is added first and the SDK node second, and the parent receives them in
        // this order. The smart node is added even when building its JSON failed and getJSONObject
        // returns null.
        nodes.add(smartNode);
        nodes.add(sdkNode);

        // send log
        super.log(remoteLog, nodes);
    }
}
