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
 * Base class used to manage the entire process of displaying an AlertDialog to display informations
 * about the transparency report for an ad, and send an email with the transparency report.
 * It uses an intermediate [SASTransparencyReportAlertDialogAdapter] to display the results as a
 * radiobutton list.
 * The email is sent using the [SASTransparencyReport] component.
 */
abstract class SASTransparencyReportManager(val context: Context) {

    /**
     * @return The current ad response
     */
    abstract fun getAdResponse() : String?

    /**
     * @return An optional [Bitmap] taken from the current ad
     */
    abstract fun getScreenshotBitmap() : Bitmap?

    /**
     * Display an alert dialog to display informations and send an email to the
     * transparency team about the ad
     *
     * @param completionBlock Block called once the process is completed
     */
    fun displayAlertDialog(completionBlock: () -> Unit){

        // Posted to the main looper so that callers on any thread can request the dialog.
        SASUtil.getMainLooperHandler().post {
            // If building or showing fails, completionBlock is called.
            try {
                val adapter = SASTransparencyReportAlertDialogAdapter(context)

                val alertDialog = AlertDialog.Builder(context)
                    // set transparency report list
                    .setAdapter(adapter, null)
                    .setOnCancelListener { completionBlock() }
                    // set title
                    .setTitle(context.resources.getString(R.string.sas_transparencyreport_dialog_report_title, SASLibraryInfo.getSharedInstance().version))
                    // define a click handler for the positive button
                    .setPositiveButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_send)) { dialog, _ ->
                        // create a transparency report and send it via the SASTransparencyReport component
                        sendTransparencyReport(adapter.getSelectedInformation()) {}
                        // report is sent
                        completionBlock()
                        // close the alert
                        dialog.dismiss()
                    }
                    // configure a click handler for the negative button
                    .setNegativeButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_cancel)) { dialog, _ ->
                        completionBlock()
                        // close the alert
                        dialog.dismiss()
                    }.create()
                adapter.alertDialog = alertDialog
                alertDialog.show()
                // Must come after show(), because the dialog's buttons are created then. The
                // adapter enables OK once a reason is chosen.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
            } catch (_: Throwable) {
                completionBlock()
            }
        }
    }

    /**
     * Use the [SASTransparencyReport] component to send an email
     * @param info The string to send
     */
    private fun sendTransparencyReport(info: String, completionBlock: () -> Unit){
        // attachments are built in a background thread, the report is then opened on the main thread
        Thread{
            // Runs off the main thread, so getAdResponse and getScreenshotBitmap are called from a
            // background thread.
            val attachments = arrayListOf<SASTransparencyReport.Attachment>()
            getAdResponse()?.let { adResponse ->
                attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Response.txt", adResponse.toByteArray()))
            }
            getScreenshotBitmap()?.let {  bitmap ->
                val stream = ByteArrayOutputStream()
                // JPEG at quality 80 keeps the attachment small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                val byteArray = stream.toByteArray()
                attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Capture.jpg", byteArray))
            }

            val report = SASTransparencyReport(context, "transparency-report@sdk.example",
                    SCSAppUtil.getSharedInstance(context).appName,
                    SCSAppUtil.getSharedInstance(context).packageName,
                    SASLibraryInfo.getSharedInstance().version,
                    info,
                    attachments)

            SASUtil.getMainLooperHandler().post {
                // Back on the main thread, because the email is opened there and the fallback
                // alert needs it.
                if (!report.open()) {
                    try {
                        val alert = AlertDialog.Builder(context)
                                .setMessage(R.string.sas_transparencyreport_dialog_cannot_send_report_email)
                                .setNeutralButton(android.R.string.ok) { dialog, _ ->
                                    completionBlock()
                                    dialog.dismiss()
                                }
                        alert.show()
                    } catch (_: Throwable) {
                    }
                }
            }
        }.start()
    }

}
