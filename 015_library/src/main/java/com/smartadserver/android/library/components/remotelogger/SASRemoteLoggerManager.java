package com.smartadserver.android.library.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteConfigurationErrorRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.components.remotelogger.SCSVastErrorRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogErrorNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogMeasureNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogOpenMeasurementNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogVastErrorNode;
import com.smartadserver.android.library.components.remotelogger.node.SASLogBiddingNode;
import com.smartadserver.android.library.components.remotelogger.node.SASLogMediaNode;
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
import java.util.Map;

/**
 * Class managing calls to the remote logger.
 * It keeps state about the current ad call and media loading (placement, format, start dates).
 */
public class SASRemoteLoggerManager implements SCSRemoteConfigurationErrorRemoteLogger, SCSOpenMeasurementRemoteLogger, SCSVastErrorRemoteLogger {

    /**
     * Date recording the ad call request start.
     */
    @Nullable
    private Date adCallStartDate;

    /**
     * Current ad placement being handled in the SDK.
     */
    @Nullable
    private SASAdPlacement adPlacement;

    /**
     * Expected format type for the ad placement being handled in the SDK.
     */
    @Nullable
    private SASFormatType expectedFormatType;

    /**
     * Current ad call url being called.
     */
    @NonNull
    private String adCallUrl = "";

    /**
     * Current ad call json message being sent in case of a Programmatic RTB Ad call.
     */
    @NonNull
    private String adCallJsonMessage = "";

    /**
     * Date recording the media loading request start.
     */
    @Nullable
    private Date mediaLoadingStartDate;

    /**
     * Determine if the ad is fetched via an in-app bidding pipeline.
     */
    private boolean isInAppBiddingCase = false;

    /**
     * Constructor.
     * Default constructor for regular ad placement.
     */
    public SASRemoteLoggerManager() {
        // Regular placements: no in-app bidding and no placement until adCallDidStart provides
        // one.
        this(false, null);
    }

    /**
     * Constructor.
     *
     * @param isInAppBiddingCase True is the ad is fetched via an in-app bidding pipeline, false otherwise.
     */
    public SASRemoteLoggerManager(boolean isInAppBiddingCase) {
        this(isInAppBiddingCase, null);
    }

    /**
     * Constructor.
     *
     * @param isInAppBiddingCase True is the ad is fetched via an in-app bidding pipeline, false otherwise.
     * @param adPlacement        The ad placement being handled. Can be null.
     */
    public SASRemoteLoggerManager(boolean isInAppBiddingCase, @Nullable SASAdPlacement adPlacement) {
        // Only the constructors set this flag. It decides, for every log from this instance,
        // whether bidding nodes are added and whether ad elements are reported as RTB.
        this.isInAppBiddingCase = isInAppBiddingCase;
        // This placement serves as the stored fallback until adCallDidStart replaces it or
        // adCallDidFinish clears it.
        this.adPlacement = adPlacement;
    }

    //region Ad call start and response logs

    /**
     * Indicate that an ad call has started.
     * Starts the logging of time interval between ad call request and response reception.
     *
     * @param adPlacement        The ad placement requested to fetch the ad element. Used to track the response time for the ad placement. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adCallUrl          URL of the ad call used to fetch the ad element.
     * @param adCallJsonMessage  JSON message of the ad call in case of a Programmatic RTB Ad call.
     */
    public void adCallDidStart(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @NonNull String adCallUrl, @NonNull String adCallJsonMessage) {
        // Overwrites any pending call, so a second start before a finish restarts the timing and
        // replaces the context.
        adCallStartDate = new Date();
        this.adPlacement = adPlacement;
        this.expectedFormatType = expectedFormatType;
        this.adCallUrl = adCallUrl;
        this.adCallJsonMessage = adCallJsonMessage;
    }

    /**
     * Indicate that an ad call has received a response.
     * Finishes the logging of time interval between ad call request and response reception.
     * Finally, send this log to the remote logging servers.
     *
     * @param adElement               The fetched ad element. Can be null if the fetch failed.
     * @param responseContentByteSize Size, in byte, of the ad call response.
     * @param channelType             A ChannelType determining the channel used to fetch the ad response.
     */
    public void adCallDidFinish(@Nullable SASAdElement adElement, long responseContentByteSize, @NonNull SASRemoteLogger.ChannelType channelType) {

        // if this status is inconsistent, cancel log
        if (adCallStartDate == null) {
            // A finish with no matching adCallDidStart sends nothing. A second finish for the same
            // start is dropped too, because the start date is cleared below.
            return;
        }

        Date now = new Date();
        // Elapsed wall-clock milliseconds; a start at 1000 and a finish at 1350 give a
        // response_time of 350.
        long timeInterval = now.getTime() - adCallStartDate.getTime();

        HashMap<String, Object> measureInfos = new HashMap<>();
        measureInfos.put("response_time", timeInterval);
        // -1 marks an unknown size and leaves response_size out of the log. Any other value,
        // including 0, is logged as given.
        if (responseContentByteSize != -1) {
            measureInfos.put("response_size", responseContentByteSize);
        }

        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureInfos);

        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(measureNode);

        // Add bidding node in case of an in-app bidding pipeline
        if (isInAppBiddingCase && adElement != null) {
            // A bidding node is added only for in-app bidding with a bidding price present;
            // otherwise the log has just the measure node.
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                logNodes.add(biddingNode);
            }
        }

        // send log
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call response", SCSRemoteLog.LogLevel.INFO, "ad_call_response", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        // When generateLog returns null, nothing is sent, but the state below is still reset.
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, null, channelType, isInAppBiddingCase);
        }

        // re-initialize values
        adCallStartDate = null;
        // Placement and format are cleared even when generateLog returned null and nothing was
        // sent, so after this point the fallbacks in the error logs and the media log see null
        // until the next adCallDidStart. The same applies to a placement given to the constructor.
        // adCallUrl and adCallJsonMessage are not cleared and keep the last call's values.
        adPlacement = null;
        expectedFormatType = null;
    }

    //endregion

    //region Ad call error and timeout logs

    /**
     * Log a AD CALL ERROR with a specific message and possible ad placement and expected format type.
     *
     * @param e                  Error to be logged (message will be the error description).
     * @param adPlacement        The ad placement related to this failure. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     */
    public void logAdCallFailure(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), null, null, null, null);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call error", SCSRemoteLog.LogLevel.ERROR, "ad_call_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // Arguments take precedence; the stored placement and format fill in only when an
            // argument is null.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Log an AD CALL TIMEOUT with a specific message and possible ad placement and expected format type.
     *
     * @param e                  Exception with the relevant error description related to an ad call timeout.
     * @param adPlacement        The ad placement related to this failure. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     */
    public void logAdCallTimeout(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), null, SASConfiguration.getSharedInstance().getAdCallTimeout(), null, null);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);

        // Same shape as the ad call error log, but sent at WARNING level.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call timeout", SCSRemoteLog.LogLevel.WARNING, "ad_call_timeout", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Log a JSON PARSING ERROR with a specific message and possible ad placement and expected format type.
     *
     * @param e                  Exception with the relevant error description related to a JSON parsing error which has occurred.
     * @param adPlacement        The ad placement related to this failure. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          Ad element fetched during the ad call. Can be null if no ad element has been fetched.
     * @param adResponseString   The String version of the response returned by the ad server. Can be null if not defined.
     */
    public void logJsonParsingFailure(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable String adResponseString) {

        // Retrieve adElement response String version
        String elementResponse = adElement != null ? adElement.getAdResponseString() : adResponseString;

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), elementResponse, null, adCallUrl, adCallJsonMessage);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        // This is the only log that carries adCallUrl and adCallJsonMessage. They hold whatever
        // the latest adCallDidStart set, even after adCallDidFinish. The ad element's response
        // string wins whenever an ad element is given, even if that string is null;
        // adResponseString is used only without an ad element.
        logNodes.add(errorNode);

        // Add bidding node in case of an in-app bidding pipeline
        if (isInAppBiddingCase && adElement != null) {
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                logNodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response JSON parsing error", SCSRemoteLog.LogLevel.ERROR, "ad_response_json_parsing_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Log an INVALID AD FORMAT ERROR with a specific message and possible ad placement, expected format type, ad element, mediation infos and channel type.
     *
     * @param e                  Exception with the relevant error description related to unexpected/invalid format in the ad server response which has occurred.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the ad element related to the failure
     * @param mediationAdElement if defined, the ad element mediation related to the failure
     * @param channelType        A ChannelType determining the channel used to fetch the ad response.
     */
    public void logInvalidFormatError(@NonNull Exception e, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement, @NonNull SASRemoteLogger.ChannelType channelType) {

        String elementResponse = adElement != null ? adElement.getAdResponseString() : null;

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), elementResponse, null, null, null);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);

        // Add bidding node in case of an in-app bidding pipeline
        if (isInAppBiddingCase && adElement != null) {

            // Override channel type in that case
            channelType = SASRemoteLogger.ChannelType.RTB;

            // The caller's channel type has already been replaced by RTB whenever this is an
            // in-app bidding manager with an ad element. This happens whether or not a bidding
            // price exists; the bidding node itself is added only when one does.
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                logNodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response invalid format error", SCSRemoteLog.LogLevel.ERROR, "ad_response_invalid_format_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // Unlike the other error logs, the placement here is always the stored field, with no
            // parameter to override it.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }
    }

    //endregion

    //region Ad success and errors

    /**
     * Indicate that an ad element has been successfully fetched and prepared for display.
     *
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          the successfully loaded ad element.
     */
    public void logAdLoadingSuccess(@NonNull SASFormatType expectedFormatType, @Nullable SASAdElement adElement) {

        ArrayList<SCSLogNode> logNodes = new ArrayList<>();

        // Define used channel type
        SASMediationAdElement mediationAdElement = null;
        // The channel comes from the ad element alone; see defineChannelType for the precedence.
        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);

        // With a null ad element the channel is UNKNOWN and no node or mediation element is added.
        if (adElement != null) {

            // for each channel, add specific information at this point
            switch (channelType) {
                case RTB:
                    // Add bidding node in case of an in-app bidding pipeline
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            logNodes.add(biddingNode);
                        }
                    }
                    break;
                // defineChannelType returns MEDIATION only when getSelectedMediationAd() is
                // non-null, so the mediation element passed on is non-null in this branch.
                case MEDIATION:
                    // selected ad mediation needs to be added in that case
                    mediationAdElement = adElement.getSelectedMediationAd();
                    break;
                case DIRECT:
                // With a non-null ad element, defineChannelType never returns UNKNOWN. DIRECT ads
                // add no extra node, so a successful direct ad logs an empty node list.
                case UNKNOWN:
                default:
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading success", SCSRemoteLog.LogLevel.INFO, "ad_loading_success", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // Falls back to the stored format only when the given one is null. The placement is
            // always the stored field.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }
    }

    /**
     * Indicate that an ad element has encountered an error while being fetched or prepared for display.
     *
     * @param e                  the error encountered.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the ad element related to the failure
     * @param mediaNode          an SASLogMediaNode representing the media. Can be null if not relevant.
     */
    public void logAdLoadingError(@NonNull Exception e, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASLogMediaNode mediaNode) {

        String elementResponse = adElement != null ? adElement.getAdResponseString() : null;

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), elementResponse, null, null, null);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);

        // add media node if not null
        if (mediaNode != null) {
            logNodes.add(mediaNode);
        }

        // Define used channel type
        SASMediationAdElement mediationAdElement = null;
        // Computed after the error and media nodes so that any bidding node comes last in the
        // list.
        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);

        if (adElement != null) {

            // for each channel, add specific information at this point
            switch (channelType) {
                case RTB:
                    // Add bidding node in case of an in-app bidding pipeline
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            logNodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    // selected ad mediation needs to be added in that case
                    mediationAdElement = adElement.getSelectedMediationAd();
                    break;
                case DIRECT:
                case UNKNOWN:
                default:
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading error", SCSRemoteLog.LogLevel.ERROR, "ad_loading_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // The placement is always the stored field; only the format can be supplied by the
            // caller.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }
    }

    /**
     * Indicate that an ad element took too much time to being fetched or prepared for display.
     *
     * @param e                  Exception with the relevant error description related to an ad loading timeout.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the ad element related to the failure
     * @param mediationAdElement if defined, the ad element mediation related to the failure
     * @param mediaNode          an SASLogMediaNode representing the media. Can be null if not relevant.
     * @param channelType        A ChannelType determining the channel used to fetch the ad response.
     */
    public void logAdLoadingTimeout(@NonNull Exception e, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement, @Nullable SASLogMediaNode mediaNode, @NonNull SASRemoteLogger.ChannelType channelType) {

        String elementResponse = adElement != null ? adElement.getAdResponseString() : null;

        // Add additional error info
        int timeoutDelay = SASConfiguration.getSharedInstance().getAdCallTimeout();

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(e.toString(), elementResponse, timeoutDelay, null, null);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        // Unlike the other error logs, this error node also carries the configured ad call
        // timeout, read at logging time rather than when the load started.
        logNodes.add(errorNode);

        // add media node if not null
        if (mediaNode != null) {
            logNodes.add(mediaNode);
        }

        // Add bidding node in case of an in-app bidding pipeline
        if (isInAppBiddingCase && adElement != null) {

            // Override channel type in that case
            channelType = SASRemoteLogger.ChannelType.RTB;

            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                logNodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading timeout", SCSRemoteLog.LogLevel.WARNING, "ad_loading_timeout", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // Uses the caller's channel type unless the in-app bidding override above replaced it
            // with RTB.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }
    }

    /**
     * Indicate that a mediation ad element has encountered an error while being fetched or prepared for display.
     *
     * @param e                  the error encountered.
     * @param adPlacement        The ad placement related to this failure. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the ad element related to the failure
     * @param mediationAdElement if defined, the mediation ad element related to the failure
     */
    public void logMediationError(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {

        String elementResponse = adElement != null ? adElement.getAdResponseString() : null;
        // getMessage() is used instead of toString(), so the exception class name is not logged. A
        // null message becomes an empty string. The channel is always MEDIATION, whatever the ad
        // element holds.
        String exceptionMessage = e.getMessage() != null ? e.getMessage() : "";

        // Create the error node with parameters
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exceptionMessage, elementResponse, null, null, null);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad mediation error", SCSRemoteLog.LogLevel.ERROR, "ad_mediation_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, SASRemoteLogger.ChannelType.MEDIATION, isInAppBiddingCase);
        }
    }

    /**
     * Define for the current manager what is the channel related to the current case
     *
     * @param adElement the current ad element tested
     * @return the channel type obtained.
     */
    private SASRemoteLogger.ChannelType defineChannelType(@Nullable SASAdElement adElement) {
        // Order of checks matters. In an in-app bidding manager, any non-null ad element is RTB,
        // even one with a selected mediation ad. Otherwise a selected mediation ad wins over the
        // "rtb" extra parameter. UNKNOWN is returned only for a null ad element.
        SASRemoteLogger.ChannelType channelType = SASRemoteLogger.ChannelType.UNKNOWN;

        if (isInAppBiddingCase && adElement != null) {
            // in that case, rtb should have already been filtered in the SDK to take place in the in-app bidding pipeline
            channelType = SASRemoteLogger.ChannelType.RTB;
        } else if (adElement != null && adElement.getSelectedMediationAd() != null) {
            channelType = SASRemoteLogger.ChannelType.MEDIATION;
        } else if (adElement != null) {
            channelType = SASRemoteLogger.ChannelType.DIRECT;
            // an "rtb" extra parameter in the ad response marks an rtb ad
            if (adElement.getExtraParameters() != null && adElement.getExtraParameters().get("rtb") != null) {
                // Only the presence of a non-null "rtb" value counts; its content is never read,
                // so any value marks the ad as RTB.
                channelType = SASRemoteLogger.ChannelType.RTB;
            }
        }

        return channelType;
    }

    //endregion

    //region Media loading logs

    /**
     * Indicate that a media file is going to be loaded
     */
    public void mediaStartLoading() {
        // A second call before the media finishes loading restarts the timing from now.
        mediaLoadingStartDate = new Date();
    }

    /**
     * Indicates that a media file has been loaded
     *
     * @param adElement              The fetched ad element. Can be null if the fetch failed.
     * @param mediaType              Media type as specified in SASLogMediaNode.MediaType
     * @param mediaContainerType     Container loading as specified in SASLogMediaNode.ContainerType
     * @param mediaUrl               url of the media that has been loaded
     * @param bitrate                media bitrate
     * @param mediaWidth             media width
     * @param mediaHeight            media height
     * @param duration               duration of the media
     * @param VASTDocumentLoadedTime time duration for VAST document loading, only logged if greater than 0.
     * @param failedURLs             list of URLs that failed to load before this media was loaded
     * @param creativePassbacks      list of creatives that was passbacks before creative loaded
     */
    public void mediaDidLoad(@Nullable SASAdElement adElement, @NonNull SASLogMediaNode.MediaType mediaType, @NonNull SASLogMediaNode.ContainerType mediaContainerType, @NonNull String mediaUrl, long bitrate, long mediaWidth, long mediaHeight, long duration, long VASTDocumentLoadedTime, @Nullable List<String> failedURLs, @Nullable List<String> creativePassbacks) {

        // if this status is inconsistent, cancel log
        if (mediaLoadingStartDate == null) {
            // A load reported without mediaStartLoading, or after mediaFailedToLoad, sends
            // nothing.
            return;
        }

        Date now = new Date();
        // Elapsed wall-clock milliseconds; a start at 5000 and a finish at 5420 log
        // media_loading_time 420. The start date is cleared before the log is built, so one
        // mediaStartLoading yields at most one media log.
        long timeInterval = now.getTime() - mediaLoadingStartDate.getTime();

        // reset load start date
        mediaLoadingStartDate = null;

        // create measure node with computed time interval
        HashMap<String, Object> measureInfos = new HashMap<>();
        measureInfos.put("media_loading_time", timeInterval);
        // A VAST load time of 0 or below is left out of the measure node.
        if (VASTDocumentLoadedTime > 0) {
            measureInfos.put("vast_loading_time", VASTDocumentLoadedTime);
        }

        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureInfos);
        SASLogMediaNode mediaNode = new SASLogMediaNode(mediaType, mediaContainerType, mediaUrl, bitrate, mediaWidth, mediaHeight, duration, failedURLs, creativePassbacks);

        // add the measure and media nodes in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(measureNode);
        logNodes.add(mediaNode);

        // Define used channel type
        SASMediationAdElement mediationAdElement = null;
        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);

        if (adElement != null) {

            // for each channel, add specific information at this point
            switch (channelType) {
                case RTB:
                    // Add bidding node in case of an in-app bidding pipeline
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            logNodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    // selected ad mediation needs to be added in that case
                    mediationAdElement = adElement.getSelectedMediationAd();
                    break;
                case DIRECT:
                case UNKNOWN:
                default:
                    break;
            }
        }

        // create the log
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Media info", SCSRemoteLog.LogLevel.INFO, "media_info", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // Placement and format come only from the stored fields. If adCallDidFinish has
            // already run, both are null here unless another adCallDidStart happened in between.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, mediationAdElement, channelType, isInAppBiddingCase);
        }
    }

    /**
     * Clears the pending start without sending a log, so a later mediaDidLoad is dropped unless
     * mediaStartLoading runs again.
     */
    public void mediaFailedToLoad() {
        // reset load start date
        mediaLoadingStartDate = null;
    }

    //endregion

    //region Open Measurement logs

    /**
     * Define the OM SDK Log information
     *
     * @param vendorName         OM vendor name
     * @param JSLibraryURL       URL of the OM JS library
     * @param implementationType Implementation type for the SDK,
     */
    public void logOMInfo(@Nullable String vendorName, @Nullable String JSLibraryURL, @NonNull SCSLogOpenMeasurementNode.ImplementationType implementationType) {

        // add the OM node in logNodes
        SCSLogOpenMeasurementNode OMNode = new SCSLogOpenMeasurementNode(vendorName, JSLibraryURL, implementationType);
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(OMNode);

        // create the log
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Open Measurement ID info", SCSRemoteLog.LogLevel.DEBUG, "omid_info", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            // Open Measurement logs use only the stored placement and format and attach no ad
            // element.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /***
     * Define the error info for OM API usage
     *
     * @param exception          culprit error
     * @param vendorName         OM vendor name
     * @param JSLibraryURL       URL of the OM JS library
     * @param implementationType Implementation type for the SDK,
     */
    public void logOMAPIError(@Nullable Exception exception, @Nullable String vendorName, @Nullable String JSLibraryURL, @NonNull SCSLogOpenMeasurementNode.ImplementationType implementationType) {

        // Used when the exception or its message is null.
        String exceptionMessage = "Error not defined.";
        if (exception != null && exception.getMessage() != null) {
            exceptionMessage = exception.getMessage();
        }

        // Passes -1 in the slot where logAdLoadingTimeout passes the configured timeout.
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exceptionMessage, null, -1, null, null);
        SCSLogOpenMeasurementNode OMNode = new SCSLogOpenMeasurementNode(vendorName, JSLibraryURL, implementationType);

        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);
        logNodes.add(OMNode);

        // create the log
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Open Measurement API Error", SCSRemoteLog.LogLevel.ERROR, "om_api_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    //endregion

    //region Quality logs

    /**
     * Log an AUTOREDIRECT DETECTED
     *
     * @param adPlacement        The ad placement related to the autoredirect event. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the ad element related to autoredirect case
     * @param mediationAdElement if defined, the ad element mediation related to autoredirect case
     */
    public void logAutoredirectDetected(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {
        // The cast fixes which generateLog overload receives the null node list, so the log
        // carries no nodes.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Autoredirect detected", SCSRemoteLog.LogLevel.INFO, "quality_autoredirect_detected", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            // Arguments are passed as given, with no fallback to the stored placement or format.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElement, mediationAdElement, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Log a DEEPLINK DETECTED BUT NOT SUPPORTED
     *
     * @param adPlacement        The ad placement related to the deeplink event. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the ad element related to the deeplink case
     * @param mediationAdElement if defined, the ad element mediation related to the deeplink case
     */
    public void logUnsupportedDeeplinkDetected(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Unsupported deeplink detected", SCSRemoteLog.LogLevel.INFO, "quality_unsupported_deeplink_detected", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            // Unlike the autoredirect log, null arguments fall back to the stored placement and
            // format.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Log an AD SHOW
     *
     * @param adPlacement        The ad placement related to the shown ad. Can be null if no ad placement is available.
     * @param expectedFormatType Format type expected for the ad call response. Can be null if the expected format type is not defined.
     * @param adElement          if defined, the shown ad element
     * @param mediationAdElement if defined, the shown mediation ad element
     */
    public void logAdShow(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElement, @Nullable SASMediationAdElement mediationAdElement) {
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad shown", SCSRemoteLog.LogLevel.INFO, "ad_shown", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            // The channel is derived from the ad element, unlike the other quality logs, which
            // always report UNKNOWN.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement != null ? adPlacement : this.adPlacement, expectedFormatType != null ? expectedFormatType : this.expectedFormatType, adElement, mediationAdElement, defineChannelType(adElement), isInAppBiddingCase);
        }
    }

    //endregion

    //region Remote configurations logs

    /**
     * Log a WRONG SITE ID error.
     */
    public void logWrongSiteIDError() {
        // Both configuration errors share the "remote_configuration_error" type and differ only in
        // the message.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Wrong / Missing SiteID", SCSRemoteLog.LogLevel.ERROR, "remote_configuration_error", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    /**
     * Log a INVALID ADDITIONAL PARAMETERS error with a specific type of parameters.
     *
     * @param invalidParameterType type of the invalid parameters type being log as error
     */
    public void logInvalidAdditionalParameters(@Nullable AdCallAdditionalParametersType invalidParameterType) {
        String logMsg = "Invalid additional parameters";
        if (invalidParameterType != null) {
            // The type's string form is appended after a space; with a null type the message is
            // just "Invalid additional parameters".
            logMsg += " " + invalidParameterType;
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog(logMsg, SCSRemoteLog.LogLevel.ERROR, "remote_configuration_error", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }

    //endregion

    @Override
    public void logError(@NonNull String messageInfoAboutError, @NonNull String errorString, int errorCode, int controlCode, @Nullable String vastContentString, @Nullable Map<String, Object> adExtraParameters) {
        // VAST errors always use the stored placement and format and report the UNKNOWN channel,
        // with no ad element attached.
        SCSLogVastErrorNode errorNode = new SCSLogVastErrorNode(errorString, vastContentString, errorCode, controlCode, adExtraParameters);

        // add the error node in logNodes
        ArrayList<SCSLogNode> logNodes = new ArrayList<>();
        logNodes.add(errorNode);

        // create the log
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog(messageInfoAboutError, SCSRemoteLog.LogLevel.ERROR, "vast_error", SASConfiguration.getSharedInstance().getBaseUrl(), logNodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase);
        }
    }
}
