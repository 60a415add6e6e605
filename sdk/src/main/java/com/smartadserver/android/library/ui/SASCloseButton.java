/*
 * Shows a per-second countdown on a text control and enables it, with the text "Close" on a red
 * background, once the count reaches zero. The tick runnable is posted on the view's own queue. It
 * decrements the count only while the viewable flag is set, and reschedules itself until the count
 * is zero. Attaching to a window starts the ticks and detaching cancels them, so the count holds
 * while the control is off screen or not viewable.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The close control of an ad. It shows a countdown of the seconds left before it can close the ad,
 * then the word "Close". The countdown only runs while the ad is viewable.
 */
public class SASCloseButton extends TextView {

    /** Seconds left before the button can close the ad. */
    private int countDownValue;

    /** Whether the ad is viewable, so that the countdown runs. */
    private boolean viewable = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick while not viewable does not decrement but still reschedules below, so the
            // count resumes where it stopped; e.g. 5 seconds with 2 hidden ticks take 7 ticks to
            // reach Close.
            if (viewable && countDownValue > 0) {
                countDownValue--;
                refresh();
            }
            if (countDownValue > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * @param countDownSeconds seconds before the button can close the ad, 0 for none
     */
    public SASCloseButton(@NonNull Context context, int countDownSeconds) {
        super(context);
        // A negative duration clamps to 0, so refresh shows Close and enables the control at once.
        countDownValue = Math.max(countDownSeconds, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setPadding(20, 10, 20, 10);
        refresh();
    }

    /**
     * Tells whether the ad is viewable: the countdown holds while it is not.
     */
    public void updateCountDownValue(boolean viewable) {
        this.viewable = viewable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps repeated attaches from running two tick loops, which would count
        // down twice as fast.
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        boolean canClose = countDownValue == 0;
        setEnabled(canClose);
        setText(canClose ? "Close" : String.valueOf(countDownValue));
        setBackgroundColor(canClose ? Color.rgb(198, 40, 40) : Color.rgb(97, 97, 97));
    }
}
