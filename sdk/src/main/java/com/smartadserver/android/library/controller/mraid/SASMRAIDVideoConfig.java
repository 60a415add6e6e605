/*
 * Carries the playback settings of a video asked for by an MRAID creative as an immutable value
 * that can reach the full screen player through a Parcel. writeToParcel and the private Parcel
 * constructor must use the same field order: the url, then the ratio, then the five flags as 0/1
 * ints. CREATOR is how Android rebuilds the object from that Parcel.
 */
package com.smartadserver.android.library.controller.mraid;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * How the full screen player plays a video that an MRAID creative asked for. Handed to
 * {@link com.smartadserver.android.library.ui.SASPlayerActivity} as an Intent extra.
 */
public class SASMRAIDVideoConfig implements Parcelable {

    @NonNull
    private final String url;
    private final float videoRatio;
    private final boolean autoPlay;
    private final boolean audioMuted;
    private final boolean controls;
    private final boolean loop;
    private final boolean exitStopStyle;

    /**
     * @param url           the URL of the video
     * @param videoRatio    its width divided by its height
     * @param autoPlay      true to start playing at once
     * @param audioMuted    true to start muted
     * @param controls      true to show the play/pause and mute buttons
     * @param loop          true to play again at the end
     * @param exitStopStyle true to leave the player at the end (wins over loop)
     */
    public SASMRAIDVideoConfig(@NonNull String url, float videoRatio, boolean autoPlay, boolean audioMuted,
                               boolean controls, boolean loop, boolean exitStopStyle) {
        this.url = url;
        this.videoRatio = videoRatio;
        this.autoPlay = autoPlay;
        this.audioMuted = audioMuted;
        this.controls = controls;
        this.loop = loop;
        this.exitStopStyle = exitStopStyle;
    }

    /**
     * Rebuilds the config in writeToParcel's order. Java evaluates the arguments left to right, so
     * the string, the float and the five ints are read in the order they were written, and each
     * int other than 0 becomes true.
     */
    private SASMRAIDVideoConfig(@NonNull Parcel in) {
        this(in.readString(), in.readFloat(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
                in.readInt() != 0, in.readInt() != 0);
    }

    @NonNull
    public String getURL() {
        return url;
    }

    public float getVideoRatio() {
        return videoRatio;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean hasControls() {
        return controls;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isExitStopStyle() {
        return exitStopStyle;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeFloat(videoRatio);
        // Booleans are written as ints, 1 for true and 0 for false, which the Parcel constructor
        // reads back with != 0.
        dest.writeInt(autoPlay ? 1 : 0);
        dest.writeInt(audioMuted ? 1 : 0);
        dest.writeInt(controls ? 1 : 0);
        dest.writeInt(loop ? 1 : 0);
        dest.writeInt(exitStopStyle ? 1 : 0);
    }

    /**
     * Android uses this to rebuild the config when the Intent extra is read, and newArray gives
     * typed arrays for lists of configs.
     */
    public static final Creator<SASMRAIDVideoConfig> CREATOR = new Creator<SASMRAIDVideoConfig>() {
        @Override
        public SASMRAIDVideoConfig createFromParcel(Parcel in) {
            return new SASMRAIDVideoConfig(in);
        }

        @Override
        public SASMRAIDVideoConfig[] newArray(int size) {
            return new SASMRAIDVideoConfig[size];
        }
    };
}
