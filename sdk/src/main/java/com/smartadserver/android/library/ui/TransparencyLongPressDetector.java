package com.smartadserver.android.library.ui;

import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;

/**
 * A class that detects two fingers long press on SASAdView and asks user if he wants to
 * send a transparency report to Smart for a potential problem with the ad.
 */
class TransparencyLongPressDetector extends SASAdView.TwoFingersLongPressDetector {

    /**
     * The parent SASAdView
     */
    final SASAdView adView;

    /**
     * Flag indicating SASNativeVideoAdLayer viewability status before detecting the long press.
     */
    private boolean videoLayerViewable = false;

    /**
     * Constructor.
     *
     * @param adView
     */
    TransparencyLongPressDetector(SASAdView adView) {
        // TwoFingersLongPressDetector is an inner class of SASAdView, so its enclosing instance
        // must be given explicitly with adView.super().
        adView.super();
        this.adView = adView;
    }

    /**
     * Sets adView transient viewability, used for putting the ad in not viewable while modal dialog
     * for confirming transparency report is shown.
     *
     * @param viewable
     */
    final void setTransientViewability(boolean viewable) {
        // The MRAID controller and the close button countdown both receive the same flag.
        adView.getMRAIDController().setViewable(viewable);
        // The native video layer becomes viewable only if it was viewable when the press was
        // detected. This keeps restoring true from marking a hidden video viewable.
        adView.closeButton.updateCountDownValue(viewable);

        // native video case
        adView.nativeVideoAdLayer.setViewable(viewable && videoLayerViewable);
    }

    /**
     * This method is triggered when the detector detects a two finger long press.
     * This method shows a modal dialog asking the question.
     */
    @Override
    public void onTwoFingersLongPress() {

        // get the current viewability status
        SCSViewabilityStatus status = adView.getSCSViewabilityManager().getViewabilityStatus();

        // This status must be captured before setTransientViewability(false) is called. The later
        // call with true depends on this value taken before the dialog.
        videoLayerViewable = adView.isVideoLayerViewable(status);

        // make the adview not transiently viewable during the modal dialog
        setTransientViewability(false);

        // delegate showing the report dialog to UI thread
        adView.executeOnUIThread(new ShowReportDialogRunnable(this));

    }

    /**
     * Called when user wants to send a transparency report to Smart.
     * This spawns a new thread to gather application information, build attachments and send report.
     */
    public void sendTransparencyReport() {

        // Do the processing, get information and build the attachments in a new thread
        new Thread(new ReportBuilderRunnable(this)).start();
    }
}
