/*
 * Extends the platform VideoView for the full screen player. It can be placed at absolute bounds,
 * mutes by turning the device's music stream to 0, and creates the buffering wheel and the play
 * and mute buttons that the player lays over it in a RelativeLayout. Muting is tracked by
 * mutedVolume alone: -1 means not muted, and any other value is the stream volume to restore.
 * setMutedVolume lets the caller hand that state over. The button icons reflect the state at the
 * moment each button is created.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.res.SASBitmapResources;

/**
 * The {@link VideoView} of the full screen player, with the controls that the player lays over it.
 * Muting turns the music stream down to 0 and keeps the volume to give back on unmute.
 */
public class SASVideoView extends VideoView {

    /** Margin of the control buttons, in pixels. */
    private static final int BUTTON_MARGIN = 10;

    @NonNull
    private final AudioManager audioManager;

    /** The volume to give back on unmute, -1 while not muted. */
    private int mutedVolume = -1;

    public SASVideoView(@NonNull Context context) {
        super(context);
        // The music stream volume is system wide, so muting here silences that stream for every
        // app until unmute.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Places the video at the given position and size in its parent.
     */
    public void setBounds(int x, int y, int width, int height) {
        // layout takes right and bottom edges, so width and height are added to the origin.
        layout(x, y, x + width, y + height);
    }

    public void muteAudio() {
        // Muting twice keeps the first saved volume; saving again would store 0, and unmute would
        // then stay silent.
        if (mutedVolume == -1) {
            mutedVolume = getCurrentVolume();
            // Flags 0 change the volume without showing the system volume panel or playing a
            // sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

    public void unMuteAudio() {
        // Only a saved volume is restored, so unmuting a view that is not muted leaves the volume
        // as the user set it.
        if (mutedVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mutedVolume, 0);
            mutedVolume = -1;
        }
    }

    public boolean isMuted() {
        return mutedVolume != -1;
    }

    /**
     * @return the volume of the music stream
     */
    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the volume to give back on unmute; -1 marks the video as not muted.
     */
    public void setMutedVolume(int mutedVolume) {
        // No range check: any value other than -1 makes isMuted true and is written back to the
        // stream by unMuteAudio.
        this.mutedVolume = mutedVolume;
    }

    /**
     * Adds a progress wheel in the middle of the layout.
     */
    @NonNull
    public ProgressBar addBufferingProgressBar(@NonNull Context context, @NonNull RelativeLayout layout) {
        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, lp);
        return progressBar;
    }

    /**
     * Adds the play/pause button at the bottom left of the layout.
     */
    @NonNull
    public ImageView addPlayButton(@NonNull Context context, @NonNull RelativeLayout layout, @NonNull View.OnClickListener listener) {
        // The icon shows the action: pause while playing and play otherwise, picked once when the
        // button is added.
        Bitmap bitmap = isPlaying() ? SASBitmapResources.PAUSE_BUTTON : SASBitmapResources.PLAY_BUTTON;
        return addButton(context, layout, listener, bitmap, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    /**
     * Adds the mute button at the bottom right of the layout.
     */
    @NonNull
    public ImageView addMuteButton(@NonNull Context context, @NonNull RelativeLayout layout, @NonNull View.OnClickListener listener) {
        // The icon offers unmute while muted and mute otherwise, picked once when the button is
        // added.
        Bitmap bitmap = isMuted() ? SASBitmapResources.UNMUTE_BUTTON : SASBitmapResources.MUTE_BUTTON;
        return addButton(context, layout, listener, bitmap, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    @NonNull
    private ImageView addButton(@NonNull Context context, @NonNull RelativeLayout layout, @NonNull View.OnClickListener listener,
                                @NonNull Bitmap bitmap, int horizontalRule) {
        // Both buttons sit on the bottom edge; the caller's rule picks the left or right side.
        ImageView button = getImageViewButton(context, bitmap, horizontalRule, RelativeLayout.ALIGN_PARENT_BOTTOM);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Creates a button showing the bitmap, placed in a {@link RelativeLayout} by the two rules.
     */
    @NonNull
    public static ImageView getImageViewButton(@NonNull Context context, @NonNull Bitmap bitmap, int horizontalRule, int verticalRule) {
        ImageView button = new ImageView(context);
        button.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(horizontalRule);
        lp.addRule(verticalRule);
        // The margin is in pixels, not dp, so it looks smaller on dense screens.
        lp.setMargins(BUTTON_MARGIN, BUTTON_MARGIN, BUTTON_MARGIN, BUTTON_MARGIN);
        button.setLayoutParams(lp);
        return button;
    }
}
