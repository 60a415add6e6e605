package com.smartadserver.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class SASConfigurationTest {

    @Test
    public void configureFetchesCachesAndAppliesTheRemoteConfiguration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CoreTestServer server = new CoreTestServer()) {
            // the app's shared HTTP client takes the configuration call to this machine
            int port = HttpUrl.get(server.url("/")).port();
            // Only scheme, host and port are replaced, so whatever host the SDK calls, the request
            // lands on the test server with its original path and query.
            SCSUtil.setSharedOkHttpClientWithoutCookies(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())).build());
            // The TTL, network id 42 and "warning" level are the values asserted below, and the
            // ads and logs URLs carry this server's port.
            server.bodies.put("/api/config/3032/7", "{\"TTL\":600,\"smart\":{\"networkId\":42,\"adCallBaseURL\":\"" + server.url("/ads")
                    + "\"},\"logger\":{\"URL\":\"" + server.url("/logs") + "\",\"minLogLevel\":\"warning\"}}");

            SASConfiguration configuration = SASConfiguration.getSharedInstance();
            // the shared configuration may hold another test's manual base URL, which wins over the remote one
            configuration.setManualBaseUrl(null);
            configuration.configure(context, 7);

            // this server's port makes the base URL this test's own, whatever earlier tests configured
            assertTrue(CoreTestServer.waitFor(() -> server.url("/ads").equals(configuration.getBaseUrl()), 5000));
            assertEquals(42, configuration.getNetworkId());
            assertEquals(server.url("/logs"), SASRemoteLogger.getSharedInstance().getEndPointUrl());
            assertEquals(SCSRemoteLog.LogLevel.WARNING, SASRemoteLogger.getSharedInstance().getMinimumLogLevel());
            // The fetched JSON must have been stored as a string under this preferences key.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("SCSRemoteConfig3032", "").contains("\"networkId\":42"));
            // the frameworks the SDK supports, as the VAST macros give them
            assertEquals("1,2,3,4,5,7", new SASConfiguration().getIabFrameworksIfAny());
        } finally {
            // Set back in finally, even when an assertion fails, so later tests don't keep this
            // redirecting client.
            SCSUtil.setSharedOkHttpClientWithoutCookies(null);
        }
    }
}
