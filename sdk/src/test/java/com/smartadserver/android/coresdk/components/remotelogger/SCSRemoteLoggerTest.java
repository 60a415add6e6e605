/*
 * Checks the remote logger end to end against a local test server. A logger with no remote
 * configuration produces no log. Once it is configured with a URL, a minimum level and per-level
 * sampling rates, it drops logs below the minimum and posts the others as a JSON array. The test
 * calls generateLog, then log with an error node, then reads the posted body back from the server.
 */
package com.smartadserver.android.coresdk.components.remotelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogErrorNode;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SCSRemoteLoggerTest {

    @Test
    public void logsAtAnEnabledLevelArePostedAsJsonAndLowerOnesAreNot() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            // Sets an empty body for /logs on the test server, whose recorded requests are read
            // back below.
            server.bodies.put("/logs", "");
            SCSRemoteLogger logger = new SCSRemoteLogger("http://127.0.0.1:1/unused", "testsdk");
            // Before configureFromRemoteConfig runs, generateLog returns null even at ERROR.
            assertNull(logger.generateLog("nothing configured", SCSRemoteLog.LogLevel.ERROR));

            Map<String, Object> loggerConfig = new HashMap<>();
            loggerConfig.put("URL", server.url("/logs"));
            loggerConfig.put("minLogLevel", "info");
            Map<String, Object> rates = new HashMap<>();
            rates.put("debug", 1);
            rates.put("info", 1);
            // Each enabled level gets a sampling rate of 1, and the posted log carries the info
            // rate back as samplingRate.
            loggerConfig.put("samplingRate", rates);
            logger.configureFromRemoteConfig(loggerConfig);

            // DEBUG is below the info minimum, so no log is generated.
            assertNull(logger.generateLog("below minimum", SCSRemoteLog.LogLevel.DEBUG));
            SCSRemoteLog log = logger.generateLog("ad call failed", SCSRemoteLog.LogLevel.INFO, "ad_call_error");
            assertNotNull(log);
            // The error node's 5000 timeout ends up under error.timeout_setting_time in the posted
            // JSON.
            logger.log(log, Collections.<SCSLogNode>singletonList(new SCSLogErrorNode("timeout", null, 5000, null, null)));

            assertEquals(1, server.await("/logs", 1, 5000).size());
            // The body is a JSON array of logs, and its first entry is the one just sent.
            JSONObject posted = new JSONArray(server.bodiesOf("/logs").get(0)).getJSONObject(0);
            assertEquals("ad call failed", posted.getString("message"));
            assertEquals("ad_call_error", posted.getString("type"));
            assertEquals(1, posted.getInt("samplingRate"));
            assertEquals(5000, posted.getJSONObject("error").getInt("timeout_setting_time"));
        }
    }
}
