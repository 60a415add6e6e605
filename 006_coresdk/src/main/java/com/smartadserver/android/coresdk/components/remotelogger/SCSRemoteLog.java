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
 * Modelize a remote log entity.
 */
public class SCSRemoteLog {

    /**
     * Enum for log levels
     */
    public enum LogLevel {
        /**
         * Levels increase with severity. NONE has the highest value and has no textual name.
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
            return this.level;
        }
    }

    /** Log timestamp */
    @NonNull
    private String timestamp;

    /** Native log message */
    @Nullable
    private String message;

    /** Log category/service name (i.e eventcollector) */
    @NonNull
    private String category;

    /** Log level (i.e info) */
    @NonNull
    private LogLevel level;

    /** Sampling rate to be applied on current log */
    @IntRange(from = 0)
    private int samplingRate;

    /* Log type (i.e performance or vastperformance). */
    @Nullable
    private String type;

    /* Legacy metric type. */
    @Deprecated
    @Nullable
    private String metricType;

    /* Legacy metric value. */
    @Deprecated
    @Nullable
    private String metricValue;

    /* Nodes to be part of the current log: */
    @Nullable
    private List<SCSLogNode> nodes;

    /* Parsed base url. */
    @Nullable
    private URL baseUrl;

    /**
     * Full constructor.
     */
    public SCSRemoteLog(@NonNull String timestamp, @Nullable String message, @NonNull String category, @NonNull LogLevel logLevel, @IntRange(from = 0) int samplingRate, @Nullable String logType, @Nullable String baseUrl, @Nullable List<SCSLogNode> nodes) {
        this.timestamp = timestamp;
        this.message = message;
        this.category = category;
        this.level = logLevel;
        this.samplingRate = samplingRate;
        this.type = logType;
        this.nodes = nodes;

        // A malformed baseUrl leaves baseUrl null. getHost() and isSecured() then return null, and
        // host and secured are left out of the payload.
        try {
            this.baseUrl = new URL(baseUrl);
        } catch (MalformedURLException ignored) {
            // do nothing
        }
    }

    /**
     * Deprecated full constructor.
     */
    @Deprecated
    public SCSRemoteLog(@NonNull String timestamp, @Nullable String message, @NonNull String category, @NonNull LogLevel logLevel, @IntRange(from = 0) int samplingRate, @Nullable String logType, @Nullable String metricType, @Nullable String metricValue) {
        // This constructor never sets baseUrl, so host and secured are always absent for logs
        // built this way.
        this.timestamp = timestamp;
        this.message = message;
        this.category = category;
        this.level = logLevel;
        this.samplingRate = samplingRate;
        this.type = logType;

        this.metricType = metricType;
        this.metricValue = metricValue;

        // build a legacy node with metricType & metricValue
        if (metricType != null && metricValue != null) {
            // Builds the legacy node only when both metric fields are non-null. It holds a single
            // entry mapping metricType to metricValue.
            List<SCSLogNode> nodes = new ArrayList<>();
            HashMap<String, Object> legacyMap = new HashMap<>();
            legacyMap.put(metricType, metricValue);
            nodes.add(new SCSLogMeasureNode(legacyMap));
            this.nodes = nodes;
        }
    }

    /**
     * Builds a JSON representation of this class.
     * @return the corresponding JSON String or null if building failed
     * @deprecated
     */
    @Nullable
    @Deprecated
    public String toLogJSON() {
        JSONObject jsonObject = toLogJSONObject();
        return (jsonObject != null) ? jsonObject.toString() : null;
    }

    /**
     * Builds a JSON representation of this class.
     * @return the corresponding JSON string <strong>@Nullable</strong>
     *          (i.e <span>{"log":{"category":"SDK", "level":"debug", "samplingRate":100}}</span>).
     * @deprecated
     */
    @Nullable
    @Deprecated
    public JSONObject toLogJSONObject() {
        // Returns null when nothing was added: an empty category, level NONE, no type and no
        // metrics.
        try {
            JSONObject eventCollectorJSON = new JSONObject();
            JSONObject logJSON = new JSONObject();

            // Add log category property.
            if (!this.category.isEmpty()) {
                logJSON.put("category", category);
            }

            // For level NONE the name is empty, so both level and samplingRate are omitted.
            if (logLevelName(level).length() > 0) {
                // Add level property.
                logJSON.put("level", logLevelName(level));

                // Add samplingRate property.
                logJSON.put("samplingRate", samplingRate);
            }

            // Add type property
            if (type != null && !type.isEmpty()) {
                logJSON.put("type", type);
            }

            // add measurement properties
            if (metricValue != null && metricType != null && !metricValue.isEmpty() && !metricType.isEmpty()) {
                // Metrics are written only when both are non-empty. Either one alone is dropped.
                logJSON.put("metricValue", metricValue);
                logJSON.put("metricType", metricType);
            }

            // Add log property.
            if (logJSON.length() > 0) {
                eventCollectorJSON.put("log", logJSON);
            }

            return (eventCollectorJSON.length() > 0) ? eventCollectorJSON : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Log timestamp.
     */
    @NonNull
    public String getTimestamp() {
        return this.timestamp;
    }

    /**
     * Native log message.
     */
    @Nullable
    public String getMessage() {
        return this.message;
    }

    /**
     * Log category/service name (i.e eventcollector).
     */
    @NonNull
    public String getCategory() {
        return this.category;
    }

    /**
     * Log level (i.e info).
     */
    @NonNull
    public LogLevel getLevel() {
        return this.level;
    }

    /**
     * Readable String version of getLevel()
     */
    @NonNull
    public String getLevelName() {
        return logLevelName(this.level);
    }

    /**
     * Sampling rate to be applied on current log
     */
    @IntRange(from = 0)
    public int getSamplingRate() {
        return this.samplingRate;
    }

    @Nullable
    public String getType() {
        return this.type;
    }

    @Deprecated
    @Nullable
    public String getMetricType() {
        return this.metricType;
    }

    @Deprecated
    @Nullable
    public String getMetricValue() {
        return this.metricValue;
    }

    @Nullable
    public String getHost() {
        return this.baseUrl != null ? this.baseUrl.getHost() : null;
    }

    @Nullable
    public Boolean isSecured() {
        // Three states: true for https, false for any other protocol, null when no URL was parsed.
        // The protocol comparison ignores case.
        return this.baseUrl != null ? this.baseUrl.getProtocol().toLowerCase().equals("https") : null;
    }

    @Nullable
    public List<SCSLogNode> getNodes() {
        return this.nodes;
    }

    /* Returns the right string associated to the current log level. */
    @NonNull
    private String logLevelName(@NonNull LogLevel level) {
        switch (level) {
            case DEBUG:
                return "debug";
            case INFO:
                return "info";
            case WARNING:
                 return "warning";
            case ERROR:
                return "error";
            default:
                // Reached only for NONE.
                return "";
        }
    }

    // region Overrides

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof SCSRemoteLog)) {
            return false;
        }
        SCSRemoteLog that = (SCSRemoteLog) o;
        // metricType, metricValue and baseUrl are not compared. hashCode uses the same fields, so
        // the two stay consistent.
        return samplingRate == that.samplingRate &&
                (timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null) &&
                (message != null ? message.equals(that.message) : that.message == null) &&
                (category != null ? category.equals(that.category) : that.category == null) &&
                level == that.level &&
                (type != null ? type.equals(that.type) : that.type == null) &&
                (nodes != null ? nodes.equals(that.nodes) : that.nodes == null);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{timestamp, message, category, level, samplingRate, type, nodes});
    }

    // endregion

}
