package com.smartadserver.android.library.ui;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEvent;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.vast.SCSVastTrackingEventFactory;
import com.smartadserver.android.library.components.videotracking.SASVideoTrackingEventManagerDefault;
import com.smartadserver.android.library.components.viewability.SASViewabilityTrackingEventManagerDefault;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The layer of a {@link SASAdView} that plays the video of a video ad (VAST): the media file that the
 * VAST model chose. It plays while attached to a window, reports its progress to the video tracking
 * manager and to the ad view's Open Measurement session, its exposure to the viewability tracking
 * manager, opens its click-through URL when clicked, and at the end fires the ad's reward and shows
 * its end card, if any.
 */
public class SASNativeVideoLayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = SASNativeVideoLayer.class.getSimpleName();

    /** Interval between two progress reports, in ms. */
    private static final int PROGRESS_INTERVAL_MS = 250;

    @NonNull
    private final SASAdView adView;

    @NonNull
    private final TextureView textureView;

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private SASAdElement adElement;

    @Nullable
    private MediaPlayer mediaPlayer;

    @Nullable
    private Surface surface;

    @Nullable
    private SASVideoTrackingEventManagerDefault videoTrackingEventManager;

    @Nullable
    private SASViewabilityTrackingEventManagerDefault viewabilityTrackingEventManager;

    /** The end card shown over the video once it completed, if any. */
    @Nullable
    private WebView endCard;

    /** The duration of the video in ms, as the tracking offsets were computed from it. */
    private long duration;

    private boolean prepared;
    private boolean completed;
    private boolean started;

    /** The number of quartiles of the video (0 to 3) reported to Open Measurement. */
    private int quartilesReported;

    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && videoTrackingEventManager != null && mediaPlayer.isPlaying()) {
                videoTrackingEventManager.playbackProgressedToTime(mediaPlayer.getCurrentPosition());
                reportQuartiles(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SASNativeVideoLayer(@NonNull SASAdView adView) {
        super(adView.getContext());
        this.adView = adView;
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClicked();
            }
        });
    }

    /**
     * Loads the video of the ad element, which starts playing once it is prepared and this layer is
     * attached to a window.
     *
     * @return false if the ad element has no video
     */
    public boolean loadAd(@NonNull SASAdElement adElement) {
        release();
        SASNativeVideoAdElement videoAdElement = adElement.getNativeVideoAdElement();
        if (videoAdElement == null || videoAdElement.getVideoUrl() == null) {
            return false;
        }
        this.adElement = adElement;
        prepared = false;
        completed = false;
        started = false;
        quartilesReported = 0;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                SASLog.getSharedInstance().logDebug(TAG, "Video playback error " + what + "/" + extra);
                release();
                return true;
            }
        });
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(videoAdElement.getVideoUrl());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            SASLog.getSharedInstance().logDebug(TAG, "Can not play video " + videoAdElement.getVideoUrl() + ": " + e);
            release();
            return false;
        }
        return true;
    }

    private void onVideoPrepared(@NonNull MediaPlayer mp) {
        SASNativeVideoAdElement videoAdElement = adElement.getNativeVideoAdElement();
        duration = videoAdElement.getVideoDuration() > 0 ? videoAdElement.getVideoDuration() : mp.getDuration();
        SCSVastTrackingEventFactory factory = new SCSVastTrackingEventFactory(videoAdElement.getTrackingEvents(), duration);
        videoTrackingEventManager = new SASVideoTrackingEventManagerDefault(factory, false);
        List<SCSTrackingEvent> viewabilityEvents = new ArrayList<>(videoAdElement.getViewabilityEvents());
        viewabilityTrackingEventManager = new SASViewabilityTrackingEventManagerDefault(() -> viewabilityEvents, this);
        prepared = true;
        SCSOpenMeasurementManager.AdViewSession session = getOpenMeasurementSession();
        if (session != null) {
            // not skippable (negative skip offset), and played on its own
            session.onVideoAdLoaded(-1, true);
        }
        startIfPossible();
    }

    private void startIfPossible() {
        if (prepared && !completed && mediaPlayer != null && isAttachedToWindow() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            viewabilityTrackingEventManager.startViewabilityTracking();
            handler.removeCallbacks(progressReporter);
            handler.post(progressReporter);
            SCSOpenMeasurementManager.AdViewSession session = getOpenMeasurementSession();
            if (session != null && started) {
                session.onVideoResumed();
            } else if (session != null) {
                // the player plays at its full volume, which nothing changes
                session.onVideoStart(duration / 1000f, 1);
            }
            started = true;
        }
    }

    /**
     * Reports to Open Measurement each quartile of the video that the playback position has passed.
     */
    private void reportQuartiles(long position) {
        SCSOpenMeasurementManager.AdViewSession session = getOpenMeasurementSession();
        for (; session != null && quartilesReported < 3 && position >= duration * (quartilesReported + 1) / 4; quartilesReported++) {
            if (quartilesReported == 0) {
                session.onVideoFirstQuartile();
            } else if (quartilesReported == 1) {
                session.onVideoMidPoint();
            } else {
                session.onVideoThirdQuartile();
            }
        }
    }

    /**
     * @return the Open Measurement session of the ad view, which measures this layer while it shows a video, or null
     */
    @Nullable
    private SCSOpenMeasurementManager.AdViewSession getOpenMeasurementSession() {
        return SCSOpenMeasurementManager.getInstance().getSession(adView.getMeasuredAdView());
    }

    private void onVideoCompleted() {
        completed = true;
        handler.removeCallbacks(progressReporter);
        // the last progress report may come before the end: report the end itself
        videoTrackingEventManager.playbackProgressedToTime(duration);
        viewabilityTrackingEventManager.stopViewabilityTracking();
        reportQuartiles(duration);
        SCSOpenMeasurementManager.AdViewSession session = getOpenMeasurementSession();
        if (session != null) {
            session.onVideoComplete();
        }
        SASReward reward = adElement.getReward();
        if (reward != null) {
            adView.fireReward(reward);
        }
        String endCardHtml = adElement.getNativeVideoAdElement().getEndCardHtml();
        if (endCardHtml != null) {
            endCard = new WebView(getContext());
            endCard.loadDataWithBaseURL(null, endCardHtml, "text/html", "UTF-8", null);
            addView(endCard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adView.fireEndCardDisplayed(this);
        }
    }

    /**
     * A click on the video calls its click pixels and opens its click-through URL, as a click on the ad.
     */
    private void onVideoClicked() {
        SASNativeVideoAdElement videoAdElement = adElement != null ? adElement.getNativeVideoAdElement() : null;
        if (videoAdElement != null && videoAdElement.getClickThroughUrl() != null) {
            for (String url : videoAdElement.getClickTrackingUrls()) {
                SCSPixelManager.getSharedInstance(getContext()).callPixel(url, true);
            }
            adView.getMRAIDController().open(videoAdElement.getClickThroughUrl());
        }
    }

    /**
     * @return the playback position in ms
     */
    public long getCurrentPosition() {
        MediaPlayer player = mediaPlayer;
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Tells whether this layer is viewable, for the viewability tracking of the video.
     */
    public void setViewable(boolean viewable) {
        if (viewabilityTrackingEventManager != null) {
            viewabilityTrackingEventManager.viewabilityUpdated(new SCSViewabilityStatus(viewable, viewable ? 1 : 0));
        }
    }

    /**
     * Stops the video and frees the player and the end card.
     */
    public void release() {
        handler.removeCallbacks(progressReporter);
        if (endCard != null) {
            removeView(endCard);
            endCard.destroy();
            endCard = null;
        }
        if (viewabilityTrackingEventManager != null) {
            viewabilityTrackingEventManager.stopViewabilityTracking();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startIfPossible();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressReporter);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            SCSOpenMeasurementManager.AdViewSession session = getOpenMeasurementSession();
            if (session != null) {
                session.onVideoPaused();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
