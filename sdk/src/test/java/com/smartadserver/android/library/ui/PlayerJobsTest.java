/*
 * Checks that an MRAID playVideo call starts SASPlayerActivity, and that the player built from
 * that intent plays the given URL at once and has working pause and mute buttons. The buttons are
 * found by walking the whole view tree and comparing each ImageView's bitmap by identity with the
 * shared SASBitmapResources bitmaps. Mute is observed through the AudioManager's music stream
 * volume.
 */
package com.smartadserver.android.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smartadserver.android.library.res.SASBitmapResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends AdViewTestSupport {

    @Test
    public void mraidPlayVideoOpensThePlayerWhichPlaysPausesAndMutes() throws Exception {
        SASBannerView banner = loadedBanner(new BannerEvents());
        // playVideo is called on a separate thread that is joined at once, and the resulting
        // activity start is then awaited on the main looper.
        Thread bridge = new Thread(() -> banner.getMRAIDController().playVideo(server.getBaseUrl() + "/pixel/video.mp4"));
        bridge.start();
        bridge.join();
        // peek leaves the intent queued, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SASPlayerActivity.class.getName(), intent.getComponent().getClassName());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A known, non-zero volume lets the test see mute drop it to 0 and unmute restore 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        SASPlayerActivity player = Robolectric.buildActivity(SASPlayerActivity.class, intent).setup().get();
        List<View> views = new ArrayList<>();
        collect(player.findViewById(android.R.id.content), views);
        SASVideoView video = null;
        ImageView play = null;
        ImageView mute = null;
        for (View view : views) {
            if (view instanceof SASVideoView) {
                video = (SASVideoView) view;
            } else if (view instanceof ImageView && shows((ImageView) view, SASBitmapResources.PAUSE_BUTTON)) {
                // The video plays at once, so the play/pause button shows the pause icon here;
                // after the click, the same view is expected to show the play icon.
                play = (ImageView) view;
            } else if (view instanceof ImageView && shows((ImageView) view, SASBitmapResources.MUTE_BUTTON)) {
                mute = (ImageView) view;
            }
        }
        assertTrue("plays at once", video.isPlaying());
        assertEquals(server.getBaseUrl() + "/pixel/video.mp4", shadowOf(video).getVideoPath());

        play.performClick();
        assertFalse(video.isPlaying());
        assertTrue(shows(play, SASBitmapResources.PLAY_BUTTON));

        mute.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shows(mute, SASBitmapResources.UNMUTE_BUTTON));
        mute.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static boolean shows(ImageView view, Bitmap bitmap) {
        // Only the very same Bitmap instance counts, not an equal-looking image.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap;
    }

    private static void collect(View view, List<View> views) {
        // Depth-first, with each parent listed before its children.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
