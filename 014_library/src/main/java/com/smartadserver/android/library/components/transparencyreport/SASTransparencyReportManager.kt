package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import com.smartadserver.android.coresdk.util.SCSAppUtil
import com.smartadserver.android.library.R
import com.smartadserver.android.library.util.SASLibraryInfo
import com.smartadserver.android.library.util.SASUtil
import java.io.ByteArrayOutputStream

/**
 * Subclasses supply the last ad response and screenshot that get attached to the report.
 */
abstract class SASTransparencyReportManager(val context: Context) {

    /**
     * Get the last adResponse string.
     * Must be implemented in the final class.
     */
    abstract fun getAdResponse() : String?

    /**
     * Get the last screenshot of the ad.
     * Must be implemented in the final class.
     */
    abstract fun getScreenshotBitmap() : Bitmap?

    /**
     * Initialize and display the AlertDialog that is used to send transparency report with adresponse and screenshot.
     *
     * @param completionBlock A block executed at the end of the call whatever the result.
     */
    fun displayAlertDialog(completionBlock: () -> Unit) {
        // The dialog is built and shown on the main thread, so this can be called from any thread.
        SASUtil.getMainLooperHandler().post(object : Runnable {
            override fun run() {
                try {
                    val adapter = SASTransparencyReportAlertDialogAdapter(context)

                    val alertDialog: AlertDialog = AlertDialog.Builder(context)
                        .setAdapter(adapter, null)
                        .setOnCancelListener { completionBlock() }
                        .setTitle(context.resources.getString(R.string.sas_transparencyreport_dialog_report_title, SASLibraryInfo.getSharedInstance().version))
                        .setPositiveButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_send), object: DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface, p1: Int) {
                                // The report is built on a background thread. completionBlock
                                // below runs right away without waiting for it.
                                sendTransparencyReport(adapter.getSelectedInformation()) {}

                                completionBlock()

                                p0.dismiss()
                            }
                        })
                        .setNegativeButton(context.resources.getString(R.string.sas_transparencyreport_dialog_report_button_cancel), object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface, p1: Int) {
                                completionBlock()

                                p0.dismiss()
                            }
                        })
                        .create()

                    // The adapter toggles the send button through this reference.
                    adapter.alertDialog = alertDialog

                    alertDialog.show()

                    // getButton returns null before show(), so this must follow it. Sending stays
                    // disabled until a reason is selected.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
                } catch (throwable: Throwable) {
                    completionBlock()
                }
            }
        })
    }

    /**
     * Send (open) the transparency report
     *
     * @param info The message with the issues.
     * @param completionBlock Completion blokc
     */
    internal fun sendTransparencyReport(info: String, completionBlock: () -> Unit) {
        // Reading the ad response and compressing the screenshot run off the main thread.
        Thread(object : Runnable {
            override fun run() {
                // Get attachments
                val attachments = ArrayList<SASTransparencyReport.Attachment>()

                // Generate adResponse attachment
                getAdResponse()?.let { adResponse ->
                    attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Response.txt", adResponse.toByteArray()))
                }

                // Generate screenshot attachment if available
                getScreenshotBitmap()?.let { bitmap ->
                    ByteArrayOutputStream()?.let { outputStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)

                        // The screenshot is attached as JPEG at quality 80. Without a bitmap there
                        // is no capture attachment.
                        attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Capture.jpg", outputStream.toByteArray()))
                    }
                }

                // Obtain all info
                val appName = SCSAppUtil.getSharedInstance(context).appName
                val packageName = SCSAppUtil.getSharedInstance(context).packageName
                val sdkVersion = SASLibraryInfo.getSharedInstance().version

                // Create the transparency report object
                val transparencyReport = SASTransparencyReport(context, "reports@mail.example",
                        appName, packageName, sdkVersion, info, attachments)

                // open() runs back on the main thread. When it returns false, a dialog explains
                // that the report email could not be sent.
                SASUtil.getMainLooperHandler().post(object : Runnable {
                    override fun run() {
                        if (!transparencyReport.open()) {
                            try {
                                // Failed to send email
                                AlertDialog.Builder(context).setMessage(R.string.sas_transparencyreport_dialog_cannot_send_report_email)
                                        .setNeutralButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                // On the failure path, completionBlock runs here
                                                // when the user dismisses the error.
                                                completionBlock()

                                                dialog.dismiss()
                                            }
                                        }).show()
                            } catch (throwable: Throwable) {

                            }

                        }
                    }
                })
            }
        }).start()
    }
}
