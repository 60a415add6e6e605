/*
 * Sends remote log entries for the display SDK by adding two extra nodes to each SCSRemoteLog
 * before handing it to the base SCSRemoteLogger. A single shared instance is created lazily by
 * getSharedInstance, using the library name as its client category. The log method gathers ad
 * placement, expected and actual format, extra parameters, insertion ID, network ID and ad call
 * timeout into a SASLogSmartNode. It then gathers consent strings plus app, device and network
 * details into an SCSLogSDKNode. ChannelType gives each kind of resolved ad an integer code that
 * is passed to the smart node.
 */
package com.smartadserver.android.library.components.remotelogger;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogSDKNode;
import com.smartadserver.android.coresdk.network.SCSNetworkInfo;
import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.coresdk.util.SCSLibraryInfo;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;
import com.smartadserver.android.library.components.remotelogger.node.SASLogSmartNode;
import com.smartadserver.android.library.model.SASAdElementInfo;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

import java.util.ArrayList;

/**
 * {@link SCSRemoteLogger} for Smart SDK.
 */
public class SASRemoteLogger extends SCSRemoteLogger {

    private static final String TAG = SASRemoteLogger.class.getSimpleName();

    /**
     * Type of any resolved ad.
     */
    public enum ChannelType {
        /**
         * No Fill.
         */
        NOAD(0),

        /**
         * Direct campaign.
         */
        DIRECT(1),

        /**
         * RTB campaign.
         */
        RTB(2),

        /**
         * Mediation campaign.
         */
        MEDIATION(3),

        /**
         * Bidding inapp winning campaign.
         */
        BIDDING_WIN(4),

        /**
         * Unknown campaign
         */
        UNKNOWN(-1);

        private int value;

        /**
         * Each constant stores its integer code, which getValue returns and channelTypeForValue
         * maps back.
         */
        ChannelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @NonNull
        public static ChannelType channelTypeForValue(int value) {
            // Codes 0 to 4 map to their constants; any other code, for example 7 or -1, yields
            // UNKNOWN, so the result is never null.
            switch (value) {
                case 0:
                    return NOAD;
                case 1:
                    return DIRECT;
                case 2:
                    return RTB;
                case 3:
                    return MEDIATION;
                case 4:
                    return BIDDING_WIN;
                default:
                    return UNKNOWN;
            }
        }
    }

    @Nullable
    private static SASRemoteLogger sharedInstance;

    @NonNull
    public static synchronized SASRemoteLogger getSharedInstance() {

        // The class-level lock of this synchronized method keeps two threads from each creating an
        // instance on first use.
        if (sharedInstance == null) {
            sharedInstance = new SASRemoteLogger(SASLibraryInfo.getSharedInstance().getName());
        }
        return sharedInstance;
    }

    /**
     * The constructor is private, so getSharedInstance is the only way to obtain a logger.
     */
    private SASRemoteLogger(@NonNull String clientCategory) {
        // The intake endpoint and the client category are handed to the base logger, which is used
        // by log through super.log.
        super("https://http-intake.logs.datadoghq.eu/v1/input/<DATADOG_CLIENT_TOKEN>?&service=sdk&ddtags=display&ddsource=displaysdk",
                clientCategory);
    }

    /**
     * The three ad element values passed to the smart node are null when adElementInfo is null,
     * and the smart node also receives the channel type and the in-app bidding flag unchanged.
     */
    public void log(@NonNull SCSRemoteLog remoteLog,
                    @Nullable SASAdPlacement adPlacement,
                    @Nullable SASFormatType expectedFormatType,
                    @Nullable SASAdElementInfo adElementInfo,
                    @NonNull ChannelType channelType,
                    boolean isInAppBiddingCase) {

        // log an SASLogSmartNode + SCSLogSDKNode

        // create smartNode
        SASLogSmartNode smartNode = new SASLogSmartNode(adPlacement,
                SASConfiguration.getSharedInstance().getNetworkId(),
                channelType, isInAppBiddingCase,
                expectedFormatType,
                adElementInfo != null ? adElementInfo.getFormatType() : null,
                adElementInfo != null ? adElementInfo.getExtraParameters() : null,
                adElementInfo != null ? adElementInfo.getInsertionId() : null,
                SASConfiguration.getSharedInstance().getAdCallTimeout());

        // create SdkNode
        String rawTcfString = "";
        // Without a TCF string the node gets an empty raw string, an invalid flag and an unknown
        // version.
        boolean tcfStringValid = false;
        SCSTcfString.TcfVersion tcfVersion = SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN;

        SCSTcfString tcfString = SASConfiguration.getSharedInstance().getIdentity().getTcfString();
        if (tcfString != null) {
            rawTcfString = tcfString.getTcfString();
            tcfStringValid = tcfString.isValid();
            tcfVersion = tcfString.getVersion();
        }

        // The CCPA values use the same defaults as the TCF ones: empty, invalid and unknown
        // version.
        String rawCcpaString = "";
        boolean ccpaStringValid = false;
        SCSCcpaString.CcpaVersion ccpaVersion = SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN;

        SCSCcpaString ccpaString = SASConfiguration.getSharedInstance().getIdentity().getCcpaString();
        if (ccpaString != null) {
            rawCcpaString = ccpaString.getCcpaString();
            ccpaStringValid = ccpaString.isValid();
            ccpaVersion = ccpaString.getVersion();
        }

        Context context = SCSUtil.getLastKnownApplicationContext();
        // Logging needs the application context for app details, so a call made before any context
        // is known throws IllegalStateException, and nothing is sent.
        if (context == null) {
            throw new IllegalStateException("Application context is null and was not initialized");
        }

        // App name, version and package come from SCSAppUtil for that context, the device model
        // and OS release come from Build, and the identity type and tracking limit come from the
        // shared configuration. The node also gets the network type code and is marked PRIMARY or
        // SECONDARY according to the configuration.
        SCSLogSDKNode sdkNode = new SCSLogSDKNode("displaysdk",
                SASLibraryInfo.getSharedInstance().getVersion(),
                3039,
                SCSLibraryInfo.getSharedInstance().getVersion(),
                SCSAppUtil.getSharedInstance(context).getAppName(),
                SCSAppUtil.getSharedInstance(context).getAppVersion(),
                SCSAppUtil.getSharedInstance(context).getPackageName(),
                Build.MODEL,
                Build.VERSION.RELEASE,
                SASConfiguration.getSharedInstance().getIdentity().getType(),
                SASConfiguration.getSharedInstance().getIdentity().isTrackingLimited(),
                rawTcfString, tcfStringValid, tcfVersion,
                rawCcpaString, ccpaStringValid, ccpaVersion,
                SCSNetworkInfo.getNetworkType().getValue(),
                SASConfiguration.getSharedInstance().isPrimarySdk() ? SCSLogSDKNode.SdkImplementationType.PRIMARY : SCSLogSDKNode.SdkImplementationType.SECONDARY);

        // two nodes added: smartNode and sdkNode
        ArrayList<SCSLogNode> additionalNodes = new ArrayList<>();
        // The smart node is added before the SDK node, so the base logger receives them in that
        // order.
        additionalNodes.add(smartNode);
        additionalNodes.add(sdkNode);

        super.log(remoteLog, additionalNodes);
    }
}
