package com.smartadserver.android.library.ui;

import android.content.DialogInterface;

/**
 * Called by the dialog shown to ask user feedback on the displayed ad.
 * This is the OK listener. It sends the transparency report to Smart transparency system
 * and closes the dialog.
 *
 */
class ReportSendListener implements DialogInterface.OnClickListener {

    /**
     * The parent runnable.
     */
    final ShowReportDialogRunnable showReportDialog;

    /**
     * Constructor.
     *
     * @param showReportDialog
     */
    ReportSendListener(ShowReportDialogRunnable showReportDialog) {

        // The report is built on a separate thread. So this click restores viewability and closes
        // the dialog right away, without waiting for the report.
        this.showReportDialog = showReportDialog;
    }

    /**
     * The onClick implementation of the DialogInterface.OnClickListener interface
     *
     * @param dialog the dialog that received the click
     * @param which  the button that was clicked (ex.
     *               {@link android.content.DialogInterface#BUTTON_POSITIVE}) or the position
     *               of the item clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // send the transparency report using a new thread to avoid blocking the caller
        showReportDialog.detector.sendTransparencyReport();

        // make adView transiently viewable again
        showReportDialog.detector.setTransientViewability(true);

        // close the dialog
        dialog.dismiss();
    }
}
