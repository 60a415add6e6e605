package com.smartadserver.android.coresdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfig;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManager;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SCSConfigurationTest {

    @Test
    public void configureFetchesCachesAndAppliesTheRemoteConfiguration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CoreTestServer server = new CoreTestServer()) {
            String adServer = server.url("/ads");
            server.bodies.put("/config/7", "{\"TTL\":600,\"smart\":{\"networkId\":42,\"adCallBaseURL\":\"" + adServer
                    + "\",\"adCallAdditionalParameters\":{\"post\":{\"iabFrameworks\":[3,7]}}}}");
            SCSConfiguration configuration = new SCSConfiguration();
            configuration.configure(context, 7, new SCSRemoteConfigManager(context, configuration,
                    server.url("/config/siteIdPlaceholder"), null, 1));

            assertTrue(CoreTestServer.waitFor(() -> configuration.getNetworkId() == 42, 5000));
            assertEquals(adServer, configuration.getBaseUrl());
            assertEquals("3,7", configuration.getIabFrameworksIfAny());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("SCSRemoteConfig1", "").contains("\"networkId\":42"));

            configuration.setManualBaseUrl(server.url("/manual"));
            assertEquals(server.url("/manual"), configuration.getBaseUrl());
        }
    }

    @Test
    public void aConfigurationWithoutTtlOrAnErrorAnswerIsRefusedAndNotCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CoreTestServer server = new CoreTestServer()) {
            server.bodies.put("/noTtl", "{\"smart\":{\"networkId\":42}}");
            for (String path : new String[]{"/noTtl", "/missing"}) {
                AtomicReference<Exception> failure = new AtomicReference<>();
                SCSRemoteConfigManagerListener listener = new SCSRemoteConfigManagerListener() {
                    @Override
                    public void onConfigurationFetched(@NonNull SCSRemoteConfig remoteConfiguration) {
                        throw new AssertionError("fetched " + path);
                    }

                    @Override
                    public void onConfigurationFetchFailed(@NonNull Exception exception) {
                        failure.set(exception);
                    }
                };
                new SCSRemoteConfigManager(context, listener, server.url(path), null, 2).fetchRemoteConfiguration(7, false);
                assertTrue(CoreTestServer.waitFor(() -> failure.get() != null, 5000));
                assertTrue(failure.get() instanceof SCSRemoteConfigManager.InvalidRemoteConfigException);
            }
            assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("SCSRemoteConfig2", null));
        }
    }
}
