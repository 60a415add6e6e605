/*
 * Drives ExampleActivity end to end under Robolectric against a local AdServer. run starts the
 * server, launches the Activity for two placements in turn, and stops the server in a finally
 * block even when a run throws. Each runActivity call builds the Intent from the server's base URL
 * and site id. It then pumps the main looper until one second after the server records a new ad
 * call, or until five seconds pass.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Runs the example as its host would: starts the ad server stand-in on a free loopback port, then
 * the example Activity under Robolectric, once for a placement that the stand-in serves and once for
 * one it does not know, running the main looper while the banner loads.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        server.start();
        System.out.println("ad server stand-in at " + server.getBaseUrl());
        try {
            runActivity(server, "banner", 100);
            runActivity(server, "unknown", 999);
        } finally {
            server.stop();
        }
    }

    private static void runActivity(AdServer server, String pageName, long formatId) throws InterruptedException {
        System.out.println("placement " + AdServer.SITE_ID + "/" + pageName + "/" + formatId + ":");
        // Counting calls before the launch lets the loop notice only this run's ad call, because
        // the server's list still holds calls from earlier runs.
        int callsBefore = server.adCalls().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_BASE_URL, server.getBaseUrl())
                .putExtra(ExampleActivity.EXTRA_SITE_ID, AdServer.SITE_ID)
                .putExtra(ExampleActivity.EXTRA_PAGE_NAME, pageName)
                .putExtra(ExampleActivity.EXTRA_FORMAT_ID, formatId);
        // setup drives the Activity through create, start and resume, so onCreate and its loadAd
        // run inside this call.
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // the banner reports once the ad call is answered and the answer handled on the main thread
        long end = System.currentTimeMillis() + 5000;
        long answered = Long.MAX_VALUE;
        // Stops at the earlier of the five-second deadline and one second after the ad call was
        // seen. For example, a call first seen 300 ms in ends the loop near 1300 ms, while no call
        // keeps it running the full 5000 ms.
        while (System.currentTimeMillis() < Math.min(end, answered + 1000)) {
            // Runs the tasks queued on the main looper, which would otherwise not run while the
            // test thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (answered == Long.MAX_VALUE && server.adCalls().size() > callsBefore) {
                answered = System.currentTimeMillis();
            }
        }
    }
}
