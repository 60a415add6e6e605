/*
 * Builds the JSON body of an error log entry once, in the constructor. The message is always put,
 * each optional detail only when it is not null, and the map is converted by
 * SCSUtil.mapToSortedJSONObject. getName gives the key under which the node is placed, and
 * getJSONObject gives the result, which stays null if the conversion threw.
 */
package com.smartadserver.android.coresdk.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log node describing an error: its message, and when known the ad response, the timeout setting
 * and the ad call.
 */
public class SCSLogErrorNode extends SCSLogNode {

    @Nullable
    private JSONObject jsonNode;

    public SCSLogErrorNode(@NonNull String message, @Nullable String adResponse, @Nullable Integer timeout,
                           @Nullable String adCallUrl, @Nullable String adCallJsonMessage) {
        HashMap<String, Object> nodeMap = new HashMap<>();
        nodeMap.put(SCSConstants.RemoteLogging.JSON_KEY_ERROR_MESSAGE, message);
        // Null details are left out rather than written as JSON null, so an error with only a
        // message yields a one-key object.
        if (adResponse != null) {
            nodeMap.put(SCSConstants.RemoteLogging.JSON_KEY_ERROR_AD_RESPONSE, adResponse);
        }
        if (timeout != null) {
            nodeMap.put(SCSConstants.RemoteLogging.JSON_KEY_ERROR_TIMEOUT_SETTING, timeout);
        }
        if (adCallUrl != null) {
            nodeMap.put(SCSConstants.RemoteLogging.JSON_KEY_ERROR_AD_CALL_URL, adCallUrl);
        }
        if (adCallJsonMessage != null) {
            nodeMap.put(SCSConstants.RemoteLogging.JSON_KEY_ERROR_AD_CALL_JSON_MESSAGE, adCallJsonMessage);
        }
        try {
            jsonNode = SCSUtil.mapToSortedJSONObject(nodeMap);
        } catch (JSONException e) {
            // The failure is only logged at debug level; the node still exists, and getJSONObject
            // then returns null.
            SCSLog.getSharedInstance().logDebug("SCSLogErrorNode", "Error while creating the SCSLogErrorNode");
        }
    }

    @Override
    @NonNull
    public String getName() {
        return SCSConstants.RemoteLogging.KEY_ERROR;
    }

    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
