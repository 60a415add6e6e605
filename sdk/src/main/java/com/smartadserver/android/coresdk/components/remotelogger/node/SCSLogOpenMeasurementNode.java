/*
 * Builds an "openMeasurement" log node from a vendor name, a script library URL and an
 * implementation type, gathering them into a map that is turned into a JSONObject at construction.
 * Null strings are left out of the map, while the implementation type is always stored as its
 * integer code.
 */
package com.smartadserver.android.coresdk.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSLogOpenMeasurementNode extends SCSLogNode {
    /**
     * Each constant carries the integer written to the log: NATIVE is 0 and WEBVIEW is 1.
     */
    public enum ImplementationType {
        NATIVE(0),
        WEBVIEW(1);

        private int value;
        ImplementationType(int intValue) {
            value = intValue;
        }

        public int getValue() {
            return value;
        }
    }

    @Nullable
    private JSONObject jsonNode;

    /**
     * For example, a null vendor, URL "x" and WEBVIEW give the map {JSLibraryURL: "x",
     * implementationType: 1}.
     */
    public SCSLogOpenMeasurementNode(@Nullable String vendorName, @Nullable String JSLibraryURLString, @NonNull ImplementationType implementationType) {
        HashMap<String, Object> nodeMap = new HashMap<>();
        if (vendorName != null) {
            nodeMap.put("vendorName", vendorName);
        }

        if (JSLibraryURLString != null) {
            nodeMap.put("JSLibraryURL", JSLibraryURLString);
        }

        nodeMap.put("implementationType", implementationType.getValue());

        try {
            JSONObject jsonNode = SCSUtil.mapToSortedJSONObject(nodeMap);
            if (jsonNode.length() > 0) {
                this.jsonNode = jsonNode;
            }
        } catch (JSONException ignored) {

            // On a JSONException, jsonNode stays null and a debug message is logged.
            SCSLog.getSharedInstance().logDebug("SCSLogOpenMeasurementNode", "Error while creating the SCSLogOpenMeasurementNode");
        }
    }

    @Override
    @NonNull
    public String getName() {
        return "openMeasurement";
    }

    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
