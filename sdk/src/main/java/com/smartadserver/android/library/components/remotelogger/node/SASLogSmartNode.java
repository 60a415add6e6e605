package com.smartadserver.android.library.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.util.logging.SASLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the Smart information related to an SASAdPlacement (object contains no information by default).
 * If the information are correct then the log node is stored in the {@link #jsonNode} otherwise the log node is discarded
 */
public class SASLogSmartNode extends SCSLogNode {
    @Nullable
    private JSONObject jsonNode;

    /**
     * Constructor
     *
     * @param adPlacement         the ad placement
     * @param configNetworkId     network id from config
     * @param channelType         the channel type
     * @param isInAppBiddingCase  true if the ad request is an in-app bidding request, false otherwise
     * @param expectedFormatType  the expected ad format type for the ad request (ie. the ad format in the SASAdView) : for example in case of an in-app bidding
     *                            ad request without mediation, no matter what the received ad content format is, the expected format type will remain
     *                            {@link SASFormatType#IN_APP_BIDDING}
     * @param actualFormatType    the received ad format type
     * @param extraParameters     a Map containing adElement extra parameters
     * @param insertionIDHeader   insertion ID
     * @param timeoutSettings     the ad call timeout setting
     * @param isRefreshAdCallCase true if the call is made for refreshing the ad
     */
    public SASLogSmartNode(@Nullable SASAdPlacement adPlacement, int configNetworkId, @NonNull SASRemoteLogger.ChannelType channelType, boolean isInAppBiddingCase, @Nullable SASFormatType expectedFormatType, @Nullable SASFormatType actualFormatType, @Nullable HashMap<String, Object> extraParameters, @Nullable Integer insertionIDHeader, int timeoutSettings, boolean isRefreshAdCallCase) {
        // create a Map from parameters => Map will be sorted by keys
        HashMap<String, Object> logObjectJSON = new HashMap<>();
        // The outer try only guards the final JSON conversion. On JSONException jsonNode stays
        // null and the whole smart node carries no data.
        try {
            // network id is mandatory
            logObjectJSON.put("networkId", configNetworkId);

            if (adPlacement != null) {
                logObjectJSON.put("siteId", adPlacement.getSiteId());

                // The format id is written only when positive, so an id of 0 or less leaves
                // formatId out.
                if (adPlacement.getFormatId() > 0) {
                    logObjectJSON.put("formatId", adPlacement.getFormatId());
                }

                // pageName and pageId never appear together. A placement using a page name never
                // logs pageId, and a page id of 0 or less with no page name logs neither.
                if (adPlacement.usesPageName()) {
                    logObjectJSON.put("pageName", adPlacement.getPageName());
                } else if (adPlacement.getPageId() > 0) {
                    logObjectJSON.put("pageId", adPlacement.getPageId());
                }

                if (adPlacement.getKeywordTargeting() != null) {
                    logObjectJSON.put("target", adPlacement.getKeywordTargeting());
                }

                // Both flags are written whenever a placement is given. Each is true only for a
                // non-null, non-empty list.
                logObjectJSON.put("sdaUsed", adPlacement.getSellerDefinedAudiences() != null && !adPlacement.getSellerDefinedAudiences().isEmpty());
                logObjectJSON.put("sdcUsed", adPlacement.getSellerDefinedContents() != null && !adPlacement.getSellerDefinedContents().isEmpty());
            }

            if (expectedFormatType != null) {
                logObjectJSON.put("expectedFormatType", expectedFormatType.getValue());
            }

            // templateFormatType is mandatory
            SASFormatType format = SASFormatType.UNKNOWN;
            if (actualFormatType != null) {
                format = actualFormatType;
            }
            logObjectJSON.put("templateFormatType", format.getValue());

            try {
                if (extraParameters != null) {

                    // insertionId
                    try {
                        // An empty or non-numeric string, such as "12a", is skipped. A value that
                        // is not a String throws ClassCastException, which the enclosing catch
                        // absorbs, so templateId and rtb are then skipped as well.
                        String insertionIdString = (String) extraParameters.get("insertionId");
                        if (insertionIdString != null && !insertionIdString.isEmpty()) {
                            int insertionId = Integer.parseInt(insertionIdString);
                            logObjectJSON.put("insertionId", insertionId);
                        }
                    } catch (NumberFormatException e) {
                        // do nothing here: we don't set the insertionId if we cannot parse it
                    }

                    // templateId
                    try {
                        String templateIdString = (String) extraParameters.get("templateId");
                        if (templateIdString != null && !templateIdString.isEmpty()) {
                            int templateId = Integer.parseInt(templateIdString);
                            logObjectJSON.put("templateId", templateId);
                        }
                    } catch (NumberFormatException e) {
                        // do nothing here: we don't set the templateId if we cannot parse it
                    }

                    JSONObject rtbInfo = (JSONObject) extraParameters.get("rtb");
                    if (rtbInfo != null) {
                        logObjectJSON.put("rtb", rtbInfo);
                    }
                } else if (insertionIDHeader != null) {
                    // the insertion ID may be known even if extraParameters is null
                    logObjectJSON.put("insertionId", insertionIDHeader);
                }
            } catch (Exception e) {
                // do nothing here: we don't set the keys if we have problem with the extraParameters
            }

            // channelType is mandatory
            logObjectJSON.put("channelType", channelType.getValue());

            // isInAppBiddingCase is mandatory
            logObjectJSON.put("inappBidding", isInAppBiddingCase);

            // channelType, inappBidding, timeoutSettings and refreshAdCall are always written.
            // Together with networkId this means the map is never empty before conversion.
            logObjectJSON.put("timeoutSettings", timeoutSettings);
            logObjectJSON.put("refreshAdCall", isRefreshAdCallCase);

            // convert Map to JSON Object
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(logObjectJSON);
            // only store a non empty object
            if (jsonObject.length() > 0) {
                jsonNode = jsonObject;
            }
        } catch (JSONException e) {
            // invalid object => node ignored = declare object to be null
            SASLog.getSharedInstance().logDebug("SASLogSmartNode", "Error while creating the SASLogSmartNode");
        }
    }

    /**
     * Gets the name of this node, i.e. "smart" for {@link SASLogSmartNode}.
     */
    @Override
    @NonNull
    public String getName() {
        return "smart";
    }

    /**
     * Get the json object of this node. Result is null in case of invalid or empty data
     */
    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
