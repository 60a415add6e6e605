package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import com.smartadserver.android.library.R
import com.smartadserver.android.coresdk.util.SCSAppUtil
import com.smartadserver.android.library.util.SASLibraryInfo
import com.smartadserver.android.library.util.SASUtil
import java.io.ByteArrayOutputStream

/**
 * A class used to manage SASTransparencyReport lifecycle.
 */
abstract class SASTransparencyReportManager(val context: Context) {

    /**
     * Displays the report dialog and handles creation and opening of the report email.
     */
    fun displayAlertDialog(completionBlock: () -> Unit) {
        // AlertDialog must be built and shown on the UI thread, so the whole dialog setup is
        // posted to the main looper whatever thread the caller is on.
        SASUtil.mainLooperHandler.post {
            try {
                val adapter = SASTransparencyReportAlertDialogAdapter(context)
                val dialog = AlertDialog.Builder(context)
                    .setAdapter(adapter, null)
                    .setOnCancelListener { completionBlock() }
                    .setTitle(context.resources.getString(R.string.sas_transparencyreport_dialog_report_title, SASLibraryInfo.getSharedInstance().version))
                    .setPositiveButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_send)) { dialogInterface, _ ->
                        sendTransparencyReport(
                            adapter.selectedInformation,
                            {}
                        )
                        // This runs as soon as sending starts, without waiting for the report
                        // thread.
                        completionBlock()
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_cancel)) { dialogInterface, _ ->
                        completionBlock()
                        dialogInterface.dismiss()
                    }
                    .create()
                adapter.setAlertDialog(dialog)
                // getButton returns null until the dialog has been shown, so the positive button
                // can only be disabled after show().
                dialog.show()

                // disabled until the user selects a report option
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
            } catch (ignored: Throwable) {
                completionBlock()
            }
        }
    }

    /**
     * The screenshot of the ad to attach to the report.
     *
     * @return A [Bitmap].
     */
    abstract val screenshotBitmap: Bitmap?

    /**
     * The ad response to attach to the report.
     *
     * @return A String.
     */
    abstract val adResponse: String?

    /**
     * Creates and opens the transparency report.
     *
     * @param reportInformation the information to include in the report.
     */
    private fun sendTransparencyReport(reportInformation: String, completionBlock: () -> Unit) {
        //create the SASTransparencyReport
        val report = Thread {
            // This runs on a worker thread, so JPEG compression and the abstract getters stay off
            // the UI thread. A null ad response or screenshot is simply left out, and the report
            // may have no attachments.
            val attachments = ArrayList<SASTransparencyReport.Attachment>()
            adResponse?.let { adResponse ->
                attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Response.txt", adResponse.encodeToByteArray()))
            }
            screenshotBitmap?.let { screenshotBitmap ->
                ByteArrayOutputStream().let { byteArrayOutputStream ->
                    screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
                    val screenshotByteArray = byteArrayOutputStream.toByteArray()
                    attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Capture.jpg", screenshotByteArray))
                }
            }

            val transparencyReport = SASTransparencyReport(
                context,
                "transparency@ads.example",
                SCSAppUtil.getSharedInstance(context).appName,
                SCSAppUtil.getSharedInstance(context).packageName,
                SASLibraryInfo.getSharedInstance().version,
                reportInformation,
                attachments
            )
            // The result of open() decides whether the fallback dialog is shown, and that dialog
            // needs the UI thread, so both run on the main looper.
            SASUtil.mainLooperHandler.post {
                //open the email client to send the report
                if (!transparencyReport.open()) {
                    //no email client is configured on this device
                    try {
                        // Only in this branch does completionBlock run on OK, after the user has
                        // seen the message.
                        AlertDialog.Builder(context)
                            .setMessage(R.string.sas_transparencyreport_dialog_cannot_send_report_email)
                            .setNeutralButton(android.R.string.ok) { dialogInterface, _ ->
                                completionBlock()
                                dialogInterface.dismiss()
                            }
                            .show()
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
        // The method returns right away, before the report is built or opened.
        report.start()
    }
}
