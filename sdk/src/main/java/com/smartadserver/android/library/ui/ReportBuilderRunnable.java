package com.smartadserver.android.library.ui;

import android.graphics.Bitmap;

import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.library.util.SASLibraryInfo;
import com.smartadserver.android.library.util.SASTransparencyReport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Local private runnable executing the background processing required to build a transparency report.
 */
class ReportBuilderRunnable implements Runnable {

    /**
     * The parent detector.
     */
    final TransparencyLongPressDetector detector;

    /**
     * Constructor.
     *
     * @param detector
     */
    ReportBuilderRunnable(TransparencyLongPressDetector detector) {

        // run() executes on a spawned thread. Anything touching the UI must go back through
        // executeOnUIThread, as step 3 does.
        this.detector = detector;
    }

    /**
     * It is executed in the background, in a spawned thread.
     * It assembles the attachments of the report and creates the report.
     * Then, it finishes the job by running a local Runnable executing on the UI thread that will
     * launch email application to send the report.
     */
    @Override
    public void run() {

        // 1. preparing report attachments

        // Collect information from the currently displayed ad for building the report
        ArrayList<SASTransparencyReport.Attachment> attachments = new ArrayList<SASTransparencyReport.Attachment>();

        // Add the ad content (script) as an attachement
        if (detector.adView.mCurrentAdElement != null && detector.adView.mCurrentAdElement.getAdResponseString() != null) {
            // The attachment is skipped when there is no current ad element or no response string.
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            attachments.add(new SASTransparencyReport.Attachment("Smart_Ad_Response.txt", detector.adView.mCurrentAdElement.getAdResponseString().getBytes()));
        }

        // Add the screenshot attachment if any is obtainable
        Bitmap capture = detector.adView.takeAdViewScreenshot();
        // The screenshot may be null. The report then has no capture and may have no attachments
        // at all.
        if (capture != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality is 80 on JPEG's 0 to 100 scale. The whole compressed image is held in memory
            // before being attached.
            capture.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            attachments.add(new SASTransparencyReport.Attachment("Smart_Ad_Capture.jpg", byteArray));
        }

        // 2. creating the transparency report


        SASTransparencyReport transparencyReport = new SASTransparencyReport(detector.adView.getContext(),
                "transparency@mail.example",
                SCSAppUtil.getSharedInstance(detector.adView.getContext()).getAppName(),
                SCSAppUtil.getSharedInstance(detector.adView.getContext()).getPackageName(),
                SASLibraryInfo.getSharedInstance().getVersion(),
                attachments);


        // 3. going back on the UI thread to execute the opening of the mail application
        detector.adView.executeOnUIThread(new ShowEmailErrorRunnable(this, transparencyReport));
    }
}
