package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog

import com.smartadserver.android.library.R
import com.smartadserver.android.library.util.SASLibraryInfo

/**
 * Runnable used to display the transparency report information selection dialog
 *
 * @param manager [SASTransparencyReportManager]
 * @param completionBlock block called when the dialog is closed
 */
internal class DisplayAlertDialogTask(private val manager: SASTransparencyReportManager, private val completionBlock: () -> Unit) : Runnable {

    /**
     * Errors are swallowed, so completionBlock never runs if the dialog cannot be built or shown.
     * The positive button is disabled only after show(), because getButton returns null until the
     * dialog is shown.
     */
    override fun run() {

        // Adapter and dialog reference each other, so the adapter gets the dialog only after
        // create().
        try {
            // create the adapter that provides the information types for the dialog
            val adapter = SASTransparencyReportAlertDialogAdapter(manager.context)

            // build the dialog with the adapter, without any item listener
            val alertDialog = AlertDialog.Builder(manager.context).setAdapter(adapter, null)
                .setTitle(manager.context.resources.getString(R.string.sas_transparencyreport_dialog_report_title,
                    SASLibraryInfo.getSharedInstance().version)).setPositiveButton(manager.context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_send)) { dialog, _ ->
                    // prepare transparency report
                    manager.sendTransparencyReport(adapter.selectedInformation, completionBlock)
                    // completionBlock runs right after sendTransparencyReport returns,
                    // independently of the block handed to it.
                    completionBlock()
                    dialog.dismiss()
                }.setNegativeButton(manager.context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_cancel)) { dialog, _ ->
                    completionBlock()
                    // Cancel reports completion without sending anything.
                    dialog.dismiss()
                }.create()

            // the alert dialog has been created, now we can pass it to the adapter
            adapter.setAlertDialog(alertDialog)

            // finally display the dialog
            alertDialog.show()

            // the positive button is disabled by default
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false

        } catch (t: Throwable) {
            // ignore any error
        }
    }
}
