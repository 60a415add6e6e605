package com.smartadserver.android.library.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.smartadserver.android.library.R;
import com.smartadserver.android.library.util.SASTransparencyReport;

/**
 * Runnable in charge of showing the error dialog informing the user about lack of mail application.
 * The method is executed on UI thread after having create the report in the {@link ReportBuilderRunnable} class.
 *
 */
class ShowEmailErrorRunnable implements Runnable {

    /**
     * The parent report builder runnable.
     */
    final ReportBuilderRunnable reportBuilder;

    /**
     * The main transparency report object passed to the mail application.
     */
    final SASTransparencyReport transparencyReport;

    /**
     * Constructor.
     *
     * @param reportBuilder      the parent ReportBuilderRunnable
     * @param transparencyReport the newly built report (used in the run() method here)
     */
    ShowEmailErrorRunnable(ReportBuilderRunnable reportBuilder, SASTransparencyReport transparencyReport) {

        this.reportBuilder = reportBuilder;
        // The report is kept so run() can try opening it on the UI thread after it was built in
        // the background.
        this.transparencyReport = transparencyReport;
    }

    /**
     * Method executed on UI thread. It tries to open the report via an intent with the default mail application.
     */
    @Override
    public void run() {

        // The error dialog is shown only when open() returns false, meaning no mail application
        // took the report. When open() succeeds, nothing else happens here.
        if (!transparencyReport.open()) {
            // The context choice matches the report dialog: the expand parent container's context
            // if present, else the ad view's context.
            try {
                // no mail application found, show an error dialog

                // get a good context object
                Context context = reportBuilder.detector.adView.getExpandParentContainer() != null && reportBuilder.detector.adView.getExpandParentContainer().getContext() != null ? reportBuilder.detector.adView.getExpandParentContainer().getContext() : reportBuilder.detector.adView.getContext();

                // show the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage(R.string.sas_transparencyreport_dialog_cannot_send_report_email)
                        .setNeutralButton(android.R.string.ok, new EmailErrorOkListener(this));

                // Errors while showing this dialog are ignored, and the report is then dropped
                // silently.
                builder.show();

            } catch (Throwable t) {

            }
        }
    }
}
