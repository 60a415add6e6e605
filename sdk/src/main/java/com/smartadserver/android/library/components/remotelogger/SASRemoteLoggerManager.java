package com.smartadserver.android.library.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.node.SASLogBiddingNode;
import com.smartadserver.android.library.components.remotelogger.node.SASLogMediaNode;
import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteConfigurationErrorRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.components.remotelogger.SCSVastErrorRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogErrorNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogMeasureNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogOpenMeasurementNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogVastErrorNode;
import com.smartadserver.android.library.headerbidding.SASBiddingAdPrice;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdElementInfo;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.util.SASConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class acting as central manager for remote logging and error tracking.
 */
public class SASRemoteLoggerManager implements SCSRemoteConfigurationErrorRemoteLogger, SCSOpenMeasurementRemoteLogger, SCSVastErrorRemoteLogger {

    /**
     * Date indicating the start of an ad call
     */
    @Nullable
    private Date adCallStartDate;

    /**
     * ad call url to include in the log
     */
    @NonNull
    private String adCallUrl = "";

    /**
     * ad call json to include in the log
     */
    @NonNull
    private String adCallJsonMessage = "";

    /**
     * Date indicating the start of an media loading
     */
    @Nullable
    private Date mediaLoadingStartDate;

    /**
     * The current ad placement associated with the current ad loading process if any
     */
    @Nullable
    private SASAdPlacement adPlacement;


    /**
     * The current expected format type associated with the current ad loading process if any
     */
    @Nullable
    private SASFormatType expectedFormatType;

    /**
     * Flag indicating if current call is in App Bidding case
     */
    private boolean isInAppBiddingCase = false;

    /**
     * Flag indicating if current call is a autoRefresh call
     */
    private boolean isRefreshCase = false;

    /**
     * Constructor of remote logger manager, bidding case false
     */
    public SASRemoteLoggerManager() {
        // Delegates with app bidding off and no placement until adCallDidStart provides one.
        this(false, null);
    }

    /**
     * Constructor of remote logger manager
     *
     * @param isInAppBiddingCase true if current ad call is in App Bidding case
     */
    public SASRemoteLoggerManager(boolean isInAppBiddingCase) {
        // Delegates with no placement. It is set later by adCallDidStart.
        this(isInAppBiddingCase, null);
    }

    /**
     * Constructor of remote logger manager
     *
     * @param isInAppBiddingCase true if current ad call is in App Bidding case
     */
    public SASRemoteLoggerManager(boolean isInAppBiddingCase, @Nullable SASAdPlacement adPlacement) {
        // This placement is used until adCallDidStart overwrites it, and adCallDidFinish clears
        // it.
        this.isInAppBiddingCase = isInAppBiddingCase;
        this.adPlacement = adPlacement;
    }

    /**
     * Call this method during ad loading when the ad call starts
     *
     * @param adPlacement      ad placement associated with the current ad loading process
     */
    public void adCallDidStart(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @NonNull String adCallUrl, @NonNull String adCallJsonMessage, boolean isRefreshCase) {
        // Records the start time. adCallDidFinish measures response_time from this moment and does
        // nothing without it.
        adCallStartDate = new Date();
        this.adPlacement = adPlacement;
        this.expectedFormatType = expectedFormatType;
        this.adCallUrl = adCallUrl;
        this.adCallJsonMessage = adCallJsonMessage;
        // Unlike the placement and format, this flag survives adCallDidFinish and applies to every
        // later log until the next start.
        this.isRefreshCase = isRefreshCase;
    }

    /**
     * Call this method during ad loading when the ad call terminates.
     * This method should also be called even if the ad call has failed or if the loaded creative format is not as expected.
     *
     * @param adElementInfo decoded ad information (null if ad call failed, or if the format is not as expected)
     * @param responseSize  size of response
     * @param channelType   channel through which the current ad response has been received
     */
    public void adCallDidFinish(@Nullable SASAdElementInfo adElementInfo, long responseSize, @NonNull SASRemoteLogger.ChannelType channelType) {

        // Without a start date recorded by adCallDidStart, nothing is logged and no state is
        // reset. A second call to this method after one finish is therefore silently ignored,
        // because the first call cleared adCallStartDate.
        if (adCallStartDate == null) {
            return;
        }

        // generate and send ad_call_response log entry
        Date currentDate = new Date();
        // Milliseconds between adCallDidStart and now. For example, a start at 1000 and a finish
        // at 1350 give response_time 350.
        long timeInterval = currentDate.getTime() - adCallStartDate.getTime();

        HashMap<String, Object> measureMap = new HashMap<>();
        measureMap.put("response_time", timeInterval);

        // -1 means the size is unknown and the key is omitted. A size of 0 is still logged.
        if (responseSize != -1) {
            measureMap.put("response_size", responseSize);
        }

        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureMap);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(measureNode);
        // A bidding node needs the app bidding case, decoded ad info and a price. Any one of them
        // missing sends the measure node alone.
        if (isInAppBiddingCase && adElementInfo != null) {
            SASBiddingAdPrice biddingAdPrice = adElementInfo.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        // If generateLog returns null, nothing is sent, but the cleanup below still runs. A
        // skipped log still ends the ad call cycle.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call response", SCSRemoteLog.LogLevel.INFO, "ad_call_response", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, adElementInfo, channelType, isInAppBiddingCase, isRefreshCase);
        }

        // clean data for next calls
        adCallStartDate = null;
        // Only the start date, placement and format type are cleared here. adCallUrl,
        // adCallJsonMessage and isRefreshCase keep their last values until the next
        // adCallDidStart. Later logs whose placement or format argument is null fall back to null
        // rather than to the finished call's values. This also clears a placement given to the
        // constructor.
        adPlacement = null;
        expectedFormatType = null;
    }

    /**
     * Call this method when an ad call failed due to a technical reason
     *
     * @param exception error raised to logError
     */
    public void logAdCallFailure(@NonNull Exception exception, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {
        // toString includes the exception class name as well as its message.
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception.toString(), null, null, null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call error", SCSRemoteLog.LogLevel.ERROR, "ad_call_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // Non-null arguments take precedence. Otherwise the values stored by adCallDidStart
            // are used, and those are null after adCallDidFinish.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when a timeout occurs during an ad call
     *
     * @param exception error raised to logError
     */
    public void logAdCallTimeout(@NonNull Exception exception, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception.toString(), null, SASConfiguration.getSharedInstance().getAdCallTimeout(), null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // Timeouts are logged at WARNING, while other ad call failures are logged at ERROR.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad call timeout", SCSRemoteLog.LogLevel.WARNING, "ad_call_timeout", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an JSON parsing error occurs when processing an ad response
     *
     * @param exception   error raised to logError
     * @param adElement   downloaded & parsed ad response. Can be non-null if error is related to a mediation JSON.
     * @param jsonMessage JSON message received in ad response and responsible for error.
     */
    public void logJsonParsingFailure(@NonNull Exception exception,
                                      @Nullable SASAdPlacement adPlacement,
                                      @Nullable SASFormatType expectedFormatType,
                                      @Nullable SASAdElementInfo adElement,
                                      @Nullable String jsonMessage) {

        // Build remote log to send
        String message = adElement != null ? adElement.getAdResponseString() : jsonMessage;
        // The ad element's response string takes precedence over jsonMessage, even when both are
        // given. The URL and JSON come from the last adCallDidStart and are empty strings if it
        // was never called.
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception.toString(), message, null, adCallUrl, adCallJsonMessage);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        if (isInAppBiddingCase && adElement != null) {
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response JSON parsing error", SCSRemoteLog.LogLevel.ERROR, "ad_response_json_parsing_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, adElement, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an invalid format error occurs (ad creative not matching the expected format)
     *
     * @param exception error raised to logError
     * @param adElement downloaded & parsed ad response.
     * @param response  response if adElement can't be constructed
     */
    public void logInvalidFormatError(@NonNull Exception exception,
                                      @Nullable SASFormatType expectedFormatType,
                                      @Nullable SASAdElementInfo adElement,
                                      @NonNull SASRemoteLogger.ChannelType channelType,
                                      @Nullable String response) {

        // Build remote log to send
        String adResponseString = adElement != null ? adElement.getAdResponseString() : response;
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception.toString(), adResponseString, null, null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        if (isInAppBiddingCase && adElement != null) {
            // In the app bidding case with an ad element, the caller's channelType is replaced by
            // RTB. This matches what defineChannelType would return.
            channelType = SASRemoteLogger.ChannelType.RTB;
            SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad response invalid format error", SCSRemoteLog.LogLevel.ERROR, "ad_response_invalid_format_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // Unlike most methods here, this one takes no placement argument, so only the stored
            // placement is logged.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, adElement, channelType, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method whenever an ad has been successfully rendered.
     * This method also exists for native ads (i.e. {@link #logNativeAdLoadingSuccess} method).
     *
     * @param expectedFormatType expected format type when performing this ad call (can be null)
     * @param rootAdElement      root ad info, from the ad response
     */
    public void logAdLoadingSuccess(@NonNull SASFormatType expectedFormatType, @Nullable SASAdElement rootAdElement) {
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        SASMediationAdElement selectedMediationNode = null;

        // Derived from the root element even when null, in which case it stays UNKNOWN and no
        // nodes are added.
        SASRemoteLogger.ChannelType channelType = defineChannelType(rootAdElement);

        if (rootAdElement != null) {
            switch (channelType) {
                case RTB:
                    // An RTB channel coming only from the "rtb" extra parameter adds no bidding
                    // node. The price is attached only in the app bidding case, and only when a
                    // price exists.
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = rootAdElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            nodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    selectedMediationNode = rootAdElement.getSelectedMediationAd();
                    break;
                case DIRECT:
                default:
                    // nothing to do
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading success", SCSRemoteLog.LogLevel.INFO, "ad_loading_success", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // When a mediation ad was selected, it is logged in place of the root element.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, selectedMediationNode == null ? rootAdElement : selectedMediationNode, channelType, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method whenever native ads have been successfully downloaded.
     *
     * @param expectedFormatType expected format type when performing this ad call (can be null)
     * @param nativeAdElement    root native ad info, from the ad response
     */
    public void logNativeAdLoadingSuccess(@NonNull SASFormatType expectedFormatType, @Nullable SASNativeAdElement nativeAdElement) {

        // No nodes are added for native ads, so no bidding price is logged even in the app bidding
        // case.
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        SASMediationAdElement selectedMediationNode = null;

        SASRemoteLogger.ChannelType channelType = defineChannelType(nativeAdElement);

        // A mediation ad is taken only when the channel is MEDIATION. In the app bidding case the
        // channel is RTB, so the native element itself is logged.
        if (nativeAdElement != null) {
            if (channelType == SASRemoteLogger.ChannelType.MEDIATION) {
                selectedMediationNode = nativeAdElement.getSelectedMediationAd();
            }
        }

        // Uses the same log type as logAdLoadingSuccess, so native and non-native successes share
        // one type.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading success", SCSRemoteLog.LogLevel.INFO, "ad_loading_success", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);

        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, selectedMediationNode == null ? nativeAdElement : selectedMediationNode, channelType, isInAppBiddingCase, isRefreshCase);
        }

    }

    /**
     * Call this method when an ad loading error occurs
     *
     * @param exception             error raised to logError
     * @param rootAdElement         corresponding ad info
     * @param selectedMediationNode media node to include in the log (if any)
     */
    public void logAdLoadingError(@NonNull Exception exception, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement rootAdElement, @Nullable SASLogMediaNode selectedMediationNode) {

        // Build remote log to send
        String adResponseString = rootAdElement != null ? rootAdElement.getAdResponseString() : null;
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception.toString(), adResponseString, null, null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);
        // The caller's media node is placed before any bidding node added below.
        if (selectedMediationNode != null) {
            nodes.add(selectedMediationNode);
        }

        // Kept separate from the selectedMediationNode argument. This one only replaces the root
        // element in the final log call.
        SASMediationAdElement mediationNode = null;
        SASRemoteLogger.ChannelType channelType = defineChannelType(rootAdElement);

        if (rootAdElement != null) {
            switch (channelType) {
                case RTB:
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = rootAdElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            nodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    mediationNode = rootAdElement.getSelectedMediationAd();
                    break;
                case DIRECT:
                default:
                    // nothing to do
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading error", SCSRemoteLog.LogLevel.ERROR, "ad_loading_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // Only the stored placement is used. This method takes no placement argument.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, mediationNode == null ? rootAdElement : mediationNode, channelType, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an ad loading timer expired
     *
     * @param exception     error raised to logError
     * @param adPlacement   ad placement associated with the ad loading process if any (can be null)
     * @param adElementInfo corresponding ad info
     * @param channelType   channel through which the current ad response has been received
     */
    public void logAdLoadingTimeout(@NonNull Exception exception,
                                    @Nullable SASAdPlacement adPlacement,
                                    @Nullable SASFormatType expectedFormatType,
                                    @Nullable SASAdElementInfo adElementInfo,
                                    @Nullable SASLogMediaNode mediaNode,
                                    @Nullable SASRemoteLogger.ChannelType channelType) {

        // Build remote log to send
        String adResponseString = adElementInfo != null ? adElementInfo.getAdResponseString() : null;
        // Like the ad call timeout node, this one carries the configured ad call timeout.
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception.toString(), adResponseString, SASConfiguration.getSharedInstance().getAdCallTimeout(), null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        if (mediaNode != null) {
            nodes.add(mediaNode);
        }

        if (isInAppBiddingCase && adElementInfo != null) {
            // The caller's channelType, which may be null, is replaced by RTB in the app bidding
            // case when ad info is present. Otherwise it is passed through unchanged.
            channelType = SASRemoteLogger.ChannelType.RTB;
            SASBiddingAdPrice biddingAdPrice = adElementInfo.getBiddingAdPrice();
            if (biddingAdPrice != null) {
                SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                nodes.add(biddingNode);
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad loading timeout", SCSRemoteLog.LogLevel.WARNING, "ad_loading_timeout", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);

        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, adElementInfo, channelType, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an error related to the mediation feature occurs
     *
     * @param exception     error raised to logError
     * @param adPlacement   ad placement associated with the current ad loading process if any (can be null)
     * @param adElementInfo corresponding ad info
     */
    public void logMediationError(@NonNull Exception exception, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElementInfo adElementInfo) {
        // Build remote log to send
        String adResponseString = adElementInfo != null ? adElementInfo.getAdResponseString() : null;
        // getMessage is used here instead of toString, so the exception class name is not
        // included. A null message becomes an empty string.
        String exceptionMessage = exception.getMessage() != null ? exception.getMessage() : "";
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exceptionMessage, adResponseString, null, null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad mediation error", SCSRemoteLog.LogLevel.ERROR, "ad_mediation_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, adElementInfo, SASRemoteLogger.ChannelType.MEDIATION, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when the download of a media associated with a displayed ad has started
     */
    public void mediaStartLoading() {
        // Calling this again before mediaDidLoad restarts the measurement from the new time.
        mediaLoadingStartDate = new Date();
    }

    /**
     * Call this method when the download of a media associated with a displayed ad has been finished
     *
     * @param adElement             shown ad info
     * @param mediaType             type of media
     * @param containerType         type of media container
     * @param mediaUrl              media URL
     * @param bitrate               bitrate (in case of video)
     * @param width                 width (in pixels)
     * @param height                height (in pixels)
     * @param duration              duration
     * @param VASTDownloadingTime   VAST download time (only logged if positive)
     * @param failoverWrapperURLs   list of failing medias
     * @param passbackWrapperFormat list of passbacks
     */
    public void mediaDidLoad(@Nullable SASAdElement adElement,
                             @NonNull SASLogMediaNode.MediaType mediaType,
                             @NonNull SASLogMediaNode.ContainerType containerType,
                             @NonNull String mediaUrl,
                             long bitrate,
                             long width,
                             long height,
                             long duration,
                             long VASTDownloadingTime,
                             @Nullable List<String> failoverWrapperURLs,
                             @Nullable List<String> passbackWrapperFormat) {

        // The media duration is measured only after mediaStartLoading. Without it, or after
        // mediaFailedToLoad, nothing is logged.
        if (mediaLoadingStartDate == null) {
            return;
        }

        // compute loading time
        Date currentDate = new Date();
        // Wall-clock milliseconds. For example, a start at 5000 and a finish at 5800 give
        // media_loading_time 800.
        long timeInterval = currentDate.getTime() - mediaLoadingStartDate.getTime();
        // Reset before logging, so a repeated call for the same load returns early instead of
        // logging twice.
        mediaLoadingStartDate = null;

        SASMediationAdElement selectedMediationNode = null;

        HashMap<String, Object> measureMap = new HashMap<>();
        measureMap.put("media_loading_time", timeInterval);
        // A zero or negative VAST time is left out of the measure map entirely.
        if (VASTDownloadingTime > 0) {
            measureMap.put("vast_loading_time", VASTDownloadingTime);
        }

        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureMap);

        SASLogMediaNode mediaNode = new SASLogMediaNode(mediaType, containerType, mediaUrl, bitrate, width, height, duration, failoverWrapperURLs, passbackWrapperFormat);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(measureNode);
        nodes.add(mediaNode);

        SASRemoteLogger.ChannelType channelType = defineChannelType(adElement);

        if (adElement != null) {
            switch (channelType) {
                case RTB:
                    if (isInAppBiddingCase) {
                        SASBiddingAdPrice biddingAdPrice = adElement.getBiddingAdPrice();
                        if (biddingAdPrice != null) {
                            SASLogBiddingNode biddingNode = new SASLogBiddingNode(biddingAdPrice.getCpm(), biddingAdPrice.getCurrency());
                            nodes.add(biddingNode);
                        }
                    }
                    break;
                case MEDIATION:
                    selectedMediationNode = adElement.getSelectedMediationAd();
                    break;
                case DIRECT:
                default:
                    // nothing to do
                    break;
            }
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Media info", SCSRemoteLog.LogLevel.INFO, "media_info", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // Placement and format type are only the stored values, which are null once
            // adCallDidFinish has run.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, selectedMediationNode == null ? adElement : selectedMediationNode, channelType, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when the download of a media associated with a displayed ad has failed
     */
    public void mediaFailedToLoad() {
        // Drops the start time so that a later mediaDidLoad logs nothing for this media.
        mediaLoadingStartDate = null;
    }

    /**
     * Call this method when the OM script is successfully downloaded
     *
     * @param vendorKey          Open Measurement SDK vendor key
     * @param jsSDKURL           URl of downloaded Open Measurement JS SDK
     * @param implementationType type of Open Measurement implementation
     */
    @Override
    public void logOMInfo(@Nullable String vendorKey, @Nullable String jsSDKURL, @NonNull SCSLogOpenMeasurementNode.ImplementationType implementationType) {

        SCSLogOpenMeasurementNode omNode = new SCSLogOpenMeasurementNode(vendorKey, jsSDKURL, implementationType);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(omNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Open Measurement ID info", SCSRemoteLog.LogLevel.DEBUG, "omid_info", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // Open Measurement logs carry no ad element and always report an UNKNOWN channel.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an error occurs with Open Measurement API integration
     *
     * @param exception          error raised to logError
     * @param vendorKey          Open Measurement SDK vendor key
     * @param jsSDKURL           URl of downloaded Open Measurement JS SDK
     * @param implementationType type of Open Measurement implementation
     */
    @Override
    public void logOMAPIError(@Nullable Exception exception, @Nullable String vendorKey, @Nullable String jsSDKURL, @NonNull SCSLogOpenMeasurementNode.ImplementationType implementationType) {

        // A null exception or a null message is replaced by a fixed text, so the node always has a
        // message.
        SCSLogErrorNode errorNode = new SCSLogErrorNode(exception != null && exception.getMessage() != null ? exception.getMessage() : "Error not defined.", null, -1, null, null);

        SCSLogOpenMeasurementNode omNode = new SCSLogOpenMeasurementNode(vendorKey, jsSDKURL, implementationType);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);
        nodes.add(omNode);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Open Measurement API Error", SCSRemoteLog.LogLevel.ERROR, "om_api_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // The OM node is added after the error node, so both describe the same failure.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when a MRAID feature is detected on ad creative
     *
     * @param featureName   feature name
     * @param adPlacement   ad placement associated with the current ad loading process if any (can be null)
     * @param adElementInfo corresponding ad info
     */
    public void logMRAIDFeatureUsed(@Nullable String featureName, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElementInfo) {
        // The placeholder is used only when there is no ad element. An element without HTML
        // contents puts null into the map.
        String adMarkup = adElementInfo != null ? adElementInfo.getHtmlContents() : "no data";

        HashMap<String, Object> measureMap = new HashMap<>();
        measureMap.put("ad_markup", adMarkup);
        SCSLogMeasureNode measureNode = new SCSLogMeasureNode(measureMap);

        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(measureNode);

        // String concatenation turns a null featureName into the text "null".
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("MRAID feature used : " + featureName, SCSRemoteLog.LogLevel.DEBUG, "mraid_feature_used", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, adElementInfo, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an auto redirect is detected
     *
     * @param adPlacement   ad placement associated with the current ad loading process if any (can be null)
     * @param adElementInfo corresponding ad info
     */
    public void logAutoredirectDetected(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElement adElementInfo) {

        // Build remote log to send
        String adResponseString = null;

        // HTML contents take precedence. The script URL is used only when there is no HTML.
        if (adElementInfo != null) {
            if (adElementInfo.getHtmlContents() != null) {
                adResponseString = adElementInfo.getHtmlContents();
            } else {
                adResponseString = adElementInfo.getScriptUrl();
            }
        }

        SCSLogErrorNode errorNode = new SCSLogErrorNode("Autoredirect detected.", adResponseString, null, null, null);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        SASMediationAdElement mediationNode = adElementInfo != null ? adElementInfo.getSelectedMediationAd() : null;

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Autoredirect detected", SCSRemoteLog.LogLevel.WARNING, "quality_autoredirect_detected", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            // The placement argument is used as is, with no fallback to the stored placement. The
            // channel is always UNKNOWN here.
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, mediationNode == null ? adElementInfo : mediationNode, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an unsupported deeplink is detected
     *
     * @param adPlacement      ad placement associated with the current ad loading process if any (can be null)
     * @param adElementInfo    corresponding ad info
     */
    public void logUnsupportedDeeplinkDetected(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElementInfo adElementInfo) {

        SASMediationAdElement mediationNode = adElementInfo != null ? adElementInfo.getSelectedMediationAd() : null;

        // This log carries no nodes. Only the context passed below identifies the ad.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Unsupported deeplink detected", SCSRemoteLog.LogLevel.INFO, "quality_unsupported_deeplink_detected", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, mediationNode == null ? adElementInfo : mediationNode, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Call this method when an ad is displayed to the user
     *
     * @param adPlacement   ad placement associated with the ad loading process if any (can be null)
     * @param adElementInfo the shown ad info
     */
    public void logAdShow(@Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType, @Nullable SASAdElementInfo adElementInfo) {

        // When a mediation ad is selected, it is logged instead of the ad info. The channel is
        // still derived from the ad info itself.
        SASMediationAdElement selectedMediationNode = adElementInfo != null ? adElementInfo.getSelectedMediationAd() : null;

        SASRemoteLogger.ChannelType channelType = defineChannelType(adElementInfo);

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Ad shown", SCSRemoteLog.LogLevel.INFO, "ad_shown", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement == null ? this.adPlacement : adPlacement, expectedFormatType == null ? this.expectedFormatType : expectedFormatType, selectedMediationNode == null ? adElementInfo : selectedMediationNode, channelType, isInAppBiddingCase, isRefreshCase);

        }
    }

    @Override
    public void logWrongSiteIDError() {
        // Uses the stored placement and format at the time of the call, which may be null.
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog("Wrong / Missing SiteID", SCSRemoteLog.LogLevel.ERROR, "remote_configuration_error", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    @Override
    public void logInvalidAdditionalParameters(@Nullable AdCallAdditionalParametersType invalidParameterType) {
        String message = "Invalid additional parameters";
        if (invalidParameterType != null) {
            // Appends the type's string form only when one is given. Otherwise the message stays
            // generic.
            message += " "+invalidParameterType;
        }

        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog(message, SCSRemoteLog.LogLevel.ERROR, "remote_configuration_error", SASConfiguration.getSharedInstance().getBaseUrl(), (ArrayList<SCSLogNode>) null);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

    /**
     * Find current channel in which ad was received and return it.
     *
     * @param sasAdElementInfo The current ad info
     * @return the channel type for this ad
     */
    private SASRemoteLogger.ChannelType defineChannelType(@Nullable SASAdElementInfo sasAdElementInfo) {
        // Precedence is app bidding, then mediation, then direct. With app bidding set and any ad
        // info, the result is RTB even when a mediation ad is selected. With no ad info, the
        // result is UNKNOWN whatever the flags are.
        SASRemoteLogger.ChannelType channelType = SASRemoteLogger.ChannelType.UNKNOWN;

        if (isInAppBiddingCase && sasAdElementInfo != null) {
            channelType = SASRemoteLogger.ChannelType.RTB;
        } else if (sasAdElementInfo != null && sasAdElementInfo.getSelectedMediationAd() != null) {
            channelType = SASRemoteLogger.ChannelType.MEDIATION;
        } else if (sasAdElementInfo != null) {
            channelType = SASRemoteLogger.ChannelType.DIRECT;
            // A direct ad is reported as RTB when its extra parameters hold a non-null "rtb"
            // entry. The entry's value is not inspected.
            if (sasAdElementInfo.getExtraParameters() != null && sasAdElementInfo.getExtraParameters().get("rtb") != null) {
                channelType = SASRemoteLogger.ChannelType.RTB;
            }
        }
        return channelType;
    }

    /**
     * Call this method when a VAST error occurs.
     *
     * @param name         The  name of the log, reserved for the log center.
     * @param description  The description describing the log, reserved for the log center.
     * @param vastCode     The VAST error code.
     * @param smartCode    The Smart error code.
     * @param vastResponse The VAST Response received from ad server.
     * @param optionalInfo An optional dictionary of information related to the VAST error.
     */
    @Override
    public void logError(@NonNull String name, @NonNull String description, int vastCode, int smartCode, @Nullable String vastResponse, @Nullable Map<String, Object> optionalInfo) {
        // The name becomes the log message. The description, codes, response and optional info go
        // into the VAST error node.
        SCSLogVastErrorNode errorNode = new SCSLogVastErrorNode(description, vastResponse, vastCode, smartCode, optionalInfo);
        ArrayList<SCSLogNode> nodes = new ArrayList<>();
        nodes.add(errorNode);

        // Every VAST error is logged at ERROR level under the single type "vast_error".
        SCSRemoteLog log = SASRemoteLogger.getSharedInstance().generateLog(name, SCSRemoteLog.LogLevel.ERROR, "vast_error", SASConfiguration.getSharedInstance().getBaseUrl(), nodes);
        if (log != null) {
            SASRemoteLogger.getSharedInstance().log(log, adPlacement, expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, isInAppBiddingCase, isRefreshCase);
        }
    }

}
