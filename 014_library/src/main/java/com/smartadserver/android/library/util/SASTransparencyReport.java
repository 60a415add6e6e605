package com.smartadserver.android.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.library.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to generate and email a transparency report.
 *
 */
public class SASTransparencyReport {

    /**
     * The TransparencyReport FileProvider
     */
    public static class FileProvider extends android.support.v4.content.FileProvider {}

    /**
     * The {@link FileProvider} authority. Its application id placeholder is replaced with the package name
     * in {@link #getProviderAuthority()} to get the full provider authority.
     */
    @NonNull
    private static final String PROVIDER_AUTHORITY = "${applicationId}.smartadserver.transparencyreport";

    /**
     * Directory for attachments saving
     */
    @NonNull
    private static final String ATTACHMENTS_DIRECTORY = "com.smartadserver.android.library.transparencyreport";

    /**
     * Context used in transparency report creation
     */
    @NonNull
    private Context context;

    /**
     * Email intent to start
     */
    @NonNull
    private Intent emailIntent;

    /**
     * TransparencyReport constructor
     */
    public SASTransparencyReport(@NonNull Context context,
                                 @NonNull String email,
                                 @NonNull String appName,
                                 @NonNull String packageName,
                                 @NonNull String sdkVersion,
                                 @Nullable List<Attachment> attachments) {

        // The context must be set first, because cleanAttachmentsDirectory reads its cache
        // directory.
        this.context = context;

        // This removes files from any earlier report so that only this report's attachments are
        // left. Files referenced by an older, still-pending intent are deleted too.
        cleanAttachmentsDirectory();

        // Populate email intent
        emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(
                R.string.sas_transparencyreport_mail_title, appName, packageName));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                R.string.sas_transparencyreport_mail_body, appName, packageName, sdkVersion));
        if (attachments != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Attachment attachment : attachments) {
                Uri attachmentUri = createAttachmentUri(context, attachment);
                if (attachmentUri != null) {
                    uris.add(attachmentUri);
                }
            }
            // Attachments that failed to write are dropped. If all of them fail, an empty list is
            // still attached.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The receiving mail app needs this flag to read the FileProvider URIs.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    // --------------------------------------------------------------------------------------------
    // region Public methods
    // --------------------------------------------------------------------------------------------

    /**
     * Check if it's possible to open report
     */
    public boolean canOpen() {
        PackageManager pm = context.getPackageManager();
        // Returns false when no installed app handles ACTION_SEND_MULTIPLE with this type.
        return emailIntent.resolveActivity(pm) != null;
    }

    /**
     * Open interactive report
     *
     * @return whether report opened or not
     */
    public boolean open() {
        if (canOpen()) {
            context.startActivity(emailIntent);
            return true;
        } else {
            return false;
        }
    }
    // endregion

    // --------------------------------------------------------------------------------------------
    // region Private methods
    // --------------------------------------------------------------------------------------------

    /**
     * Creates an attachment file inside sasDirectory
     */
    @Nullable
    private Uri createAttachmentUri(@NonNull Context context, @NonNull Attachment attachment) {

        File sasDirectory = new File(context.getCacheDir(), ATTACHMENTS_DIRECTORY);
        if (!sasDirectory.exists()) {
            if (!sasDirectory.mkdirs()) {
                return null;
            }
        }

        File attachmentFile = new File(sasDirectory, attachment.filename);
        if (!attachmentFile.exists()) {
            try {
                attachmentFile.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }

        try {
            // FileOutputStream truncates an existing file, so a repeated filename is overwritten.
            // Any write error returns null and the attachment is skipped.
            FileOutputStream fos = new FileOutputStream(attachmentFile);
            fos.write(attachment.content);
            fos.close();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        // FileProvider throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover the cache subdirectory.
        return FileProvider.getUriForFile(context, getProviderAuthority(), attachmentFile);
    }

    /**
     * Get correct authority for current context
     */
    @NonNull
    private String getProviderAuthority() {
        String applicationId = SCSAppUtil.getSharedInstance(context).getPackageName();
        // For example, package "com.example.app" becomes
        // "com.example.app.smartadserver.transparencyreport".
        return PROVIDER_AUTHORITY.replace("${applicationId}", applicationId);
    }

    /**
     * Delete any file in cached directory attachment
     */
    private void cleanAttachmentsDirectory() {
        File sasDirectory = new File(context.getCacheDir(), ATTACHMENTS_DIRECTORY);
        // listFiles returns null when the directory does not exist yet. Only direct children are
        // deleted, and non-empty subdirectories remain.
        if (sasDirectory.listFiles() != null) {
            for (File file : sasDirectory.listFiles()) {
                file.delete();
            }
        }
    }
    // endregion

    // --------------------------------------------------------------------------------------------
    // region Classes
    // --------------------------------------------------------------------------------------------

    /**
     * A file attached to the transparency report
     *
     */
    public static class Attachment {

        /**
         * Raw file name
         */
        @NonNull
        private String filename;

        /**
         * Raw file content
         */
        @NonNull
        private byte[] content;

        /**
         * Attachment constructor
         *
         * @param filename for attachment
         * @param content  for attachment
         */
        public Attachment(@NonNull String filename, @NonNull byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }
    // endregion
}
