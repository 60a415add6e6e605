package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.vast.SCSVastConstants;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static logs utilities tool.
 */
public class SCSRemoteLogUtils {

    /* Log Tag. */
    private static final String TAG = SCSRemoteLogUtils.class.getSimpleName();

    /**
     * Generates a request compatible JSONObject.
     * @param log source {@link SCSRemoteLog}.
     * @param logNodes optional additional log nodes.
     * @return the corresponding JSONObject {@link JSONObject} <strong>@Nullable</strong> (i.e <span>{"timestamp":"2022-01-21T12:26:09.103+0000", "message":"Something cool happened", "samplingRate":100, "severity":"debug", ...</span>)
     */
    @Nullable
    public static JSONObject generateJSONObject(@NonNull SCSRemoteLog log, @Nullable List<SCSLogNode> logNodes) {
        // Extra nodes are added after the log's own fields and nodes. A node with the same name as
        // an existing key, even "timestamp" or "severity", replaces it.
        HashMap<String, Object> logReq = hashmapFromLog(log);

        try {

            if (logNodes != null) {
                for (SCSLogNode node : logNodes) {
                    logReq.put(node.getName(), node.getJSONObject());
                }
            }

            // Add the log object to the main JSONObject.
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(logReq);
            return jsonObject.length() > 0 ? jsonObject : null;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Generates a request compatible JSONObject.
     * @param log source {@link SCSRemoteLog}.
     * @param properties optional additional entries.
     * @return the corresponding JSONObject {@link JSONObject} <strong>@Nullable</strong> (i.e <span>{"timestamp":"2022-01-21T12:26:09.103+0000", "message":"Something cool happened", "samplingRate":100, "severity":"debug", ...</span> )
     * @deprecated
     */
    @Deprecated
    @Nullable
    public static JSONObject generateJSONObject(@NonNull SCSRemoteLog log, @Nullable JSONObject properties) {
        // Properties are added after the map is converted. A property with the same name as a log
        // field overwrites it.
        HashMap<String, Object> logReq = hashmapFromLog(log);

        try {

            // Add the log object to the main JSONObject.
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(logReq);

            // Add the properties to the main JSONObject.
            if (properties != null && properties.names() != null) {

                JSONArray names = properties.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String key = names.getString(i);
                        jsonObject.put(key, properties.get(key));
                    }
                }
            }

            return (jsonObject.length() > 0) ? jsonObject : null;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Build the remote log payload from information given by given parameter.
     * @param log Source {@link SCSRemoteLog}
     * @return the resulting Map representation
     */
    @NonNull
    private static HashMap<String, Object> hashmapFromLog(@NonNull SCSRemoteLog log) {

        // The key names built here form the request payload. Renaming one changes what is sent.
        HashMap<String, Object> logMap = new HashMap<>();

        // mandatory timestamp field
        logMap.put("timestamp", log.getTimestamp());

        // optional message field
        if (log.getMessage() != null && !log.getMessage().isEmpty()) {
            logMap.put("message", log.getMessage());
        }

        // optional host field, only if baseUrl have been parsed
        if (log.getHost() != null && !log.getHost().isEmpty()) {
            logMap.put("host", log.getHost());
        }

        // optional secured field, only if baseUrl have been parsed
        if (log.isSecured() != null) {
            logMap.put("secured", log.isSecured());
        }

        // mandatory sampling rate
        logMap.put("samplingRate", log.getSamplingRate());

        // optional type field
        if (log.getType() != null && !log.getType().isEmpty()) {
            logMap.put("type", log.getType());
        }

        // mandatory severity level
        logMap.put("severity", log.getLevelName());

        // add dynamic log nodes.
        if (log.getNodes() != null) {
            for (SCSLogNode node : log.getNodes()) {
                logMap.put(node.getName(), node.getJSONObject());
            }
        }

        return logMap;
    }

    /**
     * Helper method to quickly send VAST errors via Remote logger.
     * @param vastErrorLogger remote VAST error logger {@link SCSVastErrorRemoteLogger}
     * @param eventId VAST error to log
     * @param errorReason optional additional details appended to the error description
     * @param vastXml VAST XML string.
     */
    public static void logVastError(@Nullable SCSVastErrorRemoteLogger vastErrorLogger, @NonNull SCSVastConstants.VastError eventId, @Nullable String errorReason, @Nullable String vastXml) {
        // With a null logger nothing happens, not even the debug log.
        if (vastErrorLogger != null) {
            // prepare error description
            String vastErrorDescription = eventId.getDescription();
            if (errorReason != null && errorReason.length() > 0) {
                // The reason is appended in parentheses. For example, description "X" with reason
                // "timeout" gives "X (timeout )", including the space before ")".
                vastErrorDescription = vastErrorDescription.concat(" (" + errorReason + " )");
            }
            SCSLog.getSharedInstance().logDebug(TAG, vastErrorDescription);

            // log it
            vastErrorLogger.logError(eventId.name(), vastErrorDescription, eventId.getVastErrorCode(), eventId.getTechnicalErrorCode(), vastXml,  null);
        }
    }

}
