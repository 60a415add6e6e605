/*
 * Builds remote log entries for the display ad library on top of the core remote logger. Callers
 * get one lazily created instance through getSharedInstance. log() then gathers ad-specific
 * context (placement, requested and served format, insertion, channel, timeout) into one node, and
 * device, app, consent and network context into another. It passes both nodes, with the log, to
 * the parent's log method. Shared configuration and identity are read on each call, so logged
 * values reflect the state at logging time, and the application context must be known before log()
 * runs.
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
import java.util.List;

/**
 * {@link SCSRemoteLogger} subclass for Smart component
 * @suppress
 */
public class SASRemoteLogger extends SCSRemoteLogger {

    /**
     * Tag message for logging
     */
    private static final String TAG = SASRemoteLogger.class.getSimpleName();

    /**
     * Holds the instance returned by getSharedInstance; stays null until the first call.
     */
    @Nullable
    private static SASRemoteLogger sharedInstance;

    /**
     * Creates the logger on the first call, using the library name as client category, and returns
     * that same instance on every later call.
     */
    public static @NonNull SASRemoteLogger getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SASRemoteLogger(SASLibraryInfo.getSharedInstance().getName());
        }

        return sharedInstance;
    }

    /**
     * Private, so instances come only from getSharedInstance; the fixed intake endpoint and the
     * client category go straight to the parent logger.
     */
    private SASRemoteLogger(@NonNull String clientCategory) {
        super("https://http-intake.logs.datadoghq.eu/v1/input/YOUR_DATADOG_API_KEY?&service=sdk&ddtags=display&ddsource=displaysdk", clientCategory);
    }

    /**
     * Supported ad delivery channel types enum to be logged
     */
    public enum ChannelType {
        /**
         * No ad - delivered if the SDK could not serve an ad, following an ad call
         */
        NOAD(0),

        /**
         * Direct sponsorship ad
         */
        DIRECT(1),

        /**
         * RTB ad
         */
        RTB(2),

        /**
         * Mediation ad
         */
        MEDIATION(3),

        /**
         * Bidding ad
         */
        BIDDING_WIN(4),

        /**
         * Unknown ad
         */
        UNKNOWN(-1);


        /**
         * Integer code written to logs for this channel: 0 to 4 for the known channels, -1 for
         * UNKNOWN.
         */
        private int value;

        ChannelType(int value) {
            this.value = value;
        }

        /**
         * Get the int value of this ChannelType enum
         *
         * @return the int value
         */
        public int getValue() {
            return value;
        }

        /**
         * Get the {@link ChannelType} associated to a given channel type int value. If the integer value is unknown, return {@link #UNKNOWN}.
         *
         * @param channelTypeValue int value of the {@link ChannelType} to retrieve
         * @return the corresponding instance of {@link ChannelType}
         */
        @NonNull
        public static ChannelType channelTypeForValue(int channelTypeValue) {
            // Inverse of getValue for the known codes. For example 3 gives MEDIATION, while 5 or
            // -7 fall to UNKNOWN, and so does -1, UNKNOWN's own value.
            switch (channelTypeValue) {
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


    /**
     * Assembles the ad node and the SDK node from shared configuration and identity, then forwards
     * them; remoteLog itself is passed through unchanged.
     */
    public void log(@NonNull final SCSRemoteLog remoteLog,
                    @Nullable final SASAdPlacement requestedAdPlacement,
                    final @Nullable SASFormatType requestedFormatType,
                    final @Nullable SASAdElementInfo adElementInfo,
                    final @NonNull ChannelType channelType,
                    final boolean isInAppBiddingCase) {

        // When adElementInfo is null, its served format, extra parameters and insertion id are
        // passed as null rather than skipped, so the node still records placement, network id,
        // channel and timeout.
        SASLogSmartNode smartNode = new SASLogSmartNode(
                requestedAdPlacement,
                SASConfiguration.getSharedInstance().getNetworkId(),
                channelType,
                isInAppBiddingCase,
                requestedFormatType,
                adElementInfo != null ? adElementInfo.getFormatType() : null,
                adElementInfo != null ? adElementInfo.getExtraParameters() : null,
                adElementInfo != null ? adElementInfo.getInsertionId() : null,
                SASConfiguration.getSharedInstance().getAdCallTimeout()
        );

        // Defaults used when the identity has no TCF string: empty text, invalid, unknown version.
        String tcfString = "";
        boolean validTcf = false;
        SCSTcfString.TcfVersion tcfVersion = SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN;

        // String, validity and version are all copied from the same object, so the three logged
        // fields stay consistent with each other.
        SCSTcfString sdkTcf = SASConfiguration.getSharedInstance().getIdentity().getTcfString();
        if (sdkTcf != null) {
            tcfString = sdkTcf.getTcfString();
            validTcf = sdkTcf.isValid();
            tcfVersion = sdkTcf.getVersion();
        }

        String ccpaString = "";
        boolean validCcpa = false;
        SCSCcpaString.CcpaVersion ccpaVersion = SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN;

        // Same fallback pattern as the TCF block above, applied to the CCPA string.
        SCSCcpaString sdkCcpa = SASConfiguration.getSharedInstance().getIdentity().getCcpaString();
        if (sdkCcpa != null) {
            ccpaString = sdkCcpa.getCcpaString();
            validCcpa = sdkCcpa.isValid();
            ccpaVersion = sdkCcpa.getVersion();
        }

        // Fails fast instead of logging incomplete app information, so an application context must
        // have been set before log() is called.
        Context appContext = SCSUtil.getLastKnownApplicationContext();
        if (appContext == null) {
            throw new IllegalStateException("Application context is null and was not initialized");
        }

        // App name, version and package come from the app utility bound to this context; device
        // model and OS release come from the platform Build class.
        SCSLogSDKNode sdkNode = new SCSLogSDKNode(
                "displaysdk",
                SASLibraryInfo.getSharedInstance().getVersion(),
                3034,
                SCSLibraryInfo.getSharedInstance().getVersion(),
                SCSAppUtil.getSharedInstance(appContext).getAppName(),
                SCSAppUtil.getSharedInstance(appContext).getAppVersion(),
                SCSAppUtil.getSharedInstance(appContext).getPackageName(),
                Build.MODEL,
                Build.VERSION.RELEASE,
                SASConfiguration.getSharedInstance().getIdentity().getType(),
                SASConfiguration.getSharedInstance().getIdentity().isTrackingLimited(),
                tcfString,
                validTcf,
                tcfVersion,
                ccpaString,
                validCcpa,
                ccpaVersion,
                SCSNetworkInfo.getNetworkType().getValue(),
                SASConfiguration.getSharedInstance().isPrimarySdk() ? SCSLogSDKNode.SdkImplementationType.PRIMARY : SCSLogSDKNode.SdkImplementationType.SECONDARY
        );

        // The ad node is added before the SDK node, so the parent receives them in that order.
        List<SCSLogNode> additionalNodes = new ArrayList<>();
        additionalNodes.add(smartNode);
        additionalNodes.add(sdkNode);

        // Hands the log and both nodes to the parent logger; this class makes no network call
        // itself.
        super.log(remoteLog, additionalNodes);

    }

}
