package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import com.smartadserver.android.coresdk.util.SCSAppUtil
import com.smartadserver.android.library.R
import com.smartadserver.android.library.util.SASLibraryInfo
import com.smartadserver.android.library.util.SASUtil
import java.io.ByteArrayOutputStream

/**
 * This class help you integrate the Transparency Report feature inside your code.
 * Using [displayAlertDialog], you can display an alert dialog to the user to send a report email with custom information along with information about the ad.
 */
abstract class SASTransparencyReportManager(val context: Context) {

    /**
     * Creates and displays an [AlertDialog] to interact with the user.
     * @param completionBlock The block to run when the dialog is closed. This block will be run whether the user canceled or sent a report.
     */
    fun displayAlertDialog(completionBlock: () -> Unit) {
        // The dialog is built on the main thread, so callers may invoke this from any thread.
        SASUtil.getMainLooperHandler().post {
            // If building or showing the dialog fails, completionBlock is run.
            try {
                val adapter = SASTransparencyReportAlertDialogAdapter(context)
                val alertDialog = AlertDialog.Builder(context)
                    .setAdapter(adapter, null)
                    .setOnCancelListener { completionBlock() }
                    .setTitle(
                        context.resources.getString(
                            R.string.sas_transparencyreport_dialog_report_title,
                            SASLibraryInfo.getSharedInstance().getVersion()
                        )
                    )
                    .setPositiveButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_send)) { dialogInterface, _ ->
                        sendTransparencyReport(adapter.getSelectedInformation()) {}
                        // Runs immediately and does not wait for the report work started on the
                        // background thread.
                        completionBlock()
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_cancel)) { dialogInterface, _ ->
                        completionBlock()
                        dialogInterface.dismiss()
                    }.create()
                // Set after create() because the adapter needs the dialog to toggle its Send
                // button.
                adapter.alertDialog = alertDialog
                alertDialog.show()
                // Buttons exist only once show() has run. Send starts disabled until a reason is
                // picked.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
            } catch (_: Throwable) {
                completionBlock()
            }
        }
    }

    /**
     * Clients must override this property to provide the Ad Response.
     */
    abstract val adResponse: String?

    /**
     * Clients must override this property to provide the Ad capture as bitmap.
     */
    abstract val screenshotBitmap: Bitmap?

    /**
     * Sends the user report by email, or shows a popup warning the user if no email app is available.
     * @param information Information provided by users to send as part of a report
     * @param completionBlock closure to call after sending the email.
     */
    private fun sendTransparencyReport(information: String, completionBlock: () -> Unit) {
        // Compressing the screenshot and gathering the attachments run off the main thread.
        Thread {
            val attachments: ArrayList<SASTransparencyReport.Attachment> = ArrayList()
            adResponse?.let { adResponse ->
                attachments += SASTransparencyReport.Attachment(
                    "Smart_Ad_Response.txt",
                    adResponse.encodeToByteArray()
                )
            }
            screenshotBitmap?.let { bitmap ->
                val jpegOutputStream = ByteArrayOutputStream()
                // JPEG quality 80 on the 0–100 scale.
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    80,
                    jpegOutputStream
                )
                val byteArrayData = jpegOutputStream.toByteArray()
                attachments += SASTransparencyReport.Attachment(
                    "Smart_Ad_Capture.jpg",
                    byteArrayData
                )
            }
            val transparencyReport = SASTransparencyReport(
                context,
                "report@mail.example",
                SCSAppUtil.getSharedInstance(context).getAppName(),
                SCSAppUtil.getSharedInstance(context).getPackageName(),
                SASLibraryInfo.getSharedInstance().getVersion(),
                information,
                attachments
            )

            // Back on the main thread, because opening the email app and showing a dialog need the
            // UI thread.
            SASUtil.getMainLooperHandler().post {
                // Launch the report by email.
                val reportSent = transparencyReport.open()
                // false means no app could handle the email, so the user is told the report could
                // not be sent.
                if (!reportSent) {
                    // If no email app was found, warn the user that the report cannot be sent.
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.sas_transparencyreport_dialog_cannot_send_report_email)
                            .setNeutralButton(android.R.string.ok) { dialogInterface, _ ->
                                completionBlock()
                                dialogInterface.dismiss()
                            }.show()
                    } catch (_: Throwable) {
                    }
                }
            }
        }.start()
    }
}
