/*
 * Parses VAST documents with SCSVastManager.parseVast, while a local test server serves the
 * documents that wrappers point to. The wrapper builder produces a VAST 3.0 wrapper whose
 * impression, error, start-tracking and metric URLs sit on the test server, so the tests can see
 * what the parser merges into the final ad and which error pixels it calls. The tests cover a
 * wrapper resolved to an inline linear ad, media file choice on a slow network, and the VAST error
 * code for each kind of failure.
 */
package com.smartadserver.android.coresdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.smartadserver.android.coresdk.CoreTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCSVastManagerTest {

    /**
     * Builds a wrapper that points at uri. Its error URL carries [ERRORCODE], so each failure's
     * code shows in the path the server records, for example /err/wrapper?c=300.
     */
    private static String wrapper(String uri, String url) {
        return "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>W</AdSystem><VASTAdTagURI><![CDATA[" + uri + "]]></VASTAdTagURI>"
                + "<Impression>" + url + "/imp/wrapper</Impression><Error><![CDATA[" + url + "/err/wrapper?c=[ERRORCODE]]]></Error>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">" + url + "/t/wrapper-start</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives><Extensions><Extension type=\"metrics\"><Metrics>"
                + "<Metric name=\"viewcount\">" + url + "/viewcount</Metric></Metrics></Extension></Extensions></Wrapper></Ad></VAST>";
    }

    @Test
    public void aWrapperAndItsInlineAdParseIntoALinearCreativeWithItsMediaFileAndTracking() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            // The base URL with an empty path, put in front of every path in the documents.
            String url = server.url("");
            server.bodies.put("/inline.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"inline-1\"><InLine>"
                    + "<AdSystem>Test</AdSystem><Impression><![CDATA[" + url + "/imp/inline]]></Impression>"
                    + "<Creatives><Creative id=\"11\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:10</Duration><TrackingEvents>"
                    + "<Tracking event=\"start\">" + url + "/t/inline-start</Tracking><Tracking event=\"complete\">" + url + "/t/complete</Tracking>"
                    + "</TrackingEvents><VideoClicks><ClickThrough>https://advertiser.example/</ClickThrough></VideoClicks><MediaFiles>"
                    + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1920\" height=\"1080\" bitrate=\"4000\">" + url + "/high.mp4</MediaFile>"
                    + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"1200\">" + url + "/mid.mp4</MediaFile>"
                    + "<MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"640\" height=\"360\" bitrate=\"1000\">" + url + "/flash.flv</MediaFile>"
                    + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");

            // The wrapper is followed to inline.xml, and the two documents are merged into one ad
            // that takes the inline ad's id.
            SCSVastAd ad = SCSVastManager.parseVast(wrapper(url + "/inline.xml", url), 5000, null);

            assertEquals("inline-1", ad.getId());
            // Impressions are merged inline first, then wrapper.
            assertEquals(Arrays.asList(url + "/imp/inline", url + "/imp/wrapper"), ad.getImpressionUrlList());
            SCSVastLinearCreative linear = ad.getLinearCreatives().get(0);
            // The creative's id attribute of 11 is read as a number.
            assertEquals(11, linear.getCreativeId());
            assertEquals("00:00:10", linear.getDuration());
            assertEquals("https://advertiser.example/", linear.getClickThroughUrl());
            // the flv is not playable; mid is the best under the bitrate cap and the lowest on a slow network
            assertEquals(url + "/mid.mp4", linear.getMostSuitableMediaFile().getUrl());
            List<String> tracking = new ArrayList<>();
            // Tracking events list the inline ones first and then the wrapper's start, so start
            // appears twice, once per document.
            for (SCSVastTrackingEvent event : linear.getTrackingEventList()) {
                tracking.add(event.getEventName() + " " + event.getEventUrl());
            }
            assertEquals(Arrays.asList("start " + url + "/t/inline-start", "complete " + url + "/t/complete",
                    "start " + url + "/t/wrapper-start"), tracking);
            // The wrapper's metric extension is carried into the ad's metric events.
            assertEquals("viewcount", ad.getMetricEvents().get(0).getEventName());
            // A Viewable event is present although neither document declares one.
            assertEquals("Viewable", ad.getViewabilityEvents().get(0).getEventName());
        }
    }

    @Test
    public void aSlowNetworkTakesTheLoneFileWithABitrateEvenFirstInTheList() throws Exception {
        // UMTS makes the network count as slow when a media file is chosen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        // Two playable mp4 files: the first has a bitrate of 800, and the second has no bitrate.
        SCSVastAd ad = SCSVastManager.parseVast("<VAST version=\"3.0\"><Ad><InLine><AdSystem>Test</AdSystem><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"800\">https://cdn.example/rated.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"320\" height=\"180\">https://cdn.example/small.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>", 5000, null);
        // sorted by bitrate then reversed, the file with a bitrate comes first
        assertEquals("https://cdn.example/rated.mp4", ad.getLinearCreatives().get(0).getMostSuitableMediaFile().getUrl());
    }

    @Test
    public void failuresCallTheWrapperErrorPixelsWithTheirVastCode() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            String url = server.url("");
            // Valid VAST with no Ad element, which gives NO_AD_IN_VAST, code 303.
            server.bodies.put("/empty.xml", "<VAST version=\"3.0\"></VAST>");
            // loop.xml is a wrapper that points to itself, so the chain ends only when the wrapper
            // limit is reached.
            server.bodies.put("/loop.xml", wrapper(url + "/loop.xml", url));
            // Each case holds the document, the expected error name and the code expected in the
            // wrapper's error pixel. The last case is not valid XML and has no wrapper, so it has
            // no pixel and logs code 100.
            String[][] cases = {
                    {wrapper(url + "/missing.xml", url), "GENERAL_WRAPPER_ERROR", "300"},
                    {wrapper(url + "/empty.xml", url), "NO_AD_IN_VAST", "303"},
                    {wrapper(url + "/loop.xml", url), "WRAPPER_LIMIT_REACHED", "302"},
                    {"<VAST><Ad>", "XML_PARSING_ERROR", null}};
            for (String[] vastCase : cases) {
                List<String> logged = new ArrayList<>();
                try {
                    // The callback records each reported error by name and VAST code, and exactly
                    // one entry is expected per case.
                    SCSVastManager.parseVast(vastCase[0], 5000, (name, message, vastCode, smartCode, document, info) -> logged.add(name + " " + vastCode));
                    // Reaching fail means parseVast returned instead of throwing.
                    fail(vastCase[1]);
                } catch (SCSVastParsingException e) {
                    assertEquals(vastCase[1], e.getVastError().name());
                }
                assertEquals(Arrays.asList(vastCase[1] + " " + (vastCase[2] != null ? vastCase[2] : "100")), logged);
                if (vastCase[2] != null) {
                    // The wrapper's error pixel is called with the code in place of [ERRORCODE].
                    assertTrue(server.await("/err/wrapper?c=" + vastCase[2], 1, 5000).size() > 0);
                }
            }
            // Only the loop case produces code 302, so all six hits are error pixels from the
            // wrappers in its chain.
            assertEquals(6, server.await("/err/wrapper?c=302", 6, 5000).size());
        }
    }
}
