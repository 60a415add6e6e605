/*
 * Builds remote log entries for each stage of an ad's life and passes them to the shared
 * SASRemoteLogger. Those stages are the ad call, ad loading, media loading, Open Measurement,
 * quality events and remote configuration errors. Each method puts together a list of log nodes
 * (error, measure, media, bidding or Open Measurement), asks SASRemoteLogger to generate a log,
 * and sends it only when the result is not null. The instance keeps a little state between calls:
 * the start times of the ad call and of the media load, plus the placement and format recorded by
 * adCallDidStart. So adCallDidStart must come before adCallDidFinish, and mediaStartLoading before
 * mediaDidLoad, or the matching finish call logs nothing. The in-app bidding flag is fixed at
 * construction and decides the channel type and whether bidding price nodes are added.
 */
package com.smartadserver.android.library.components.remotelogger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteConfigurationErrorRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogErrorNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogMeasureNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.library.components.remotelogger.node.SASLogBiddingNode;
import com.smartadserver.android.library.components.remotelogger.node.SASLogMediaNode;
import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;
import com.smartadserver.android.library.headerbidding.SASBiddingAdPrice;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.util.SASConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds and sends remote logs for the different use cases: ad call, ad loading, media loading,
 * Open Measurement, quality and remote configuration errors.
 */

public class SASRemoteLoggerManager implements SCSRemoteConfigurationErrorRemoteLogger {


    /**
     * Flag set to true in case of in-app bidding.
     */
    private boolean isInAppBiddingCase = false;

    // Ad call logging attributes
    /**
     * The date at which the AdCall was triggered.
     */
    @Nullable
    private Date adCallStartDate;

    /**
     * The {@link SASAdPlacement} definition of the AdCall
     */
    @Nullable
    private SASAdPlacement adPlacement;

    /**
     * The {@link SASFormatType} of the AdCall
     */
    @Nullable
    private SASFormatType expectedFormatType;


    // Media info logging attributes
    /**
     * The date at which the media started loading.
     */
    @Nullable
    private Date mediaLoadingStartDate;


    /**
     * Creates a manager with in-app bidding off and no placement, so the placement is unknown
     * until adCallDidStart supplies one.
     */
    public SASRemoteLoggerManager() {
        this(false, null);
    }

    /**
     * Same as the full constructor, with no initial placement.
     */
    public SASRemoteLoggerManager(boolean isInAppBiddingCase) {
        this(isInAppBiddingCase, null);
    }

    /**
     * A placement given here is only a starting value: adCallDidStart overwrites it and
     * adCallDidFinish clears it to null.
     */
    public SASRemoteLoggerManager(boolean isInAppBiddingCase, @Nullable SASAdPlacement adPlacement) {
        this.isInAppBiddingCase = isInAppBiddingCase;
        this.adPlacement = adPlacement;
    }

    // ------ Ad Call use case ------ //

    /**
     * To call before the actual AdCall to start the recording of the response time.
     */
    public void adCallDidStart(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {
        // record the start date
        adCallStartDate = new Date();

        // These two fields are reused by adCallDidFinish, logAdLoadingSuccess and mediaDidLoad,
        // and serve as fallbacks in the failure, timeout, parsing and mediation logs when those
        // get null arguments.
        this.adPlacement = adPlacement;
        this.expectedFormatType = expectedFormatType;
    }

    /**
     * To call when the AdCall response has been received.
     */
    public void adCallDidFinish(@Nullable SASAdElement adElement, long adSizeInBytes, @NonNull SASRemoteLogger.ChannelType channelType) {
        // Without a pending start (adCallDidStart never called, or a previous finish already
        // cleared it) nothing is logged, so a second finish for the same call is ignored.
        if (null == adCallStartDate) {
            return;
        }
        // calculate response time
        Date currentDate = new Date();
        // Elapsed wall-clock time: a start at 1000 ms and a finish at 1350 ms give a response_time
        // of 350.
        long responseTimeMs = currentDate.getTime() - adCallStartDate.getTime();

        // create measure node with response time and size of the ad response
        HashMap<String, Object> measureMap = new HashMap<>();
        measureMap.put("response_time", responseTimeMs);
        // -1 marks an unknown size and leaves response_size out of the map; any other value, even
        // 0, is recorded as is.
        if (adSizeInBytes != -1) {
            measureMap.put("response_size", adSizeInBytes);
        }
        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureMap);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(measureNode);

        // adding bidding info if inApp bidding case
        if (isInAppBiddingCase && adElement != null) {
            // Only in-app bidding ads that carry a price get a bidding node with its CPM and
            // currency; otherwise the list holds just the measure node.
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        // If generateLog returns null, nothing is sent, but the start date, placement and format
        // below are still cleared.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call response", SCSRemoteLog.LogLevel.INFO, "ad_call_response", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            // Sends the placement and format stored by adCallDidStart, with no mediation ad, under
            // the channel type given by the caller.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, null, channelType, this.isInAppBiddingCase);
        }

        // reset start date
        adCallStartDate = null;

        // reset adPlacement and format type as the ad call has been handled
        adPlacement = null;
        // From here on, the failure and timeout fallbacks, logAdLoadingSuccess and mediaDidLoad
        // see a null placement and format until the next adCallDidStart, including a placement
        // passed to the constructor.
        expectedFormatType = null;
    }

    /**
     * Logs an ad call error whose error node holds only the exception's toString(); it does not
     * clear adCallStartDate, so a later adCallDidFinish can still log a response time.
     */
    public void logAdCallFailure(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), null, null);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call error", SCSRemoteLog.LogLevel.ERROR, "ad_call_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);

        if (null != log) {
            // A null argument falls back to the value stored by adCallDidStart, so callers can
            // pass null once an ad call is pending; the channel is always UNKNOWN here.
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement == null ? this.adPlacement : adPlacement,
                    expectedFormatType == null ? this.expectedFormatType : expectedFormatType,
                    null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Same flow as logAdCallFailure, but logged at WARNING level, and the error node also holds
     * the configured ad call timeout.
     */
    public void logAdCallTimeout(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), null, SASConfiguration.getSharedInstance().getAdCallTimeout());

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call timeout", SCSRemoteLog.LogLevel.WARNING, "ad_call_timeout", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);

        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement == null ? this.adPlacement : adPlacement,
                    expectedFormatType == null ? this.expectedFormatType : expectedFormatType,
                    null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Logs a VAST parsing error, and puts the raw ad response in the error node when an ad element
     * is given, so the faulty payload is sent with the log.
     */
    public void logVastParsingFailure(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement) {
        String adResponseString = null;
        if (null != adElement) {
            adResponseString = adElement.getAdResponseString();
        }

        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), adResponseString, null);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // adding bidding info if inApp bidding case
        if (isInAppBiddingCase && adElement != null) {
            // Bidding price info is added under the same rule as in adCallDidFinish: in-app
            // bidding, non-null element, non-null price.
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response VAST parsing error", SCSRemoteLog.LogLevel.ERROR, "ad_response_vast_parsing_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement == null ? this.adPlacement : adPlacement,
                    expectedFormatType == null ? this.expectedFormatType : expectedFormatType,
                    adElement, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Same structure as logVastParsingFailure; only the log title and type mark it as a JSON
     * parsing error.
     */
    public void logJsonParsingFailure(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement) {
        String adResponseString = null;
        if (null != adElement) {
            adResponseString = adElement.getAdResponseString();
        }

        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), adResponseString, null);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // adding bidding info if inApp bidding case
        if (isInAppBiddingCase && adElement != null) {
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response JSON parsing error", SCSRemoteLog.LogLevel.ERROR, "ad_response_json_parsing_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement == null ? this.adPlacement : adPlacement,
                    expectedFormatType == null ? this.expectedFormatType : expectedFormatType,
                    adElement, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Logs a response whose format does not match the expected one. Unlike the other ad call logs,
     * it takes no placement and always sends null for it.
     */
    public void logInvalidFormatError(@NonNull Exception e, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAd, @NonNull SASRemoteLogger.ChannelType channelType) {
        String adResponseString = null;
        if (null != adElement) {
            adResponseString = adElement.getAdResponseString();
        }

        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), adResponseString, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // Special case with in-app bidding.
        // We force channel type to RTB and add the bidding info if necessary.
        if (isInAppBiddingCase && adElement != null) {
            // In in-app bidding the caller's channel type is replaced by RTB whenever an ad
            // element exists, even if that element has no bidding price.
            channelType = SASRemoteLogger.ChannelType.RTB;

            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response invalid format error", SCSRemoteLog.LogLevel.ERROR, "ad_response_invalid_format_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            // The placement is null here, with no fallback to the stored field.
            SASRemoteLogger.getSharedInstance().log(log,
                    null,
                    expectedFormatType,
                    adElement, mediationAd, channelType, isInAppBiddingCase);
        }
    }

    // ------ Ad Loading Use Case ------ //

    /**
     * To call when an ad has finished loading (provide a non null ad element)
     *
     * @param format the type of the loaded ad.
     */
    public void logAdLoadingSuccess(@NonNull SASFormatType format, @Nullable SASAdElement adElement) {
        // The node list can stay empty: only an RTB ad in the in-app bidding case adds a bidding
        // node, while a mediation ad is passed as a separate argument, not as a node.
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        SASMediationAdElement mediationAdElement = null;

        // The channel is worked out from the element itself (see defineChannelType); a null
        // element gives UNKNOWN and skips the switch below.
        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);

        if (null != adElement) {
            // adding extra node according to the ad's channelType
            switch (channelType) {
                case RTB:
                    // RTB can also come from an "rtb" extra parameter outside in-app bidding; in
                    // that case no bidding node is added.
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            nodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    // The mediation ad chosen for this element is sent in the log context so the
                    // log can name the network that served it.
                    mediationAdElement = adElement.getSelectedMediationAd();
                    break;
                default:
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading success", SCSRemoteLog.LogLevel.INFO, "ad_loading_success", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            // Uses the stored adPlacement field, which is null if adCallDidFinish has already run
            // and no new adCallDidStart has set it.
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement, format,
                    adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }
    }

    /**
     * To call if an ad could not be loaded.
     *
     * @param mediaNode optional media node to add to the log nodes
     */
    public void logAdLoadingError(@NonNull Exception e, @Nullable SASFormatType format, @Nullable SASAdElement adElement, @Nullable SASLogMediaNode mediaNode) {
        // Logs an ad loading failure: node order is the error (with the raw response when known),
        // then the optional media node, then an optional bidding node.
        String adResponseString = null;
        if (null != adElement) {
            adResponseString = adElement.getAdResponseString();
        }

        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), adResponseString, null);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // adding the media info if any
        if (mediaNode != null) {
            // A media node from the caller describes the media that failed; a null one is simply
            // skipped.
            nodes.add(mediaNode);
        }

        SASMediationAdElement mediationAdElement = null;
        // The channel and the RTB/mediation extras follow the same rules as in
        // logAdLoadingSuccess.
        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);

        if (null != adElement) {
            // adding extra node according to the ad's channelType
            switch (channelType) {
                case RTB:
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (null != biddingAdPrice) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            nodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    mediationAdElement = adElement.getSelectedMediationAd();
                    break;
                default:
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading error", SCSRemoteLog.LogLevel.ERROR, "ad_loading_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            // Placement is sent as null; only the format and the element give ad context.
            SASRemoteLogger.getSharedInstance().log(log,
                    null, format,
                    adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }

    }

    /**
     * To call in case of ad loading timeout.
     *
     * @param mediaNode optional media node to add to the log nodes
     */
    public void logAdLoadingTimeout(@NonNull Exception e, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAd, @Nullable SASLogMediaNode mediaNode, @NonNull SASRemoteLogger.ChannelType channelType) {
        // Logs a loading timeout at WARNING level; the error node holds the configured ad call
        // timeout, and the channel comes from the caller, not from defineChannelType.
        String adResponseString = null;
        if (null != adElement) {
            adResponseString = adElement.getAdResponseString();
        }

        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), adResponseString, SASConfiguration.getSharedInstance().getAdCallTimeout());

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // adding the media info if any
        if (mediaNode != null) {
            nodes.add(mediaNode);
        }

        // adding bidding info (and forcing channel type to RTB) if inApp bidding case
        if (isInAppBiddingCase && adElement != null) {
            // As in logInvalidFormatError, in-app bidding with an element forces RTB even when no
            // price node is added.
            channelType = SASRemoteLogger.ChannelType.RTB;

            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading timeout", SCSRemoteLog.LogLevel.WARNING, "ad_loading_timeout", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log,
                    null, expectedFormatType,
                    adElement, mediationAd, channelType, isInAppBiddingCase);
        }
    }

    /**
     * Logs a mediation failure under the MEDIATION channel. Placement and format fall back to the
     * stored fields when null, and no bidding node is ever added.
     */
    public void logMediationError(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAd) {
        String adResponseString = null;
        if (null != adElement) {
            adResponseString = adElement.getAdResponseString();
        }

        SCSLogErrorNode errorNode;
        // Uses the exception's message, not its toString, so the class name is left out; a null
        // message becomes an empty string rather than being passed on.
        if (null != e.getMessage()) {
            errorNode = new SCSLogErrorNode(e.getMessage(), adResponseString, null);
        } else {
            errorNode = new SCSLogErrorNode("", adResponseString, null);
        }

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad mediation error", SCSRemoteLog.LogLevel.ERROR, "ad_mediation_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement == null ? this.adPlacement : adPlacement,
                    expectedFormatType == null ? this.expectedFormatType : expectedFormatType,
                    adElement,
                    mediationAd, SASRemoteLogger.ChannelType.MEDIATION, isInAppBiddingCase);
        }

    }

    // ------ Media info logging ------ //

    /**
     * To call before trying to load media
     */
    public void mediaStartLoading() {
        // Calling this again before mediaDidLoad restarts the timer and discards the earlier
        // start.
        mediaLoadingStartDate = new Date();
    }

    /**
     * To call when a media has been loaded
     */
    public void mediaDidLoad(@Nullable SASAdElement adElement, @NonNull SASLogMediaNode.MediaType mediaType, @NonNull SASLogMediaNode.ContainerType containerType, @NonNull String mediaUrl, long bitrate, long width, long height, long duration, long vastLoadingDurationMs, @Nullable List<String> failingMedias, @Nullable List<String> passbacks) {
        // Without a pending start from mediaStartLoading (or after mediaDidLoad or
        // mediaFailedToLoad cleared it) the call logs nothing.
        if (null == mediaLoadingStartDate) {
            return;
        }

        Date currentDate = new Date();
        // Example: a start at 5000 ms and a load at 5800 ms record media_loading_time 800.
        long responseTimeMs = currentDate.getTime() - mediaLoadingStartDate.getTime();

        // reset start date
        mediaLoadingStartDate = null;

        // The start date has already been cleared, so a second mediaDidLoad for the same load
        // returns early at the guard above.
        SASMediationAdElement mediationAdElement = null;

        // create measure node with media loading time and VAST loading time
        HashMap<String, Object> measureMap = new HashMap<>();
        measureMap.put("media_loading_time", responseTimeMs);
        // VAST loading time is kept only when positive, so 0 or a negative value leaves the key
        // out, while 120 is stored as vast_loading_time 120.
        if (vastLoadingDurationMs > 0) {
            measureMap.put("vast_loading_time", vastLoadingDurationMs);
        }
        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureMap);

        // The media node holds the media's description and the failing media and passback lists
        // exactly as the caller gave them, nulls included.
        SASLogMediaNode mediaNode = new SASLogMediaNode(mediaType, containerType, mediaUrl, bitrate, width, height, duration, failingMedias, passbacks);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(measureNode);
        // Node order is measure, then media, then an optional bidding node added by the switch
        // below.
        nodes.add(mediaNode);

        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);
        if (null != adElement) {
            // adding extra node according to the ad's channelType
            switch (channelType) {
                case RTB:
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (null != biddingAdPrice) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            nodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    mediationAdElement = adElement.getSelectedMediationAd();
                    break;
                default:
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Media info", SCSRemoteLog.LogLevel.INFO, "media_info", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            // Sends the stored placement and format, which are null once adCallDidFinish has reset
            // them.
            SASRemoteLogger.getSharedInstance().log(log,
                    adPlacement, expectedFormatType,
                    adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }

    }


    /**
     * called when media fails to load
     */
    public void mediaFailedToLoad() {
        // clean the start date of the media loading process
        mediaLoadingStartDate = null;
    }

    // ------ OM Activity ------ //
    public void logOMInfo(@Nullable String vendorName, @Nullable String JSLibraryURL, @NonNull SASLogOpenMeasurementNode.ImplementationType implementationType) {
        // Logs Open Measurement setup details at DEBUG level, without ad context and with an
        // UNKNOWN channel.
        SASLogOpenMeasurementNode omNode = new SASLogOpenMeasurementNode(vendorName, JSLibraryURL, implementationType);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(omNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Open Measurement ID info", SCSRemoteLog.LogLevel.DEBUG, "omid_info", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log, null, null, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Logs an Open Measurement failure with an error node followed by the Open Measurement info
     * node; the exception may be null.
     */
    public void logOMAPIError(@Nullable Exception e, @Nullable String vendorName, @Nullable String JSLibraryURL, @NonNull SASLogOpenMeasurementNode.ImplementationType implementationType) {
        // build error node
        SCSLogErrorNode errorNode;
        if (null != e && null != e.getMessage()) {
            // -1 goes in the error node's third slot, where the timeout logs put the configured ad
            // call timeout; a null exception or message falls back to a fixed text.
            errorNode = new SCSLogErrorNode(e.getMessage(), null, -1);
        } else {
            errorNode = new SCSLogErrorNode("Error not defined.", null, -1);
        }

        // build OM info node
        SASLogOpenMeasurementNode omNode = new SASLogOpenMeasurementNode(vendorName, JSLibraryURL, implementationType);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);
        nodes.add(omNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Open Measurement API Error", SCSRemoteLog.LogLevel.ERROR, "om_api_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log, null, null, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    // ------ Quality logging ------ //

    /**
     * To log when an autoredirect URL was detected in the response.
     */
    public void logAutoredirectDetected(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {
        // The log has no nodes, only its title, level and type plus the ad context; the channel is
        // always UNKNOWN.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Autoredirect detected", SCSRemoteLog.LogLevel.INFO, "quality_autoredirect_detected", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, mediationAdElement, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * To log when an unsupported deeplink has been detected.
     */
    public void logUnsupportedDeeplinkDetected(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {
        // Same shape as logAutoredirectDetected, with its own title and type.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Unsupported deeplink detected", SCSRemoteLog.LogLevel.INFO, "quality_unsupported_deeplink_detected", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, mediationAdElement, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * To call when an ad has been displayed
     */
    public void logAdShow(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad shown", SCSRemoteLog.LogLevel.INFO, "ad_shown", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (null != log) {
            // Unlike the other quality logs, the channel is worked out from the element instead of
            // being set to UNKNOWN.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, mediationAdElement, defineChannelType(adElement), isInAppBiddingCase);
        }
    }

    // ------ Remote configuration error logging ------ //

    public void logWrongSiteIDError() {
        // Remote configuration errors are always sent with the in-app bidding flag set to false,
        // whatever this instance was built with, and with no ad context.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Wrong / Missing SiteID", SCSRemoteLog.LogLevel.ERROR, "remote_configuration_error", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log, null, null, null, null, SASRemoteLogger.ChannelType.UNKNOWN, false);
        }
    }

    /**
     * To call when invalid additional parameters have been provided.
     *
     * @param invalidParameterType     the type of {@link com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType}
     */
    public void logInvalidAdditionalParameters(@Nullable SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType invalidParameterType) {
        // The parameter type, when given, is added to the title after a space in its string form;
        // null leaves the base title.
        String errorTitle = "Invalid additional parameters";

        if (invalidParameterType != null) {
            errorTitle += " " + invalidParameterType;
        }

        // Logged under the same type as logWrongSiteIDError, so only the title tells the two
        // apart.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog(errorTitle, SCSRemoteLog.LogLevel.ERROR, "remote_configuration_error", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);

        if (null != log) {
            SASRemoteLogger.getSharedInstance().log(log, null, null, null, null, SASRemoteLogger.ChannelType.UNKNOWN, false);
        }
    }

    // ------ Utils ------ //

    /**
     * Define channel type of the ad element (direct sell, rtb or mediation)
     *
     * @param adElement the AdElement which channel need to be determine
     * @return the channel type
     */
    private SASRemoteLogger.ChannelType defineChannelType(@Nullable SASAdElement adElement) {
        // Precedence: in-app bidding with an element gives RTB, then a selected mediation ad gives
        // MEDIATION, then any other element gives DIRECT; a null element stays UNKNOWN.
        SASRemoteLogger.ChannelType channelType = SASRemoteLogger.ChannelType.UNKNOWN;

        if (isInAppBiddingCase && adElement != null) {
            channelType = SASRemoteLogger.ChannelType.RTB;
        } else if (null != adElement && null != adElement.getSelectedMediationAd()) {
            // Reached only outside in-app bidding, so an in-app element that also has a mediation
            // ad still counts as RTB.
            channelType = SASRemoteLogger.ChannelType.MEDIATION;
        } else if (null != adElement) {
            channelType = SASRemoteLogger.ChannelType.DIRECT;
            // A non-null "rtb" entry in the extra parameters turns DIRECT into RTB; the entry's
            // value itself is not examined.
            if (null != adElement.getExtraParameters() && null != adElement.getExtraParameters().get("rtb")) {
                channelType = SASRemoteLogger.ChannelType.RTB;
            }
        }

        // Example: with in-app bidding off, an element with no mediation ad whose extra parameters
        // hold an "rtb" entry yields RTB; without that entry it yields DIRECT.
        return channelType;
    }
}
