package com.smartadserver.android.library.ui;

import android.content.DialogInterface;

/**
 * Called by the dialog informing the user no application was found to send transparency report.
 * This is the ok listener. It closes the error dialog and makes the adView transiently viewable again.
 *
 */
class EmailErrorOkListener implements DialogInterface.OnClickListener {

    /**
     * The parent runnable
     */
    final ShowEmailErrorRunnable showEmailError;

    /**
     * Constructor.
     *
     * @param showEmailError
     */
    EmailErrorOkListener(ShowEmailErrorRunnable showEmailError) {

        // The detector is reached through the error runnable and its report builder. The send
        // listener has already set viewability back to true before this dialog appears, so this
        // call repeats it.
        this.showEmailError = showEmailError;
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
        showEmailError.reportBuilder.detector.setTransientViewability(true);
    }
}
