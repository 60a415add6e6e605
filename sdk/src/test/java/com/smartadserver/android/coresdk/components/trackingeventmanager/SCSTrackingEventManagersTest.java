/*
 * Exercises the two tracking-event managers against a local test server. The video manager is
 * built from a factory of VAST events on an 8000 ms video. It fires each event URL when playback
 * or an explicit call reaches it: progress, quartile and start events fire once, and clicks fire
 * on every call. The viewability manager takes a supplier of viewability events. It fires an event
 * once the ad has stayed at or above the event's area for the event's exposition time, and never
 * again after that.
 */
package com.smartadserver.android.coresdk.components.trackingeventmanager;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.vast.SCSVastTrackingEvent;
import com.smartadserver.android.coresdk.vast.SCSVastTrackingEventFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCSTrackingEventManagersTest {

    @Test
    public void videoEventsFireOnceWhenThePlaybackReachesThem() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            List<SCSVastTrackingEvent> events = new ArrayList<>();
            for (String name : new String[]{"start", "firstQuartile", "midpoint", "click"}) {
                events.add(new SCSVastTrackingEvent(name, null, server.url("/v/" + name)));
            }
            // A progress event with a one-second offset, so playback at 2500 ms passes it.
            events.add(new SCSVastTrackingEvent("progress", "00:00:01", server.url("/v/progress")));
            // With 8000 ms the first quartile falls at 2000 ms and the midpoint at 4000 ms, so
            // 2500 ms fires firstQuartile but not midpoint.
            SCSVideoTrackingEventManager manager = new SCSVideoTrackingEventManager(new SCSVastTrackingEventFactory(events, 8000), new HashMap<>());

            manager.playbackProgressedToTime(2500, new HashMap<>());
            // Progressing to the same time a second time fires nothing more, because the progress
            // and quartile events are already consumed.
            manager.playbackProgressedToTime(2500, new HashMap<>());
            manager.trackVideoEvent(SCSConstants.VideoEvent.START, new HashMap<>());
            // Clicks are sent on every call, so two CLICK calls reach /v/click twice.
            manager.trackVideoEvent(SCSConstants.VideoEvent.CLICK, new HashMap<>());
            manager.trackVideoEvent(SCSConstants.VideoEvent.CLICK, new HashMap<>());

            // Waits for the five expected hits: progress, firstQuartile, start and two clicks.
            assertEquals(5, server.await("/v/", 5, 5000).size());
            // Leaves time for any extra hit to arrive before the final list is read, so a
            // duplicate would fail the equality below.
            Thread.sleep(300);
            List<String> fired = server.await("/v/", 0, 0);
            // Sorted so the check does not depend on the order the hits arrived in.
            Collections.sort(fired);
            assertEquals(Arrays.asList("/v/click", "/v/click", "/v/firstQuartile", "/v/progress", "/v/start"), fired);
        }
    }

    @Test
    public void aViewabilityEventFiresOnceAfterItsExpositionTimeOnItsArea() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            // A consumable event that needs 300 ms of exposition on half of the ad's area.
            SCSViewabilityTrackingEvent event = new SCSViewabilityTrackingEvent() {
                @NonNull
                public String getEventName() {
                    return "viewable";
                }

                @NonNull
                public String getEventUrl() {
                    return server.url("/viewable");
                }

                public boolean isEventConsumable() {
                    return true;
                }

                public long getEventExpositionTime() {
                    return 300;
                }

                public double getEventArea() {
                    return 0.5;
                }
            };
            SCSViewabilityTrackingEventManager manager = new SCSViewabilityTrackingEventManager(
                    () -> Collections.singletonList(event), new HashMap<>());
            manager.startViewabilityTracking();
            // 0.4 of the area is below the 0.5 the event needs, so nothing fires within 800 ms.
            manager.viewabilityUpdated(new SCSViewabilityStatus(true, 0.4));
            assertEquals(0, server.await("/viewable", 1, 800).size());
            // At 0.8 the area condition holds, so the event fires after its 300 ms exposition.
            manager.viewabilityUpdated(new SCSViewabilityStatus(true, 0.8));
            assertEquals(1, server.await("/viewable", 1, 3000).size());
            // Staying viewable for another 800 ms and then stopping must not fire the consumed
            // event again.
            Thread.sleep(800);
            manager.stopViewabilityTracking();
            assertEquals(1, server.await("/viewable", 0, 0).size());
        }
    }
}
