/*
 * Checks that the viewability manager reports a 100 by 100 view in a visible activity as fully
 * viewable, and then as not viewable once the view is made invisible. Statuses reach a thread-safe
 * list through the manager's listener. A helper drives the main looper until a new status arrives.
 */
package com.smartadserver.android.coresdk.components.viewabilitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SCSViewabilityManagerTest {

    @Test
    public void reportsTheViewVisibleThenHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(100, 100));
        // A CopyOnWriteArrayList, because statuses may be added from another thread while the test
        // reads them.
        List<SCSViewabilityStatus> statuses = new CopyOnWriteArrayList<>();
        SCSViewabilityManager manager = SCSViewabilityManager.fromDefaultReferenceView(activity, view, statuses::add);

        // the window manager shows the app's window, as on a device
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(view);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        // Runs the queued main-looper work, so the window is shown and laid out before tracking
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        manager.startViewabilityTracking();
        SCSViewabilityStatus visible = awaitStatus(statuses);
        assertTrue(visible.isViewable());
        assertEquals(1.0, visible.getPercentage(), 0.01);

        // Hiding the view must produce a new status that is not viewable.
        view.setVisibility(View.INVISIBLE);
        SCSViewabilityStatus hidden = awaitStatus(statuses);
        manager.stopViewabilityTracking();
        assertFalse(hidden.isViewable());
    }

    /** Runs the main looper until the manager reports a new status, and returns it. */
    private static SCSViewabilityStatus awaitStatus(List<SCSViewabilityStatus> statuses) throws InterruptedException {
        // Waits up to 100 rounds of 20 ms, about two seconds, for the list to grow. On timeout it
        // returns the last known status, so the caller's assertion then checks the old one.
        int known = statuses.size();
        for (int i = 0; i < 100 && statuses.size() == known; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return statuses.get(statuses.size() - 1);
    }
}
