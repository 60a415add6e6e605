package com.smartadserver.android.library.components.transparencyreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.R;
import com.smartadserver.android.coresdk.util.SCSAppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class mainly aimed to format and display a transparency report.
 */
public class SASTransparencyReport {

    /**
     * Empty subclass of {@link androidx.core.content.FileProvider}, used with
     * {@link FileProvider#getUriForFile(Context, String, File)} to create the {@link Uri} of each attachment
     * so that it can be shared as an email attachment.
     */
    public static class FileProvider extends androidx.core.content.FileProvider {
    }

    /**
     * Class modeling an email attachment: filename + content.
     */
    public static class Attachment {

        /**
         * Filename including its extension.
         */
        @NonNull
        private String filename;

        /**
         * Attachment content.
         */
        @NonNull
        private byte[] content;

        /**
         * Constructor.
         *
         * @param filename Filename including its extension.
         * @param content Attachment content.
         */
        public Attachment(@NonNull String filename, @NonNull byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }

    /**
     * Authority of the {@link FileProvider}, where the application id placeholder is replaced by the package name.
     */
    @NonNull
    private static final String PROVIDER_AUTHORITY = "${applicationId}.smartadserver.transparencyreport";

    /**
     * Directory where temporary attachments will be written.
     */
    @NonNull
    private static final String ATTACHMENTS_DIRECTORY = "com.smartadserver.android.library.transparencyreport";

    /**
     * The {@link Context} to use.
     */
    @NonNull
    private Context context;

    /**
     * The {@link Intent} to start an email client app with pre-filled content.
     */
    @NonNull
    private Intent emailIntent;

    /**
     * Constructor.
     * @param context The {@link Context} to use.
     * @param emailAddress The email address to send the report to.
     * @param appName The application name.
     * @param packageName The application's bundle/package/app name.
     * @param version The version of the SDK library.
     * @param information The information about the transparency report.
     * @param attachments The {@link Attachment} objects to send with the mail.
     */
    public SASTransparencyReport(@NonNull Context context,
                                 @NonNull String emailAddress,
                                 @NonNull String appName,
                                 @NonNull String packageName,
                                 @NonNull String version,
                                 @NonNull String information,
                                 @Nullable List<Attachment> attachments) {
        this.context = context;

        // Runs before any attachment is written, so files left by an earlier report are removed
        // first. Only entries directly inside the directory are deleted; the directory itself is
        // kept.
        cleanAttachmentsDirectory();

        // set up email intent
        this.emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
        // one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
        // The format arguments are positional. Reordering them changes which value fills each
        // placeholder of the string resource.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.sas_transparencyreport_mail_title, appName, packageName));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.sas_transparencyreport_mail_body, information, appName, packageName, version));

        // set attachments if any
        if (attachments != null) {
            List<Uri> attachmentURIs = new ArrayList<>();

            // An attachment whose file or URI cannot be created is skipped rather than failing the
            // report, so the mail may carry fewer attachments than were given.
            for (Attachment attachment : attachments) {
                Uri attachmentUri = createAttachmentUri(context, attachment);

                if (attachmentUri != null) {
                    attachmentURIs.add(attachmentUri);
                }
            }

            // The cast holds because the list is created as an ArrayList above. An empty list is
            // still put when every attachment failed or none were given.
            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, (ArrayList<Uri>)attachmentURIs);

            // Read permission lets the chosen email app open the content URIs. The new task flag
            // is needed when the Context is not an Activity.
            emailIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        }
    }

    /******************************************** LIFECYCLE *******************************************/

    /**
     * Check whether the report can be opened, i.e. if there is a compatible email client app installed.
     * @return true if the report can be opened, false otherwise (no compatible client app installed).
     */
    public boolean canOpen() {
        PackageManager packageManager = context.getPackageManager();

        // resolveActivity returns null when no installed app handles ACTION_SEND_MULTIPLE with
        // this type.
        return (emailIntent.resolveActivity(packageManager) != null);
    }

    /**
     * Open the transparency report, i.e. show an email compose view with the report ready in the body and attachments if any.
     *
     * @return true if the report has been opened, false otherwise.
     */
    public boolean open() {
        // Any failure while starting the activity is logged and reported as false instead of
        // reaching the caller.
        try {
            // If canOpen returns false, there is no apps installed that can handle this intent. Fallback do nothing.
            if (!canOpen()) {
                return false;
            }

            context.startActivity(emailIntent);
            return true;
        } catch (Throwable throwable) {
            Log.e("SASTransparencyReport", "Open failed: ", throwable);
        }

        return false;
    }

    /******************************************** UTILS *******************************************/

    /**
     * Create an URI for the given attachment so that it can be shared by an email app.
     *
     * @param context The {@link Context} to use.
     * @param attachment The {@link Attachment} to create the URI for.
     * @return The new URI or null if an error occurred.
     */
    @Nullable
    private Uri createAttachmentUri(@NonNull Context context, @NonNull Attachment attachment) {
        // create file with given content
        File tempDirectory = new File(context.getCacheDir(), ATTACHMENTS_DIRECTORY);

        // If the directory cannot be created, null is returned and the attachment is dropped.
        if (!tempDirectory.exists()) {
            if (!tempDirectory.mkdirs()) {
                return null;
            }
        }

        // create temp file
        File tempFile = new File(tempDirectory, attachment.filename);

        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            }
            catch(IOException e) {
                return null;
            }
        }

        // copy content to temp file
        try {
            // Opening the stream truncates the file, so it holds exactly this attachment's bytes.
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(attachment.content);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        // create content URI pointing to temp file
        return FileProvider.getUriForFile(context, getProviderAuthority(), tempFile);
    }

    /**
     * Builds the FileProvider authority from the package name. For example, "com.example.app"
     * gives "com.example.app.smartadserver.transparencyreport". getUriForFile finds the provider
     * by this authority, so it must match the one the provider is declared with.
     */
    @NonNull
    private String getProviderAuthority() {
        return PROVIDER_AUTHORITY.replace("${applicationId}", SCSAppUtil.getSharedInstance(context).getPackageName());
    }

    /**
     * Delete all previously temporary created and added attachments if any.
     */
    private void cleanAttachmentsDirectory() {
        // listFiles returns null when the directory does not exist yet, as on first use, so
        // nothing is deleted then.
        File tempDirectory = new File(context.getCacheDir(), ATTACHMENTS_DIRECTORY);
        File[] files = tempDirectory.listFiles();

        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
