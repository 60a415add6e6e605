package com.smartadserver.android.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.library.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class offers the possibility to send a transparency report mail about a creative, with attachments.
 *
 */
public class SASTransparencyReport {

    // Intent for transparency report email
    @NonNull
    private Intent emailIntent;

    // Context used to build and open the intent, and to access the cache dir.
    @NonNull
    private Context context;

    //The attachments will be temporarily stored in the cache dir of the application, with the directory name ATTACHMENTS_DIRECTORY
    @NonNull
    private static final String ATTACHMENTS_DIRECTORY = "com.smartadserver.android.library.transparencyreport";

    /**
     * "${applicationId}" is literal text in Java source, not filled in at build time;
     * getProviderAuthority replaces it at runtime. The result must match the authority of the
     * declared FileProvider, or getUriForFile throws.
     */
    @NonNull
    private static final String PROVIDER_AUTHORITY = "${applicationId}.smartadserver.transparencyreport";

    /**
     * Constructor of the transparency report object
     *
     * @param context     context to be used
     * @param receiver    the email recipient
     * @param appName     app name
     * @param bundleName  the bundle of the application
     * @param sdkVersion  the sdk version
     * @param attachments the attachments to add to the email, can be null.
     */
    public SASTransparencyReport(@NonNull Context context, @NonNull String receiver, @NonNull String appName, @NonNull String bundleName, @NonNull String sdkVersion, @Nullable List<Attachment> attachments) {
        // Must be set before cleanAttachmentsDirectory, which reads this.context.
        this.context = context;

        //Clean local cache if needed
        cleanAttachmentsDirectory();

        //Create the email intent
        emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.sas_transparencyreport_mail_title, appName, bundleName));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.sas_transparencyreport_mail_body, "", appName, bundleName, sdkVersion));

        //Add attachments provided
        if (attachments != null) {
            // Only a non-null list adds EXTRA_STREAM and the read grant. An empty list still adds
            // an empty EXTRA_STREAM and the flag.
            ArrayList<Uri> attachmentUris = new ArrayList<>();

            Uri attachmentUri = null;
            for (Attachment attachment : attachments) {
                //Add the attachment
                attachmentUri = createAttachmentUri(context, attachment);
                // An attachment that fails to be written is dropped silently; the mail still
                // carries the others.
                if (attachmentUri != null) {
                    attachmentUris.add(attachmentUri);
                }
            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
            //We want the receiver app to have the permission to read files
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

    }

    /**
     * Opens the email client, if possible
     *
     * @return {@code true} if opened.
     */
    public boolean open() {
        // Checked first because startActivity throws ActivityNotFoundException when no activity
        // handles the intent.
        if (canOpen()) {
            //Everything is ok, we can open the mail intent
            context.startActivity(emailIntent);
            return true;
        } else {
            //We have problem (for example, no mail client configured)
            return false;
        }
    }

    /**
     * @return {@code true} if can resolve the email intent and thus, if can be opened.
     */
    public boolean canOpen() {
        PackageManager packageManager = context.getPackageManager();
        return emailIntent.resolveActivity(packageManager) != null;
    }

    /**
     * Create a file in the local cache and return its file Uri
     *
     * @param context    context to be used
     * @param attachment attachment object to add as a file to the email.
     * @return a file Uri corresponding to the written file.
     */
    @Nullable
    private Uri createAttachmentUri(@NonNull Context context, @NonNull Attachment attachment) {
        File dir = new File(context.getCacheDir(), ATTACHMENTS_DIRECTORY);
        if ((dir.exists() || dir.mkdirs())) {
            // The file name is used as given, and an existing file with that name is overwritten.
            File file = new File(dir, attachment.filename);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    return null;
                }
            }

            FileOutputStream f;
            try {
                // FileOutputStream truncates an existing file, so earlier content never leaks into
                // a new attachment.
                f = new FileOutputStream(file);
                f.write(attachment.content);
                f.close();
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            }

            // An authority or path not configured for the provider makes this throw
            // IllegalArgumentException, which propagates out of the constructor.
            return FileProvider.getUriForFile(context, getProviderAuthority(), file);
        }

        return null;
    }

    /**
     * Builds the provider authority from the application package name.
     *
     * @return the provider Uri authority to be used in the @{FileProvider} declaration.
     */
    @NonNull
    private String getProviderAuthority() {
        // For package "com.example.app", the result is
        // "com.example.app.smartadserver.transparencyreport".
        return PROVIDER_AUTHORITY.replace("${applicationId}", SCSAppUtil.getSharedInstance(context).getPackageName());
    }

    /**
     * Empty the attachments local storage directory.
     */
    private void cleanAttachmentsDirectory() {
        File dir = new File(context.getCacheDir(), ATTACHMENTS_DIRECTORY);
        // listFiles returns null when the directory is missing. Only top-level entries are
        // deleted, and a non-empty subdirectory survives. Files from an earlier report are
        // removed, so URIs still held from that report stop resolving.
        if (dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * An attachment to send with the email.
     */
    public static class Attachment {

        //The name under which the attachment file will be saved locally in the cache dir. The recipient will view it as is.
        @NonNull
        private String filename;

        //The content of the attachment.
        @NonNull
        private byte[] content;

        /**
         * Attachment constructor.
         *
         * @param filename Name of the attached file.
         * @param content Content of the attached file.
         */
        public Attachment(@NonNull String filename, @NonNull byte[] content) {
            this.filename = filename;
            // The array is kept by reference, so changes to it before the report is built show up
            // in the written file.
            this.content = content;
        }
    }

    //region FileProvider inner class

    //FileProvider subclass used to share the attachment files with the mail client.
    public static class FileProvider extends androidx.core.content.FileProvider {
    }

//endregion
}
