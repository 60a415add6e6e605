/*
 * Holds the data of one video ad: the media URL, its duration in ms, the click-through URL, an
 * optional end-card HTML, and lists of click tracking URLs, tracking events and viewability
 * events. It is a plain mutable bean with no logic. Setters store what they are given and getters
 * return the stored reference, so a list obtained from a getter is the element's own list, and any
 * change made to it is seen by every other reader.
 */
package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.vast.SCSVastTrackingEvent;
import com.smartadserver.android.coresdk.vast.SCSVastViewabilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model of a video ad, as read from the VAST of an ad response.
 */
public class SASNativeVideoAdElement {

    /**
     * Null until a setter gives it a value; nothing here checks that it is a well-formed URL.
     */
    @Nullable
    private String videoUrl;

    /**
     * Duration of the video in ms.
     */
    private long videoDuration;

    @Nullable
    private String clickThroughUrl;

    /**
     * HTML shown once the video has ended, or null.
     */
    @Nullable
    private String endCardHtml;

    @NonNull
    private List<String> clickTrackingUrls = new ArrayList<>();

    @NonNull
    private List<SCSVastTrackingEvent> trackingEvents = new ArrayList<>();

    @NonNull
    private List<SCSVastViewabilityEvent> viewabilityEvents = new ArrayList<>();

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(@Nullable String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Nullable
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setClickThroughUrl(@Nullable String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    @Nullable
    public String getEndCardHtml() {
        return endCardHtml;
    }

    public void setEndCardHtml(@Nullable String endCardHtml) {
        this.endCardHtml = endCardHtml;
    }

    @NonNull
    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    /**
     * The caller's list is stored as given, not copied, so later changes the caller makes to it
     * show up here.
     */
    public void setClickTrackingUrls(@NonNull List<String> clickTrackingUrls) {
        this.clickTrackingUrls = clickTrackingUrls;
    }

    /**
     * The VAST tracking events (start, quartiles, complete...) of the video.
     */
    @NonNull
    public List<SCSVastTrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public void setTrackingEvents(@NonNull List<SCSVastTrackingEvent> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    /**
     * The VAST viewability events (Viewable...) of the video.
     */
    @NonNull
    public List<SCSVastViewabilityEvent> getViewabilityEvents() {
        return viewabilityEvents;
    }

    public void setViewabilityEvents(@NonNull List<SCSVastViewabilityEvent> viewabilityEvents) {
        this.viewabilityEvents = viewabilityEvents;
    }
}
