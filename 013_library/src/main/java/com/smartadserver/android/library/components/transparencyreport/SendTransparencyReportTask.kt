package com.smartadserver.android.library.components.transparencyreport

import android.app.AlertDialog
import android.graphics.Bitmap

import com.smartadserver.android.coresdk.util.SCSAppUtil
import com.smartadserver.android.library.R
import com.smartadserver.android.library.util.SASLibraryInfo
import com.smartadserver.android.library.util.SASUtil

import java.io.ByteArrayOutputStream

/**
 * Runnable used to build the transparency report and open it
 *
 * @param manager [SASTransparencyReportManager]
 * @param info [String] content of the report
 * @param completionBlock block called when the error dialog is closed
 */
internal class SendTransparencyReportTask(private val manager: SASTransparencyReportManager, private val info: String, private val completionBlock: () -> Unit) : Runnable {

    /**
     * Attachments and the report are built on the calling thread; only open() and any error dialog
     * are posted to the main looper.
     */
    override fun run() {

        // build the list of attachments
        val attachments = ArrayList<SASTransparencyReport.Attachment>()
        // No response means no text attachment; otherwise it is attached as UTF-8 bytes.
        manager.adResponse?.let { attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Response.txt", it.toByteArray(Charsets.UTF_8))) }

        manager.screenshotBitmap?.let {

            // we have an ad capture available: we add it to the attachment list

            // compress the bitmap into JPEG data
            val stream = ByteArrayOutputStream()
            // JPEG quality 80 on the 0–100 scale; the boolean result of compress is not checked.
            it.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            attachments.add(SASTransparencyReport.Attachment("Smart_Ad_Capture.jpg", stream.toByteArray()))
        }

        // The report is built even with an empty attachment list.
        val transparencyReport = SASTransparencyReport(manager.context,
                "feedback@mail.example",
                SCSAppUtil.getSharedInstance(manager.context).appName,
                SCSAppUtil.getSharedInstance(manager.context).packageName,
                SASLibraryInfo.getSharedInstance().version,
                info,
                attachments)

        SASUtil.getMainLooperHandler().post {
            // completionBlock is called here only on failure, when the error dialog's OK button is
            // pressed.
            if (!transparencyReport.open()) {
                // an error occurred, we're unable to open the default email application
                // display an error dialog message
                try {
                    // If this dialog cannot be shown, the error is swallowed and completionBlock
                    // is never called.
                    AlertDialog.Builder(manager.context)
                        .setMessage(R.string.sas_transparencyreport_dialog_cannot_send_report_email)
                        .setNeutralButton(android.R.string.ok) { dialog, _ ->
                            completionBlock()
                            dialog.dismiss()
                        }.show()
                } catch (t: Throwable) {
                    // ignore any error
                }
            }
        }
    }
}
