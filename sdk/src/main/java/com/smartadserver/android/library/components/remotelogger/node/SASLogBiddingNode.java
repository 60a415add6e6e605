package com.smartadserver.android.library.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.util.logging.SASLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the bidding information of an ad (object contains no information by default).
 * If the information are correct then the log node is stored in the {@link #jsonNode} otherwise the log node is discarded
 */
public class SASLogBiddingNode extends SCSLogNode {
    /**
     * This stays null until the constructor stores a non-empty object. It also stays null when the
     * conversion throws, and getJSONObject then returns null.
     */
    @Nullable
    private JSONObject jsonNode;

    /**
     * Constructor
     *
     * @param amount   the bid amount
     * @param currency the currency code
     */
    public SASLogBiddingNode(double amount, @NonNull String currency) {
        // create a Map from parameters => Map will be sorted by keys
        HashMap<String, Object> logObjectJSON = new HashMap<>();
        // Both keys are always put, so the length check below can only reject an object if the
        // conversion drops entries. A JSONException leaves the node without data.
        logObjectJSON.put("amount", amount);
        logObjectJSON.put("currency", currency);
        try {
            // convert Map to JSON Object
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(logObjectJSON);
            // only store a non empty object
            if (jsonObject.length() > 0) {
                jsonNode = jsonObject;
            }
        } catch (JSONException e) {
            // invalid object => node ignored = declare object to be null
            SASLog.getSharedInstance().logDebug("SASLogBiddingNode", "Error while creating the SASLogBiddingNode");
        }
    }

    /**
     * Gets the name of this node, i.e. "bidding" for {@link SASLogBiddingNode}.
     */
    @Override
    @NonNull
    public String getName() {
        return "bidding";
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
