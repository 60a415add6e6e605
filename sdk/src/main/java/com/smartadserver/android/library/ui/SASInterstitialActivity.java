/*
 * Hosts an interstitial in a full screen activity. The interstitial view is taken out of the
 * manager's shared id map by the id extra of the intent, bound to this activity, expanded into a
 * frame layout and shown. Back closes the interstitial instead of leaving the activity.
 */
package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * The full screen activity in which {@link SASInterstitialManager} shows an interstitial: it finds
 * the interstitial view by the id of its intent, expands it in its content and closes it on back.
 */
public class SASInterstitialActivity extends Activity {

    @Nullable
    private SASInterstitialManager.InterstitialView interstitialView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);

        // Removing instead of reading lets each id open at most once; a missing extra gives -1,
        // and an id with no view finishes the activity at once.
        interstitialView = SASInterstitialManager.idsToInterstitials.remove(getIntent().getLongExtra(SASInterstitialManager.INTERSTITIAL_ID, -1));
        if (interstitialView == null) {
            finish();
            return;
        }
        interstitialView.hostingActivity = this;
        interstitialView.setExpandParentContainer(content);
        interstitialView.show(false);
    }

    @Override
    public void onBackPressed() {
        if (interstitialView != null) {
            interstitialView.close();
        } else {
            super.onBackPressed();
        }
    }
}
