package com.smartadserver.android.library.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.smartadserver.android.library.R;
import com.smartadserver.android.library.util.SASLibraryInfo;

/**
 * Shows the send or cancel question after a two-finger long press. Each button gets this runnable
 * so it can reach the detector and make the ad transiently viewable again.
 */
class ShowReportDialogRunnable implements Runnable {

    /**
     * The parent detector.
     */
    final TransparencyLongPressDetector detector;

    /**
     * Constructor.
     *
     * @param detector
     */
    ShowReportDialogRunnable(TransparencyLongPressDetector detector) {

        this.detector = detector;
    }

    /**
     * Method to be run on UI when user is ready to send a transparency report.
     * This method shows a modal dialog asking the question.
     */
    @Override
    public void run() {
        // Any failure here is swallowed. The ad then stays transiently not viewable, because only
        // the dialog buttons set it back to true.
        try {
            // get a good context object
            Context context = detector.adView.getExpandParentContainer()!=null && detector.adView.getExpandParentContainer().getContext()!=null ? detector.adView.getExpandParentContainer().getContext() : detector.adView.getContext();

            // show the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(detector.adView.getResources().getString(R.string.sas_transparencyreport_dialog_report_title, SASLibraryInfo.getSharedInstance().getVersion()))
                    .setMessage(detector.adView.getResources().getString(R.string.sas_transparencyreport_dialog_report_message))
                    .setPositiveButton(detector.adView.getResources().getString(R.string.sas_transparencyreport_dialog_report_button_send), new ReportSendListener(this))
                    .setNegativeButton(detector.adView.getResources().getString(R.string.sas_transparencyreport_dialog_report_button_cancel), new ReportCancelListener(this));

            // The expand parent container's context is used when it and its context exist;
            // otherwise the ad view's own context is used.
            builder.show();
        } catch (Throwable t) {
            // errors while showing the dialog are ignored
        }

    }
}
