/*
 * Runs ad calls end to end against a local AdServer: native ad loading, header bidding, native
 * mediation and the content of the ad call itself. setUp starts the server, routes the SDK's
 * shared HTTP clients to it, and configures the SDK with the server's site id, its base URL and a
 * custom identifier. tearDown clears the clients and stops the server. Each test loads through an
 * app-facing manager, waits in await while running the main looper, and then checks the result
 * together with the calls the server recorded.
 */
package com.smartadserver.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType;
import com.smartadserver.android.library.headerbidding.SASBiddingManager;
import com.smartadserver.android.library.mediation.SASMediationNativeAdAdapter;
import com.smartadserver.android.library.mediation.SASMediationNativeAdAdapterListener;
import com.smartadserver.android.library.mediation.SASMediationNativeAdContent;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.sellerdefinedobject.SASSellerDefinedAudience;
import com.smartadserver.android.library.util.SASConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The jobs that go through the ad call, run from the app-facing managers against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCallJobsTest {

    /**
     * A new server for each test. adCalls and pixelCalls read back what it received.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        server.start();
        // the app's shared HTTP client, routed to this machine as a proxy would (the remote configuration URL is fixed)
        HttpUrl standIn = HttpUrl.get(server.getBaseUrl());
        // Only the scheme, host and port are replaced. Path and query stay exactly as the SDK
        // built them.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(standIn.host()).port(standIn.port()).build()).build())).build();
        SCSUtil.setSharedOkHttpClient(client);
        // Both shared clients are replaced, so requests with and without cookies take the same
        // route.
        SCSUtil.setSharedOkHttpClientWithoutCookies(client);
        SASConfiguration.getSharedInstance().configure(RuntimeEnvironment.getApplication(), AdServer.SITE_ID);
        // The manual base URL sends ad calls to this server's base URL.
        SASConfiguration.getSharedInstance().setManualBaseUrl(server.getBaseUrl());
        // The custom identifier comes back as custid in the ad call as long as consent allows ids.
        SASConfiguration.getSharedInstance().setCustomIdentifier("user-42");
    }

    @After
    public void tearDown() {
        // Clearing the shared clients stops this test's rewriting client from serving later tests.
        SCSUtil.setSharedOkHttpClient(null);
        SCSUtil.setSharedOkHttpClientWithoutCookies(null);
        server.stop();
    }

    @Test
    public void nativeAdIsDeliveredWithItsClickCountedAndAnUnknownPlacementHasNoAd() {
        // Format 103 on page native. The server answers with insertion 1031, which shows in the
        // title, the privacy URL and the click pixel below.
        SASNativeAdElement ad = (SASNativeAdElement) loadNativeAd(new SASAdPlacement(AdServer.SITE_ID, "native", 103, null));
        assertEquals("Stand-in native ad 1031", ad.getTitle());
        assertEquals(server.getBaseUrl() + "/privacy?iid=1031", ad.getPrivacyUrl());
        AtomicReference<View> clicked = new AtomicReference<>();
        ad.setOnClickListener((view, nativeAd) -> clicked.set(view));
        View view = new View(RuntimeEnvironment.getApplication());
        // Once the view is registered, a click fires the click pixel, starts the landing URL and
        // passes the view to the listener.
        ad.registerView(view, null);
        view.performClick();
        await(() -> server.pixelCalls().contains("/pixel/click?iid=1031"));
        // The landing URL was started as an activity intent from the application.
        assertEquals(server.getBaseUrl() + "/landing?iid=1031", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertSame(view, clicked.get());
        // After unregisterView the view has no click listener, so performClick returns false.
        ad.unregisterView(view);
        assertFalse(view.performClick());
        // no app can open the landing: the click is still told, without a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clicked.set(null);
        // Registering again restores the click, and the listener still gets the view even though
        // no activity can open the landing.
        ad.registerView(view, null);
        view.performClick();
        assertSame(view, clicked.get());

        // A page name the server does not know comes back through the failure callback as
        // SASNoAdToDeliverException, with no ad.
        Object noAd = loadNativeAd(new SASAdPlacement(AdServer.SITE_ID, "unknown", 103, null));
        assertTrue(String.valueOf(noAd), noAd instanceof SASNoAdToDeliverException);
    }

    @Test
    public void biddingManagerDeliversTheServedPriceAndFailsOnAnotherFormat() throws Exception {
        // Format 101 on page interstitial, asked for as an INTERSTITIAL bid in usd. The server
        // answers with a CPM of 2.5 in USD.
        SASAdPlacement interstitial = new SASAdPlacement(AdServer.SITE_ID, "interstitial", 101, null);
        SASBiddingAdResponse response = (SASBiddingAdResponse) bid(interstitial, SASBiddingFormatType.INTERSTITIAL);
        assertEquals(2.5, response.getBiddingAdPrice().getCpm(), 0);
        assertEquals("USD", response.getBiddingAdPrice().getCurrency());
        // The first recorded ad call has hb set to true.
        assertTrue(server.adCalls().get(0).getBoolean("hb"));

        // Asking for the same interstitial placement as a BANNER fails, and the error message
        // names the INTERSTITIAL format.
        Object failure = bid(interstitial, SASBiddingFormatType.BANNER);
        assertTrue(String.valueOf(failure), failure instanceof Exception && ((Exception) failure).getMessage().contains("INTERSTITIAL format"));
    }

    @Test
    public void nativeMediationFallsThroughAFailingAdapterToTheNextCandidate() {
        // The targeting string names two adapter classes in order, and the server answers with a
        // mediation chain of FailingAdapter and then LoadingAdapter.
        SASAdPlacement placement = new SASAdPlacement(AdServer.SITE_ID, "native", 103,
                "adapter=" + FailingAdapter.class.getName() + ";adapter=" + LoadingAdapter.class.getName());
        SASNativeAdElement ad = (SASNativeAdElement) loadNativeAd(placement);
        // FailingAdapter was asked first and reported no fill, so the SDK moved on to
        // LoadingAdapter.
        assertTrue(FailingAdapter.requested);
        SASMediationAdElement mediationAd = ad.getSelectedMediationAd();
        assertEquals(LoadingAdapter.class.getName(), mediationAd.getMediationAdapterClassName());
        // The title comes from LoadingAdapter's proxy, which builds it from placementInfo, here
        // native/103.
        assertEquals("mediated native/103", mediationAd.getMediationAdContent().getNativeAdContent().getTitle());
    }

    @Test
    public void adCallCarriesPlacementTargetingAndConsentAndIdsOnlyWhereConsentAllows() throws Exception {
        // The targeting and the fifth argument come back unchanged as tgt and schain in the ad
        // call.
        SASAdPlacement placement = new SASAdPlacement(AdServer.SITE_ID, "native", 103, "sport=tennis", "c2NoYWlu");
        placement.setSellerDefinedAudiences(Collections.singletonList(new SASSellerDefinedAudience("7", "sports fans", null)));
        loadNativeAd(placement);
        JSONObject call = server.adCalls().get(0);
        assertEquals(AdServer.SITE_ID, call.getInt("siteid"));
        assertEquals("native", call.getString("pgname"));
        assertEquals(103, call.getInt("fmtid"));
        assertEquals("sport=tennis", call.getString("tgt"));
        assertEquals("c2NoYWlu", call.getString("schain"));
        assertEquals("sports fans", call.getJSONArray("sda").getJSONObject(0).getString("name"));
        // With no consent stored yet, the custom identifier is sent.
        assertEquals("user-42", call.getString("custid"));

        // under GDPR with no consent string, the ids stay home while the consent strings go
        Context appContext = SCSUtil.getLastKnownApplicationContext();
        // GDPR applies but no TCF string is stored, and the US privacy string is 1YNN.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("IABTCF_gdprApplies", 1)
                .putString("IABUSPrivacy_String", "1YNN").commit();
        loadNativeAd(placement);
        call = server.adCalls().get(1);
        // Neither custid nor uid is sent, while us_privacy carries the stored string unchanged.
        assertFalse(call.has("custid"));
        assertFalse(call.has("uid"));
        assertEquals("1YNN", call.getString("us_privacy"));
    }

    /**
     * @return the native ad, or the failure
     */
    private Object loadNativeAd(SASAdPlacement placement) {
        // Holds the ad or the exception from whichever callback fires first. A non-null value ends
        // the wait.
        AtomicReference<Object> result = new AtomicReference<>();
        SASNativeAdManager manager = new SASNativeAdManager(RuntimeEnvironment.getApplication(), placement);
        manager.setNativeAdListener(new SASNativeAdManager.NativeAdListener() {
            @Override
            public void onNativeAdLoaded(@NonNull SASNativeAdElement nativeAdElement) {
                result.set(nativeAdElement);
            }

            @Override
            public void onNativeAdFailedToLoad(@NonNull Exception e) {
                result.set(e);
            }
        });
        manager.loadNativeAd();
        await(() -> result.get() != null);
        // The manager is destroyed once the result is captured. The returned ad element stays
        // usable for the click checks.
        manager.onDestroy();
        return result.get();
    }

    /**
     * @return the bidding response, or the failure
     */
    private Object bid(SASAdPlacement placement, SASBiddingFormatType formatType) {
        AtomicReference<Object> result = new AtomicReference<>();
        // The listener stores either outcome in result, and load starts the call.
        new SASBiddingManager(RuntimeEnvironment.getApplication(), placement, formatType, "usd", new SASBiddingManager.SASBiddingManagerListener() {
            @Override
            public void onBiddingManagerAdLoaded(@NonNull SASBiddingAdResponse bidAdResponse) {
                result.set(bidAdResponse);
            }

            @Override
            public void onBiddingManagerAdFailedToLoad(@NonNull Exception e) {
                result.set(e);
            }
        }).load();
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Waits for the condition, running the main looper meanwhile (listeners and mediation adapters run there).
     */
    private static void await(BooleanSupplier condition) {
        // A 10-second deadline. Once it passes, assertTrue fails the test with the message timed
        // out.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the callbacks posted to the main looper, and the short sleep lets
            // background work progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * An app's mediation adapter whose network has no ad.
     */
    public static class FailingAdapter implements SASMediationNativeAdAdapter {
        /**
         * Static, so the test can read it after the SDK creates the adapter from its class name.
         * Nothing resets it, so it stays true once any test has run the adapter.
         */
        static boolean requested;

        @Override
        public void requestNativeAd(@NonNull Context context, @NonNull String placementInfo, @NonNull Map<String, Object> parameters,
                                    @NonNull SASMediationNativeAdAdapterListener listener) {
            requested = true;
            // Fails at once with no fill, which sends the SDK on to the next adapter.
            listener.adRequestFailed("no fill", true);
        }

        @Override
        public void onDestroy() {
        }
    }

    /**
     * An app's mediation adapter whose network loads a native ad titled after the placement info.
     */
    public static class LoadingAdapter implements SASMediationNativeAdAdapter {
        @Override
        public void requestNativeAd(@NonNull Context context, @NonNull String placementInfo, @NonNull Map<String, Object> parameters,
                                    @NonNull SASMediationNativeAdAdapterListener listener) {
            // The dynamic proxy answers getTitle with mediated plus placementInfo, and returns
            // null for every other method.
            listener.onNativeAdLoaded((SASMediationNativeAdContent) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{SASMediationNativeAdContent.class},
                    (proxy, method, args) -> method.getName().equals("getTitle") ? "mediated " + placementInfo : null));
        }

        @Override
        public void onDestroy() {
        }
    }
}
