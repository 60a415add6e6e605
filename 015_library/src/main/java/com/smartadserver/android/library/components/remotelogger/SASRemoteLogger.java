package com.smartadserver.android.library.components.remotelogger;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogSDKNode;
import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;
import com.smartadserver.android.library.components.remotelogger.node.SASLogSmartNode;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class responsible for logging the ad events / errors to a remote server.
 */
public class SASRemoteLogger extends SCSRemoteLogger {

    /**
     * Enum containing the Smart channel types.
     */
    public enum ChannelType {
        /**
         * No ad channel type, i.e No ad call triggered.
         */
        NOAD(0),
        /**
         * Direct channel type, i.e direct campaign served.
         */
        DIRECT(1),
        /**
         * RTB channel type, i.e RTB campaign served.
         */
        RTB(2),
        /**
         * Mediation channel type, i.e Mediated campaign served.
         */
        MEDIATION(3),
        /**
         * Bidding Winner channel type, i.e in-app bidding AdElement served.
         */
        BIDDING_WIN(4),
        /**
         *     Unknown channel type, example when json parsing exception occurs.
         */
        UNKNOWN(-1);

        private int value;

        ChannelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0 to 4 maps to UNKNOWN, including -1, which is UNKNOWN's own value.
         */
        public static ChannelType channelTypeForValue(int value) {
            switch (value) {
                case 0: return NOAD;
                case 1: return DIRECT;
                case 2: return RTB;
                case 3: return MEDIATION;
                case 4: return BIDDING_WIN;
                default: return UNKNOWN;
            }
        }
    }

    /**
     * Tag for logging.
     */
    private static final String TAG = SASRemoteLogger.class.getSimpleName();

    @Nullable
    private static SASRemoteLogger sharedInstance = null;


    /**
     * Shared instance.
     *
     * @return The SASRemoteLogger instance for your application.
     */
    @NonNull
    public static SASRemoteLogger getSharedInstance() {
        // The instance is created on the first call and named after the library; every later call
        // returns that same instance.
        if (sharedInstance == null) {
            sharedInstance = new SASRemoteLogger(SASLibraryInfo.getSharedInstance().getName());
        }
        return sharedInstance;
    }

    /**
     * Your client category i.e the name of your application.
     *
     * @param clientCategory
     */
    private SASRemoteLogger(@NonNull String clientCategory) {
        super("https://http-intake.logs.datadoghq.eu/v1/input/YOUR_DATADOG_CLIENT_TOKEN?" +
                "&service=sdk&ddtags=display&ddsource=displaysdk", clientCategory);
    }

    /**
     * Logs sent to the server to monitor network availability.
     *
     * @param remoteLog           The type of log, i.e ad loading success on no fill / error.
     * @param adPlacement         SASAdPlacement for the current ad unit. Can be null.
     * @param namedFormatTypeUsed The named format type.
     * @param adElement           SASAdElement used for this log. Can be null.
     * @param mediationAdElement  SASMediationAdElement used for this log. Can be null.
     * @param channelType         channelType Smart channel type like direct, rtb, mediation, no ad, UNKNOWN.
     * @param isAInAppBiddingCase True if the ad call is in app bidding case, false if not.
     */
    public void log(@NonNull SCSRemoteLog remoteLog, @Nullable SASAdPlacement adPlacement,
                    @Nullable SASFormatType namedFormatTypeUsed, @Nullable SASAdElement adElement,
                    @Nullable SASMediationAdElement mediationAdElement, @NonNull ChannelType channelType,
                    boolean isAInAppBiddingCase) {

        // These defaults are logged when no ad element is given: the UNKNOWN format, insertion id
        // -1 and no custom parameters.
        SASFormatType deliveredFormatType = SASFormatType.UNKNOWN;
        int insertionId = -1;
        HashMap<String, Object> customParameters = null;
        if (adElement != null) {
            deliveredFormatType = adElement.getFormatType();
            customParameters = adElement.getExtraParameters();
            insertionId = adElement.getInsertionId();
        }
        // When both elements are present, the mediation element wins. Its format and insertion id
        // overwrite the ad element's. The ad element's extra parameters are dropped, so a mediated
        // ad never logs them.
        if (mediationAdElement != null) {
            deliveredFormatType = mediationAdElement.getFormatType();
            insertionId = mediationAdElement.getInsertionID();
            customParameters = null;
        }

        // Create specific SASSmart node
        SASLogSmartNode smartNode = new SASLogSmartNode(adPlacement,
                SASConfiguration.getSharedInstance().getNetworkId(), channelType, isAInAppBiddingCase,
                namedFormatTypeUsed, deliveredFormatType, customParameters, insertionId,
                SASConfiguration.getSharedInstance().getAdCallTimeout());

        // get consent strings
        String tcfString = "";
        // With no TCF string in the identity, the log carries an empty string, marked invalid and
        // of unknown version, so the SDK node always has a value to send.
        boolean tcfStringIsValid = false;
        SCSTcfString.TcfVersion tcfStringVersion = SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN;
        SCSTcfString tcfStringPojo = SASConfiguration.getSharedInstance().getIdentity().getTcfString();
        if (tcfStringPojo != null) {
            tcfString = tcfStringPojo.getTcfString();
            tcfStringIsValid = tcfStringPojo.isValid();
            tcfStringVersion = tcfStringPojo.getVersion();
        }
        String ccpaString = "";
        boolean ccpaStringIsValid = false;
        SCSCcpaString.CcpaVersion ccpaStringVersion = SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN;
        // The CCPA string uses the same fallback as TCF: empty, invalid and of unknown version
        // when the identity holds none.
        SCSCcpaString ccpaStringPojo = SASConfiguration.getSharedInstance().getIdentity().getCcpaString();
        if (ccpaStringPojo != null) {
            ccpaString = ccpaStringPojo.getCcpaString();
            ccpaStringIsValid = ccpaStringPojo.isValid();
            ccpaStringVersion = ccpaStringPojo.getVersion();
        }

        // Create the SCSSDK node
        SCSLogSDKNode sdkNode = new SCSLogSDKNode("displaysdk", SASLibraryInfo.getSharedInstance().getVersion(),
                3032,
                SCSAppUtil.getSharedInstance(SCSUtil.getLastKnownApplicationContext()).getAppName(),
                SCSAppUtil.getSharedInstance(SCSUtil.getLastKnownApplicationContext()).getPackageName(),
                android.os.Build.MODEL, Build.VERSION.RELEASE,
                SASConfiguration.getSharedInstance().getIdentity().getType(),
                SASConfiguration.getSharedInstance().getIdentity().isTrackingLimited(),
                tcfString, tcfStringIsValid, tcfStringVersion,
                ccpaString, ccpaStringIsValid, ccpaStringVersion,
                SCSUtil.getNetworkConnectionType(),
                SASConfiguration.getSharedInstance().isPrimarySdk() ?
                        SCSLogSDKNode.SdkImplementationType.PRIMARY :
                        SCSLogSDKNode.SdkImplementationType.SECONDARY);

        // Create the additionalNodes
        ArrayList<SCSLogNode> additionalNodes = new ArrayList<>();
        // Add smart node
        additionalNodes.add(smartNode);
        // Add sdk node
        additionalNodes.add(sdkNode);

        // call super
        super.log(remoteLog, additionalNodes);
    }
}
