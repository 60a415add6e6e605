package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfig;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog.LogLevel;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Class handling remote logs.
 * This class holds the configuration and is responsible for sending logs.
 */
public class SCSRemoteLogger implements SCSRemoteLoggerInterface {

    /**
     * Tag used for the local debug messages about sending outcomes.
     */
    private static final String TAG = SCSRemoteLogger.class.getSimpleName();

    @NonNull
    private String endPointUrl;
    @Nullable
    private List<Map<String, String>> customHeaders; // null when no custom header is set
    /**
     * Milliseconds. Set by reset() and the map-based configuration.
     */
    private long logSendingInterval;

    /**
     * A rate of N keeps about one log in N at that level; 0 keeps none.
     */
    private int debugSamplingRate;
    private int infoSamplingRate;
    private int warningSamplingRate;
    private int errorSamplingRate;

    @NonNull
    private String clientCategory;

    @NonNull
    private LogLevel minimumLogLevel;

    @NonNull
    private SimpleDateFormat dateFormat;

    @NonNull
    private OkHttpClient okHttpClient;

    /**
     * Logs waiting to be sent. Also used as the lock for queueing and sending.
     */
    @NonNull
    private final List<JSONObject> pendingLogs = new ArrayList<>();

    // region LIFE CYCLE
    // ---------------------------------------------------------------------------------------------

    /**
     * Deprecated constructor, using a placeholder endpoint.
     *
     * @param clientCategory the client category to be set in sent logs.
     */
    @Deprecated
    public SCSRemoteLogger(@NonNull String clientCategory) {
        // Until a remote configuration supplies a URL, logs from this constructor are posted to
        // the loopback address.
        this("https://127.0.0.1/", clientCategory, SCSUtil.getSharedOkHttpClientWithoutCookies());
    }

    /**
     * Main constructor
     *
     * @param defaultEndPoint the default endpoint to be used while the remote config data is not updated
     * @param clientCategory  the client category to be set in sent logs.
     */
    public SCSRemoteLogger(@NonNull String defaultEndPoint, @NonNull String clientCategory) {
        this(defaultEndPoint, clientCategory, SCSUtil.getSharedOkHttpClientWithoutCookies());
    }

    /**
     * Secondary constructor, allowing a custom OkHttpClient.
     *
     * @param defaultEndPoint the default endpoint to be used while the remote config data is not updated
     * @param clientCategory  the client category to be set in sent logs.
     * @param okHttpClient    the custom OkHttpClient.
     */
    SCSRemoteLogger(@NonNull String defaultEndPoint, @NonNull String clientCategory, @NonNull OkHttpClient okHttpClient) {

        // clientCategory and okHttpClient are not touched by reset(), so they are set here.
        // reset() then fills every other configurable field.
        this.clientCategory = clientCategory;

        this.okHttpClient = okHttpClient;

        // set default properties
        reset(defaultEndPoint);

        // configure dateFormat to format with milliseconds and UTC time zone
        configureDateFormat();
    }

    // ---------------------------------------------------------------------------------------------
    // endregion


    // region TESTING LIFE CYCLE
    // ---------------------------------------------------------------------------------------------

    /**
     * A helper to get the current number of pending logs to send
     *
     * @return the current number of pending logs to send
     */
    public int getNumberOfPendingLogs() {
        return pendingLogs.size();
    }

    /**
     * Accessor for client category
     *
     * @return the client category.
     */
    @NonNull
    public String getClientCategory() {
        return clientCategory;
    }

    /**
     * Accessor for endpoint url
     *
     * @return the endpoint url
     */
    @NonNull
    public String getEndPointUrl() {
        return endPointUrl;
    }

    /**
     * Accessor for custom http headers
     *
     * @return the custom http headers
     */
    @Nullable
    public List<Map<String, String>> getCustomHeaders() {
        return customHeaders;
    }

    /**
     * Accessor for log Sending Interval
     *
     * @return the log sending interval
     */
    public long getLogSendingInterval() {
        return logSendingInterval;
    }

    /**
     * Accessor for debug sampling rate
     *
     * @return the debug sampling rate
     */
    @VisibleForTesting
    public int getDebugSamplingRate() {
        return debugSamplingRate;
    }

    /**
     * Setter for debug sampling rate
     *
     * @param debugSamplingRate the debug sampling rate
     */
    @VisibleForTesting
    void setDebugSamplingRate(int debugSamplingRate) {
        this.debugSamplingRate = debugSamplingRate;
    }

    /**
     * Accessor for info sampling rate
     *
     * @return the info sampling rate
     */
    @VisibleForTesting
    public int getInfoSamplingRate() {
        return infoSamplingRate;
    }

    /**
     * Setter for info sampling rate
     *
     * @param infoSamplingRate the info sampling rate
     */
    @VisibleForTesting
    void setInfoSamplingRate(int infoSamplingRate) {
        this.infoSamplingRate = infoSamplingRate;
    }

    /**
     * Accessor for warning sampling rate
     *
     * @return the warning sampling rate
     */
    @VisibleForTesting
    public int getWarningSamplingRate() {
        return warningSamplingRate;
    }

    /**
     * Setter for warning sampling rate
     *
     * @param warningSamplingRate the warning sampling rate
     */
    @VisibleForTesting
    void setWarningSamplingRate(int warningSamplingRate) {
        this.warningSamplingRate = warningSamplingRate;
    }

    /**
     * Accessor for error sampling rate
     *
     * @return the error sampling rate
     */
    @VisibleForTesting
    public int getErrorSamplingRate() {
        return errorSamplingRate;
    }

    /**
     * Setter for error sampling rate
     *
     * @param errorSamplingRate the error sampling rate
     */
    @VisibleForTesting
    void setErrorSamplingRate(int errorSamplingRate) {
        this.errorSamplingRate = errorSamplingRate;
    }

    @NonNull
    public SCSRemoteLog.LogLevel getMinimumLogLevel() {
        return minimumLogLevel;
    }

    @VisibleForTesting
    void setMinimumLogLevel(@NonNull SCSRemoteLog.LogLevel minimumLogLevel) {
        this.minimumLogLevel = minimumLogLevel;
    }

    // ---------------------------------------------------------------------------------------------
    // endregion

    // region CONFIG
    // ---------------------------------------------------------------------------------------------

    /**
     * Set all properties from a map extracting from remote config
     *
     * @param configMap the map containing all properties to store in remote logger
     */
    public synchronized void configureFromRemoteConfig(@NonNull Map<String, Object> configMap) {

        // string parameters
        String url = (String) configMap.get("URL");
        // A missing or empty URL keeps the current endpoint.
        if (url != null && !url.isEmpty()) {
            endPointUrl = url;
        }

        // Custom headers, taken from RemoteConfig
        Object configCustomHeaders = configMap.get("customHTTPHeaders");

        if (configCustomHeaders instanceof List) {
            // Any list, even one with no usable entries, replaces the previous headers. A valid
            // list with nothing usable leaves customHeaders null. A missing or non-list value
            // keeps the current headers.
            customHeaders = null;

            for (Object o : (List<?>) configCustomHeaders) {
                if (o instanceof Map) {
                    Map<?, ?> headerField = (Map<?, ?>) o;

                    Object headerName = headerField.get("name");
                    Object headerValue = headerField.get("value");

                    // Entries whose name or value is not a non-empty string are dropped silently.
                    if (headerName instanceof String && !((String) headerName).isEmpty()
                            && headerValue instanceof String && !((String) headerValue).isEmpty()) {

                        // if name and value are both non-empty strings
                        if (customHeaders == null) {
                            customHeaders = new ArrayList<>();
                        }

                        Map<String, String> currentHeaderMap = new HashMap<>();
                        currentHeaderMap.put("name", (String) headerName);
                        currentHeaderMap.put("value", (String) headerValue);
                        customHeaders.add(currentHeaderMap);
                    }
                }
            }
        }

        // minimum log level
        Object logLevel = configMap.get("minLogLevel");

        if (logLevel instanceof String) {
            minimumLogLevel = LogLevel.logLevelByName((String) logLevel);
        }

        // log sending interval (in milli seconds)
        Object interval = configMap.get("sendingLogsInterval");
        if (interval instanceof Number) {
            // The configuration gives seconds. For example, 60 becomes 60000 ms, which is the
            // default set by reset().
            logSendingInterval = ((Number) interval).longValue() * 1000;
        }

        // sampling rates
        Object objectSamplingRates = configMap.get("samplingRate");
        // A missing or non-numeric rate keeps its current value. Fractions are truncated by
        // intValue(), so 2.7 becomes 2.
        if (objectSamplingRates instanceof Map) {
            Object objectDebugSamplingRate = ((Map<?, ?>) objectSamplingRates).get("debug");
            Object objectInfoSamplingRate = ((Map<?, ?>) objectSamplingRates).get("info");
            Object objectWarningSamplingRate = ((Map<?, ?>) objectSamplingRates).get("warning");
            Object objectErrorSamplingRate = ((Map<?, ?>) objectSamplingRates).get("error");

            if (objectDebugSamplingRate instanceof Number) {
                debugSamplingRate = ((Number) objectDebugSamplingRate).intValue();
            }
            if (objectInfoSamplingRate instanceof Number) {
                infoSamplingRate = ((Number) objectInfoSamplingRate).intValue();
            }
            if (objectWarningSamplingRate instanceof Number) {
                warningSamplingRate = ((Number) objectWarningSamplingRate).intValue();
            }
            if (objectErrorSamplingRate instanceof Number) {
                errorSamplingRate = ((Number) objectErrorSamplingRate).intValue();
            }
        }
    }

    /**
     * Set all properties from a dedicated object extracting from remote config.
     *
     * @param loggerConfig the configuration object for remote logger.
     */
    @Override
    public synchronized void configureFromRemoteConfig(@Nullable SCSRemoteConfig.LoggerConfig loggerConfig) {
        // Unlike the map-based variant, this one leaves the custom headers and the sending
        // interval unchanged.
        if (loggerConfig != null) {

            String url = loggerConfig.getEndPointUrl();
            if (url != null && !url.isEmpty()) {
                endPointUrl = url;
            }

            // minimum log level
            minimumLogLevel = loggerConfig.getMinLogLevel();

            Map<LogLevel, Integer> samplingRates = loggerConfig.getSamplingRates();

            Integer debugSamplingRate = samplingRates.get(LogLevel.DEBUG);
            // A missing rate becomes -1 here rather than keeping its previous value.
            this.debugSamplingRate = (debugSamplingRate != null) ? debugSamplingRate : -1;

            Integer infoSamplingRate = samplingRates.get(LogLevel.INFO);
            this.infoSamplingRate = (infoSamplingRate != null) ? infoSamplingRate : -1;

            Integer warningSamplingRate = samplingRates.get(LogLevel.WARNING);
            this.warningSamplingRate = (warningSamplingRate != null) ? warningSamplingRate : -1;

            Integer errorSamplingRate = samplingRates.get(LogLevel.ERROR);
            this.errorSamplingRate = (errorSamplingRate != null) ? errorSamplingRate : -1;

        } else {
            // if loggerConfig is null, the minimum log level is set to NONE and sampling rates to -1

            // minimum log level
            minimumLogLevel = LogLevel.NONE;

            debugSamplingRate = -1;
            infoSamplingRate = -1;
            warningSamplingRate = -1;
            errorSamplingRate = -1;
        }
    }

    /**
     * Queue a given SCSRemoteLog and send pending logs asynchronously.
     *
     * @param log the log to be sent to API.
     */
    public void log(@NonNull SCSRemoteLog log, @Nullable List<SCSLogNode> additionalNodes) {
        // Queueing and sending share this lock. sendLogs() takes it again, which Java's reentrant
        // monitors allow.
        synchronized (pendingLogs) {
            JSONObject jsonToSend = SCSRemoteLogUtils.generateJSONObject(log, additionalNodes);

            // A log that cannot be turned into JSON is dropped and never queued.
            if (jsonToSend != null) {
                pendingLogs.add(jsonToSend);
                sendLogs();
            } else {
                SCSLog.getSharedInstance().logDebug(TAG, "Unable to create JSON for log " + log);
            }
        }
    }

    /**
     * Queue a given SCSRemoteLog and send pending logs asynchronously.
     *
     * @param log the log to be sent to API.
     */
    @Deprecated
    public void log(@NonNull SCSRemoteLog log, @Nullable JSONObject additionalEntries) {

        synchronized (pendingLogs) {
            JSONObject jsonToSend = SCSRemoteLogUtils.generateJSONObject(log, additionalEntries);

            if (jsonToSend != null) {
                pendingLogs.add(jsonToSend);
                sendLogs();
            } else {
                SCSLog.getSharedInstance().logDebug(TAG, "Unable to create JSON for log " + log);
            }

        }
    }

    /**
     * Reset the logger with default values
     *
     * @param defaultEndPoint the default endpoint to be used as a fallback while remote config data is not updated.
     */
    public void reset(@NonNull String defaultEndPoint) {

        // Also clears any custom headers set by remote configuration, replacing them with the
        // default constant.
        endPointUrl = defaultEndPoint;
        customHeaders = SCSConstants.RemoteLogging.CONFIG_DEFAULT_CUSTOM_HEADER;
        logSendingInterval = SCSConstants.RemoteLogging.CONFIG_DEFAULT_LOG_SENDING_INTERVAL;

        // Defaults: about 1 in 10000 debug logs, 1 in 1000 info logs and 1 in 100 warning or error
        // logs are kept.
        debugSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_DEBUG_SAMPLING_RATE;
        infoSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_INFO_SAMPLING_RATE;
        warningSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_WARNING_SAMPLING_RATE;
        errorSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_ERROR_SAMPLING_RATE;

        minimumLogLevel = SCSConstants.RemoteLogging.CONFIG_DEFAULT_MINIMUM_LOG_LEVEL;
    }

    /**
     * Configure the dateFormat with default format and UTC timezone
     */
    private void configureDateFormat() {
        // Z prints the offset as +0000 under UTC. Locale.US keeps the digits ASCII whatever the
        // device locale is.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // ---------------------------------------------------------------------------------------------
    // endregion

    // region LOG
    // ---------------------------------------------------------------------------------------------

    /**
     * Create a basic log with a given log level.
     *
     * @param message the current message.
     * @param level   the current log level.
     * @return logger, null if the level is not enabled
     */
    @Override
    @Nullable
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull LogLevel level) {
        return generateLog(message, level, null, null);
    }

    /**
     * Create a log with a given log level and a given type.
     *
     * @param message the message.
     * @param level   the log level.
     * @param type    the log type.
     * @return logger, null if the level is not enabled
     */
    @Override
    @Nullable
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull LogLevel level, @Nullable String type) {
        // The cast picks the nodes overload. A bare null would be ambiguous with the deprecated
        // metricName/metricUnit overload.
        return generateLog(message, level, type, null, (List<SCSLogNode>) null);
    }

    /**
     * Create a log with a given log level and a given type.
     * Optionally define base url if necessary.
     *
     * @param message the message.
     * @param level   the log level.
     * @param type    the log type.
     * @return logger, null if the level is not enabled
     */
    @Override
    @Nullable
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull LogLevel level, @Nullable String type, @Nullable String baseUrl) {
        return generateLog(message, level, type, baseUrl, (List<SCSLogNode>) null);
    }

    /**
     * Create a log with a given log level and a given type.
     * Optionally define base url and an additional node structure if necessary.
     *
     * @param message the message.
     * @param level   the log level.
     * @param type    the log type.
     * @return logger, null if the level is not enabled
     */
    @Override
    @Nullable
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull LogLevel level, @Nullable String type, @Nullable String baseUrl, @Nullable List<SCSLogNode> nodes) {
        // The sampling draw happens here, so a null return means the log was rejected by level or
        // by sampling. Each call draws again.
        if (canSendLogForLevel(level)) {
            // The rate used for the draw is stored in the log.
            return new SCSRemoteLog(currentTimestamp(), message, clientCategory, level, samplingRateForLevel(level), type, baseUrl, nodes);
        }
        return null;
    }

    /**
     * Create a log with a given log level and a given type.
     * Optionally define metricName and metricUnit.
     *
     * @param message the message.
     * @param level   the log level.
     * @param type    the log type.
     * @return logger, null if the level is not enabled
     */
    @Override
    @Deprecated
    @Nullable
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull LogLevel level, @Nullable String type, @Nullable String metricName, @Nullable String metricUnit) {
        if (canSendLogForLevel(level)) {
            return new SCSRemoteLog(currentTimestamp(), message, clientCategory, level, samplingRateForLevel(level), type, metricName, metricUnit);
        }
        return null;
    }

    /**
     * Send pending remote logs to the endpoint url with a POST http request.
     * Logs answered with an unsuccessful response are discarded.
     * If the request fails, the logs are put back in the pending logs.
     */
    void sendLogs() {
        synchronized (pendingLogs) {
            // Nothing to send. This also happens after a batch is in flight and no new log has
            // arrived.
            if (pendingLogs.size() <= 0) {
                return;
            }

            // A snapshot is taken and the queue cleared. Logs queued while this request is in
            // flight wait for the next sendLogs() call.
            final List<JSONObject> currentLogs = new ArrayList<>(pendingLogs);

            pendingLogs.clear();

            Request request = requestFromPendingLogs(currentLogs);

            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx answer drops the batch. Only a transport failure re-queues it.
                    if (response.isSuccessful()) {
                        SCSLog.getSharedInstance().logDebug(TAG, "logs sent successfully");
                        logSendingCallback(true);

                    } else {
                        SCSLog.getSharedInstance().logDebug(TAG, "logs not sent, discarding...");
                        logSendingCallback(false);
                    }
                    try {
                        // Closing releases the connection back to the client. A failure while
                        // closing is ignored.
                        response.close();
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Re-queued logs are only retried when a later log() call triggers sendLogs().
                    // No timer retries them.
                    SCSLog.getSharedInstance().logDebug(TAG, "logs not sent, retrying...");
                    synchronized (pendingLogs) {
                        // The lock is needed because this callback runs on an OkHttp thread while
                        // log() may be adding entries.
                        pendingLogs.addAll(currentLogs);
                        logSendingCallback(false);
                    }
                }
            });
        }
    }

    /**
     * Called once a log sending attempt is over.
     */
    protected void logSendingCallback(boolean success) {
    }

    // ---------------------------------------------------------------------------------------------
    // endregion

    // region OKHTTPCLIENT CALL
    // ---------------------------------------------------------------------------------------------

    /**
     * Build a request for the pending logs with the right configuration (headers, endpoint ...)
     *
     * @param pendingLogs the list of pending JSONObjects to send
     * @return a Request configured
     */
    @NonNull
    private Request requestFromPendingLogs(List<JSONObject> pendingLogs) {

        // Create request for remote logger
        Request.Builder requestBuilder = new Request.Builder()
                .url(endPointUrl);

        // Both headers are added before the custom ones. A custom header with the same name is
        // added as an extra value rather than replacing them.
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Accept", "application/json");

        // Add customHeaders, if found
        if (customHeaders != null) {
            for (Map<String, String> customHeaderSet : customHeaders) {
                String headerName = customHeaderSet.get("name");
                String headerValue = customHeaderSet.get("value");

                // Checked again here because customHeaders can also come from reset()'s default
                // constant.
                if (headerName != null && !headerName.isEmpty()
                        && headerValue != null && !headerValue.isEmpty()) {

                    requestBuilder.addHeader(headerName, headerValue);
                }
            }
        }

        // Add post parameters
        requestBuilder.method("POST", RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                pendingLogs.toString()));

        // The body is List.toString() of JSONObjects, which yields a JSON array such as [{...},
        // {...}].
        return requestBuilder.build();
    }

    /**
     * Whether a log can be emitted given its log level, depending on minimum log level and sampling rate
     *
     * @param logLevel the log level which is asked
     * @return YES if log can be logged
     */
    boolean canSendLogForLevel(@NonNull LogLevel logLevel) {
        // too low a log level
        if (logLevel.getLevel() < minimumLogLevel.getLevel()) {
            // The level check runs first, so no random draw is made for filtered levels.
            return false;
        }
        // check the random against the sampling rate, except for disabled levels
        int samplingRate = samplingRateForLevel(logLevel);
        // A rate of 0 is rejected before the modulo, which would otherwise throw
        // ArithmeticException. In Java, x % 1 and x % -1 are always 0, so rates 1 and -1 keep
        // every log. A rate of 100 keeps about 1 in 100.
        if (samplingRate != 0) {
            return new Random().nextInt(Integer.MAX_VALUE) % samplingRate == 0;
        } else {
            return false;
        }
    }

    /**
     * Returns the sampling rate for a given log level.
     *
     * @param logLevel the log level which is asked
     * @return the sampling rate, 0 for levels without one
     */
    private int samplingRateForLevel(@NonNull LogLevel logLevel) {

        switch (logLevel) {
            case DEBUG:
                return debugSamplingRate;
            case INFO:
                return infoSamplingRate;
            case WARNING:
                return warningSamplingRate;
            case ERROR:
                return errorSamplingRate;
            default:
                // Levels with no rate of their own, such as NONE, get 0 and are never sent.
                return 0;
        }
    }

    /**
     * Returns the current timestamp in the correct date format while forcing usage of UTC timezone.
     *
     * @return the timestamp
     */
    @NonNull
    private String currentTimestamp() {
        return dateFormat.format(new Date());
    }

    // ---------------------------------------------------------------------------------------------
    // endregion
}
