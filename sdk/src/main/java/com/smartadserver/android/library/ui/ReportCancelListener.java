package com.smartadserver.android.library.ui;

import android.content.DialogInterface;

/**
 * Called by the dialog shown to ask user feedback on the displayed ad.
 * This is the cancel listener. It closes the dialog and makes the adView transiently viewable again.
 *
 */
class ReportCancelListener implements DialogInterface.OnClickListener {

    /**
     * The parent runnable
     */
    final ShowReportDialogRunnable showReportDialog;

    /**
     * Constructor.
     *
     * @param showReportDialog
     */
    ReportCancelListener(ShowReportDialogRunnable showReportDialog) {

        // The listener reaches the detector through the runnable that built the dialog. Cancelling
        // only restores the transient viewability that was set to false on the long press; no
        // report is built or sent.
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

        // close the dialog
        dialog.dismiss();

        // make adView transiently viewable again
        showReportDialog.detector.setTransientViewability(true);
    }
}
