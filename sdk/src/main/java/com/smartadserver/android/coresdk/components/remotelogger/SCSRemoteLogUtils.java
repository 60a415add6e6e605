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
 * Static helpers that flatten an SCSRemoteLog, plus optional extra data, into the JSON payload
 * sent to the remote logger.
 */
public class SCSRemoteLogUtils {

    private static final String TAG  = SCSRemoteLogUtils.class.getSimpleName();

    /**
     * Generates a JSON from a list of {@link SCSLogNode} items
     *
     * @param log       base log to convert to JSON
     * @param nodes     list of nodes to use in JSON, can be null
     * @return The JSONObject, as specified by the ping reference.
     * The function returns null if an error occurred while generating the JSON (malformed JSON).
     */
    @Nullable
    public static JSONObject generateJSONObject(@NonNull SCSRemoteLog log, @Nullable List<SCSLogNode> nodes) {
        JSONObject jsonObject = null;
        // The log's own nodes are already in the map at this point. A passed node with the same
        // name replaces the log's node, because a later put on the same key wins.
        HashMap<String, Object> logMap = hashmapFromLog(log);
        try {
            if (nodes != null) {
                for (SCSLogNode node : nodes) {
                    // Node names share one key space with the base fields. A node named
                    // "timestamp" or "severity" would replace that field.
                    logMap.put(node.getName(), node.getJSONObject());
                }
            }
            jsonObject = SCSUtil.mapToSortedJSONObject(logMap);
        } catch (JSONException e) {
            return null;
        }

        if (jsonObject != null && jsonObject.length() > 0) {
            return jsonObject;
        }
        return null;
    }

    /**
     * Generates the JSONObject from the provided {@link SCSRemoteLog}
     *
     * @param log                base log to convert to JSON
     * @param additionalEntries  additional entries appended to the JSONObject
     * @return The JSONObject, as specified by the ping reference.
     * The function returns null if an error occurred while generating the JSON (malformed JSON).
     * @deprecated see {@link #generateJSONObject(SCSRemoteLog, List)}
     */
    @Deprecated
    @Nullable
    public static JSONObject generateJSONObject(@NonNull SCSRemoteLog log, @Nullable JSONObject additionalEntries) {
        JSONObject jsonObject = null;
        HashMap<String, Object> logMap = hashmapFromLog(log);
        try {
            jsonObject = SCSUtil.mapToSortedJSONObject(logMap);
            if (additionalEntries != null && additionalEntries.names() != null) {
                JSONArray names = additionalEntries.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); ++i) {
                        String name = names.getString(i);
                        // Additional entries are written after the base fields, so an entry with
                        // an existing key such as "timestamp" replaces it.
                        jsonObject.put(name, additionalEntries.get(name));
                    }
                }

            }
        } catch (JSONException e) {
            return null;
        }

        if (jsonObject != null && jsonObject.length() > 0) {
            return jsonObject;
        }

        return null;
    }

    @NonNull
    private static HashMap<String, Object> hashmapFromLog(@NonNull SCSRemoteLog log) {
        // "timestamp", "samplingRate" and "severity" are always present. Message, host, secured
        // and type are added only when they have a value.
        HashMap<String, Object> logMap = new HashMap<>();
        logMap.put("timestamp", log.getTimestamp());
        if (log.getMessage() != null && !log.getMessage().isEmpty()) {
            logMap.put("message", log.getMessage());
        }

        if (log.getHost() != null && !log.getHost().isEmpty()) {
            logMap.put("host", log.getHost());
        }

        if (log.isSecured() != null) {
            logMap.put("secured", log.isSecured());
        }

        logMap.put("samplingRate", log.getSamplingRate());

        if (log.getType() != null && !log.getType().isEmpty()) {
            logMap.put("type", log.getType());
        }

        // severity
        logMap.put("severity", log.getLevelName());

        if (log.getNodes() != null) {
            for (SCSLogNode node : log.getNodes()) {
                logMap.put(node.getName(), node.getJSONObject());
            }
        }

        return logMap;
    }

    /**
     * Logs a VAST Error to a {@link SCSVastErrorRemoteLogger} instance if it's not null.
     *
     * @param vastErrorRemoteLogger {@link SCSVastErrorRemoteLogger} instance to use to log the error. Can be null.
     * @param vastError             {@link com.smartadserver.android.coresdk.vast.SCSVastConstants.VastError} instance of the error to log.
     * @param additionalInfo        Additional info associated to this error, if any. Can be null.
     * @param vastDocument           VAST document associated to the error, if successfully downloaded. Can be null.
     */
    public static void logVastError(@Nullable SCSVastErrorRemoteLogger vastErrorRemoteLogger,
                                    @NonNull SCSVastConstants.VastError vastError,
                                    @Nullable String additionalInfo,
                                    @Nullable String vastDocument) {

        // With no logger, the call does nothing at all, not even the local debug log.
        if (vastErrorRemoteLogger != null) {
            String vastErrorDescription = vastError.getDescription();

            if (additionalInfo != null && additionalInfo.length() > 0) {
                // For a description "X" and additionalInfo "Y", the result is "X (Y )", with a
                // space before the closing parenthesis.
                vastErrorDescription = vastErrorDescription.concat(" (" + additionalInfo + " )");
            }

            SCSLog.getSharedInstance().logDebug(TAG, vastErrorDescription);

            vastErrorRemoteLogger.logError(
                    vastError.name(),
                    vastErrorDescription,
                    vastError.getVastErrorCode(),
                    vastError.getTechnicalErrorCode(),
                    vastDocument,
                    null
            );
        }
    }
}
