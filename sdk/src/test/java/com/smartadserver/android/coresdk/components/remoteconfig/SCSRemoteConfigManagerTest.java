/*
 * Robolectric tests of the remote configuration fetch against CoreTestServer. The first test
 * fetches a configuration without a TTL, then a path that answers 404. It expects each fetch to
 * fail with InvalidRemoteConfigException, never to succeed, and to leave nothing under the cache
 * key. The second test stores a valid configuration in the cache beforehand and fetches from a
 * failing URL. It expects both the failure and the cached configuration to reach the listener.
 */
package com.smartadserver.android.coresdk.components.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.CoreTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SCSRemoteConfigManagerTest {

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
                        // Any fetched callback means an invalid answer was accepted.
                        throw new AssertionError("fetched " + path);
                    }

                    @Override
                    public void onConfigurationFetchFailed(@NonNull Exception exception) {
                        failure.set(exception);
                    }
                };
                new SCSRemoteConfigManager(context, listener, server.url(path), null, 2).fetchRemoteConfiguration(7, false);
                // The fetch answers asynchronously, so the failure is polled for up to 5 s.
                assertTrue(CoreTestServer.waitFor(() -> failure.get() != null, 5000));
                assertTrue(failure.get() instanceof SCSRemoteConfigManager.InvalidRemoteConfigException);
            }
            // The key is the prefix plus the id 2 passed to the constructor; null shows that
            // neither answer was stored.
            assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("SCSRemoteConfig2", null));
        }
    }

    @Test
    public void theCachedConfigurationIsAppliedWhileTheServerFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cache is in place before the manager reads it; the
        // key ends with the id 5 passed below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SCSRemoteConfig5", "{\"TTL\":600,\"smart\":{\"networkId\":42}}").commit();
        try (CoreTestServer server = new CoreTestServer()) {
            AtomicReference<Object> networkId = new AtomicReference<>();
            AtomicReference<Exception> failure = new AtomicReference<>();
            new SCSRemoteConfigManager(context, new SCSRemoteConfigManagerListener() {
                @Override
                public void onConfigurationFetched(@NonNull SCSRemoteConfig remoteConfiguration) {
                    networkId.set(remoteConfiguration.getSmartConfiguration().get("networkId"));
                }

                @Override
                public void onConfigurationFetchFailed(@NonNull Exception exception) {
                    failure.set(exception);
                }
            }, server.url("/missing"), null, 5).fetchRemoteConfiguration(7, true);
            assertTrue(CoreTestServer.waitFor(() -> failure.get() != null, 5000));
            // Checked only after the failure arrives, so the cached configuration must have been
            // delivered by then; 42 is boxed as an Integer, so the value must come back as an
            // Integer.
            assertEquals(42, networkId.get());
        }
    }
}
