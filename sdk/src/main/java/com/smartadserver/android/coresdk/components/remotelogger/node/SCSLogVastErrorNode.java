/*
 * Builds an "error" log node for a VAST failure, merging a message, the optional VAST response,
 * two integer codes and caller-supplied extra entries into one map, then converting it to a
 * JSONObject at construction.
 */
package com.smartadserver.android.coresdk.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSLogVastErrorNode extends SCSLogNode {
    @Nullable
    private JSONObject jsonNode;

    public SCSLogVastErrorNode(@NonNull String description, @Nullable String VASTResponse, int VASTCode, int smartCode, @Nullable Map<String, Object> optionalInfo) {

        HashMap<String, Object> nodeMap = new HashMap<>();
        nodeMap.put("message", description);

        if (VASTResponse != null) {
            nodeMap.put("VASTResponse", VASTResponse);
        }
        nodeMap.put("VASTCode", VASTCode);

        nodeMap.put("smartCode", smartCode);

        // Extra entries are copied after the fixed keys, so an optionalInfo key such as "message"
        // or "VASTCode" replaces the value set above.
        if (optionalInfo != null) {
            for (String key : optionalInfo.keySet()) {
                nodeMap.put(key, optionalInfo.get(key));
            }
        }

        // If conversion throws a JSONException, jsonNode stays null, getJSONObject returns null
        // and a debug line is logged.
        try {
            JSONObject jsonNode = SCSUtil.mapToSortedJSONObject(nodeMap);
            if (jsonNode.length() > 0) {
                this.jsonNode = jsonNode;
            }
        } catch (JSONException ignored) {

            SCSLog.getSharedInstance().logDebug("SCSLogVastErrorNode", "Error while creating the SCSLogVastErrorNode");
        }
    }

    @Override
    @NonNull
    public String getName() {
        return "error";
    }

    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
