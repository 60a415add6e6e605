/*
 * Wraps a measure map as a log node named "measure", converting the map to a JSONObject once at
 * construction and returning that same object afterwards.
 */
package com.smartadserver.android.coresdk.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSLogMeasureNode extends SCSLogNode {
    @Nullable
    private JSONObject jsonNode;

    /**
     * An empty result or a JSONException leaves jsonNode null, so getJSONObject returns null and
     * equals treats this node like any other "measure" node without JSON.
     */
    public SCSLogMeasureNode(@NonNull Map<String, Object> measureMap) {
        try {
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(measureMap);
            if (jsonObject.length() > 0) {
                jsonNode = jsonObject;
            }
        } catch (JSONException e) {
            SCSLog.getSharedInstance().logDebug("SCSLogMeasureNode", "Error while creating the SCSLogMeasureNode");
        }
    }

    @Override
    @NonNull
    public String getName() {
        return "measure";
    }

    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
