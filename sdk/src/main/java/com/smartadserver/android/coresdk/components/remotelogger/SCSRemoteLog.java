package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogMeasureNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a log to be sent to the Smart SmartLog server.
 */
public class SCSRemoteLog {

    /**
     * Logging level.
     * The higher the value, the more critical the log.
     */
    public enum LogLevel {

        /**
         * Levels are ordered by severity, from DEBUG at 0 to NONE at 4. logLevelByName and
         * logLevelName must map the same names, because NONE is the fallback in both directions.
         */
        DEBUG(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        NONE(4);

        private int level;


        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Get the {@link SCSRemoteLog.LogLevel} object whose stored name value corresponds to the passed string
         *
         * @param logLevelName name of the log level
         * @return the corresponding {@link SCSRemoteLog.LogLevel} or {@link #NONE} if not found
         */
        @NonNull
        public static SCSRemoteLog.LogLevel logLevelByName(@NonNull String logLevelName) {
            // The match is case-sensitive and exact. "Error" or "ERROR" falls to the default and
            // gives NONE, not ERROR.
            SCSRemoteLog.LogLevel logLevel
                    = switch (logLevelName) {
                    case "debug" -> DEBUG;
                    case "info" -> INFO;
                    case "warning" -> WARNING;
                    case "error" -> ERROR;
                    default -> NONE;
            };
            return logLevel;
        }
    }


    // region Members
    @NonNull
    private String timestamp;

    @Nullable
    private String message;

    @NonNull
    private String category;

    @NonNull
    private LogLevel level;

    @IntRange(from = 0)
    private int samplingRate;

    @Nullable
    private String type;

    @Deprecated
    @Nullable
    private String metricType;

    @Deprecated
    @Nullable
    private String metricValue;

    @Nullable
    private URL baseUrl;

    @Nullable
    private List<SCSLogNode> nodes;

    //endregion


    /**
     * @param timestamp    ISO 8601 compliant timestamp
     * @param message      Human-readable message associated to the log.
     * @param category     Log category (e.g. library domain, like "loading" / "rendering" / "measurement" / "compliance" / "vpaid" / "mraid" / "vast" / ...)
     * @param level        Logging level (DEBUG / INFO / WARNING / ERROR / NONE)
     * @param samplingRate Sampling rate of the live instance, useful for share of voice computation
     * @param type         The type of info associated to the log (e.g. "performance" / "warning" / "error" / "debug")
     * @param metricType   The type of the metric, used as key of the measure node
     * @param metricValue  The value of the metric
     * @deprecated see specific metrics nodes
     */
    @Deprecated
    public SCSRemoteLog(@NonNull String timestamp, @Nullable String message, @NonNull String category, @NonNull LogLevel level, @IntRange(from = 0) int samplingRate, @Nullable String type, @Nullable String metricType, @Nullable String metricValue) {
        // This deprecated constructor never sets baseUrl, so getHost() and isSecured() always
        // return null for logs built this way.
        this.timestamp = timestamp;
        this.message = message;
        this.category = category;
        this.level = level;
        this.samplingRate = samplingRate;
        this.type = type;

        this.metricType = metricType;
        this.metricValue = metricValue;

        // A measure node is built only when both metric parts are non-null. The node holds one
        // entry, metricType to metricValue; for example "latency" and "120" give {"latency":
        // "120"}. If either part is null, nodes stays null.
        if ((metricType != null) && (metricValue != null)) {
            List<SCSLogNode> nodes = new ArrayList<>();
            HashMap<String, Object> node = new HashMap<>();
            node.put(metricType,metricValue);
            SCSLogNode metricNode = new SCSLogMeasureNode(node);
            nodes.add(metricNode);
            this.nodes = nodes;
        }
    }

    /**
     * @param timestamp    ISO 8601 compliant timestamp
     * @param message      Human-readable message associated to the log.
     * @param category     Log category
     * @param level        Logging level (DEBUG / INFO / WARNING / ERROR / NONE)
     * @param samplingRate Sampling rate of the live instance, useful for share of voice computation
     * @param type         The type of info associated to the log
     * @param baseUrl      The base URL of the server to which the log will be sent.
     * @param nodes        List of all the nodes that will be added to this SCSRemoteLog
     */
    public SCSRemoteLog(@NonNull String timestamp, @Nullable String message, @NonNull String category, @NonNull LogLevel level, @IntRange(from = 0) int samplingRate, @Nullable String type, @Nullable String baseUrl, @Nullable List<SCSLogNode> nodes) {
        this.timestamp = timestamp;
        this.message = message;
        this.category = category;
        this.level = level;
        this.samplingRate = samplingRate;
        this.type = type;
        this.nodes = nodes;
        // If parsing fails, baseUrl stays null. getHost() and isSecured() then return null, and
        // hashmapFromLog omits "host" and "secured".
        try {
            this.baseUrl = new URL(baseUrl);
        } catch (MalformedURLException e) {
            // nothing to do here, the baseUrl will be null
        }
    }

    // region JSON Export

    /**
     * Generates the "log:{....}" part of the JSON log content from the different members.
     *
     * @return The JSON string, as specified by the ping reference.
     * The function returns null if an error occurred while generating the JSON (malformed JSON).
     * @deprecated see {@link #toLogJSONObject()}
     */
    @Deprecated
    @Nullable
    public String toLogJSON() {
        JSONObject jsonObject = toLogJSONObject();
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }

    /**
     * Generates the JSONObject "{log={....}}" part of the JSON log content from the different members.
     *
     * @return The JSONObject, as specified by the ping reference.
     * The function returns null if an error occurred while generating the JSON (malformed JSON).
     */
    @Deprecated
    @Nullable
    public JSONObject toLogJSONObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject logJSON = new JSONObject();

            // category
            if (!this.category.isEmpty()) {
                logJSON.put("category", this.category);
            }

            // severity
            if (logLevelName(this.level).length() > 0) {
                logJSON.put("level", logLevelName(this.level));
                logJSON.put("samplingRate", this.samplingRate);
            }

            // type
            if (this.type != null && !this.type.isEmpty()) {
                logJSON.put("type", this.type);
            }

            // metric value & metric type
            if ((this.metricValue != null) && (this.metricType != null) && !this.metricValue.isEmpty() && !this.metricType.isEmpty()) {
                logJSON.put("metricValue", this.metricValue);
                logJSON.put("metricType", this.metricType);
            }

            // log object
            if (logJSON.length() > 0) {
                jsonObject.put("log", logJSON);
            }
        } catch (JSONException ignored) {
            return null;
        }


        if (jsonObject != null && jsonObject.length() > 0) {
            return jsonObject;
        }
        return null;
    }


    // endregion


    // region Utilities

    /**
     * Get the corresponding log level name.
     *
     * @param level log level to get the name for
     * @return logLevelName stored name of the {@link LogLevel} passed as parameter
     */
    @NonNull
    private String logLevelName(@NonNull LogLevel level) {
        // This is the inverse of logLevelByName. NONE gives "", which callers test to omit or
        // blank out the severity.
        return switch (level) {
            case DEBUG -> "debug";
            case INFO -> "info";
            case WARNING -> "warning";
            case ERROR -> "error";
            default -> "";
        };
    }

    // endregion

    public @NonNull String getTimestamp() {
        return timestamp;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @NonNull String getCategory() {
        return category;
    }

    public @NonNull LogLevel getLevel() {
        return level;
    }

    public @NonNull String getLevelName() {
        return logLevelName(level);
    }

    @IntRange(from = 0)
    public int getSamplingRate() {
        return samplingRate;
    }

    public @Nullable String getType() {
        return type;
    }

    @Deprecated
    public @Nullable String getMetricType() {
        return metricType;
    }

    @Deprecated
    public @Nullable String getMetricValue() {
        return metricValue;
    }

    public @Nullable String getHost() {
        if (baseUrl != null) {
            return baseUrl.getHost();
        }
        return null;
    }

    /**
     * Returns a Boolean with three states: null when there is no parsed URL, otherwise whether the
     * scheme is https. The scheme is lower-cased first, so "HTTPS" also counts.
     */
    public @Nullable Boolean isSecured() {
        if (baseUrl != null) {
            String protocol = baseUrl.getProtocol();
            return protocol.toLowerCase().equals("https");
        }
        return null;
    }

    public @Nullable List<SCSLogNode> getNodes() {
        return nodes;
    }

    /**
     * metricType, metricValue and baseUrl are not compared. Two logs that differ only in those
     * fields are equal, which matches the fields hashed in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SCSRemoteLog))
            return false;
        SCSRemoteLog that = (SCSRemoteLog) o;
        return samplingRate == that.samplingRate
                && (timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null)
                && (message != null ? message.equals(that.message) : that.message == null)
                && (category != null ? category.equals(that.category) : that.category == null)
                && level == that.level
                && (type != null ? type.equals(that.type) : that.type == null)
                && (nodes != null ? nodes.equals(that.nodes) : that.nodes == null);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{timestamp, message, category, level, samplingRate, type, nodes});
    }
}
