package com.smartadserver.android.coresdk.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * File related utility.
 */
public class SCSFileUtil {

    private static final String TAG = SCSFileUtil.class.getSimpleName();

    /**
     * Get a FileOutputStream from a path relative to a base folder in the context persistent cache
     * The base folder will be created if it does not exist
     * Intermediate folders in the path will be created as needed.
     *
     * @param baseFolderName   the name of the base cache folder
     * @param relativeFilePath the path to resolve
     * @return the FileOutputStream to write into
     */
    @Nullable
    public static FileOutputStream getFileOutputStreamFromPath(@NonNull Context context, @NonNull String baseFolderName, @NonNull String relativeFilePath) {

        FileOutputStream fos = null;

        // getDir creates the folder when it is missing, so this check only fails if creation
        // failed; the method then returns null.
        File baseCacheFolder = context.getDir(baseFolderName, Context.MODE_PRIVATE);

        if (baseCacheFolder != null && baseCacheFolder.exists()) {
            // The last segment is the file name and every earlier segment is a folder, so
            // "a/b/c.bin" creates a and a/b under the base folder.
            String[] pathElements = relativeFilePath.split("/");

            File currentFolder = baseCacheFolder;
            for (int i = 0; i < pathElements.length - 1; i++) {
                currentFolder = new File(currentFolder, pathElements[i]);
                if (!currentFolder.exists()) {
                    // Folders are made one level per iteration, so each mkdir has an existing
                    // parent. A failed mkdir shows up as FileNotFoundException below.
                    currentFolder.mkdir();
                }
            }
            String filename = pathElements[pathElements.length - 1];
            File fileToOpen = new File(currentFolder, filename);
            try {
                // Opening truncates any existing file. On failure fos stays null, which callers
                // must handle.
                fos = new FileOutputStream(fileToOpen);
            } catch (FileNotFoundException ignored) {
            }
        }

        return fos;
    }

    /**
     * Read an object from file cache
     *
     * @param baseFolderName   the name of the base cache folder
     * @param relativeFilePath the path to resolve
     * @return deserialized object
     */
    @Nullable
    public static Object readObjectFromCache(@NonNull Context context, @NonNull String baseFolderName, @NonNull String relativeFilePath) {

        Object readObject = null;

        File baseCacheFolder = context.getDir(baseFolderName, Context.MODE_PRIVATE);

        if (baseCacheFolder != null && baseCacheFolder.exists()) {
            // Resolves the path like getFileOutputStreamFromPath but creates no folders.
            String[] pathElements = relativeFilePath.split("/");

            File currentFolder = baseCacheFolder;
            for (int i = 0; i < pathElements.length - 1; i++) {
                currentFolder = new File(currentFolder, pathElements[i]);
            }
            String filename = pathElements[pathElements.length - 1];
            File fileToOpen = new File(currentFolder, filename);

            try {
                FileInputStream fis = new FileInputStream(fileToOpen);
                BufferedInputStream bis = new BufferedInputStream(fis);

                ObjectInputStream ois = new ObjectInputStream(bis);
                readObject = ois.readObject();
                ois.close();

            } catch (Exception e) {
                // Any failure, such as a missing file or a class that cannot be resolved, is
                // logged at debug level and returns null.
                String message = e.getMessage();
                SCSLog.getSharedInstance().logDebug(TAG, message != null ? message : e.toString());
            }
        }
        return readObject;
    }

    /**
     * Write an object to file cache
     *
     * @param serializable the object
     * @param pathname     the file path, relative to the base cache folder
     * @return true if success
     */
    public static boolean writeObjectToCache(@NonNull Context context, @NonNull Serializable serializable, @NonNull String baseFolderName, @NonNull String pathname) {
        boolean success = false;
        try {
            // If the file cannot be opened, writing to the null stream throws and the method
            // returns false.
            FileOutputStream fos = getFileOutputStreamFromPath(context, baseFolderName, pathname);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(serializable);
            oos.flush();
            oos.close();

            success = true;
        } catch (Exception ignored) {
        }

        if (success) {
            Log.d("", "");
        }
        return success;
    }

    /**
     * Recursively delete the content of a folder as well as the folder itself
     *
     * @param fileOrDirectory the file/folder to delete
     */
    public static void deleteRecursive(@NonNull File fileOrDirectory) {
        // Children go first because File.delete fails on a non-empty directory. listFiles returns
        // null on an I/O error.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        // The result is ignored, so nothing reports whether the file still exists.
        fileOrDirectory.delete();
    }

    // ---------------------------------------------------------------------------------------------
    // Text file download
    // ---------------------------------------------------------------------------------------------

    /**
     * Synchronously get the string content of a file from the given URL
     *
     * @param url the url of the file to read
     * @return the string representation of the file, or null if a problem occur
     */
    @Nullable
    public static String getFileContentsFromURL(@NonNull URL url) {
        return getFileContentsFromURL(url, null);
    }

    /**
     * Synchronously get the string content of a file from the given URL
     * The final URL is set in the finalURL array parameter at index zero
     * This method is user for example to load HTML content, getting the string representation and the final URL (after potential redirection)
     *
     * @param url      the url of the file to read
     * @param finalUrl the final url, as a one-element array of String
     * @return the string representation of the file, or null if a problem occur
     */
    @Nullable
    public static String getFileContentsFromURL(@NonNull URL url, @Nullable String[] finalUrl) {
        String contents = null;

        final int BUFFER_SIZE = 4096;

        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {

            // Redirects are followed when the connection is made, so getURL read after
            // getInputStream gives the final location.
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();

            // if the finalURL parameter is set and has the right amount of String elements
            if (finalUrl != null && finalUrl.length > 0) {
                finalUrl[0] = ucon.getURL().toString();
            }

            bis = new BufferedInputStream(is, BUFFER_SIZE);
            baos = new ByteArrayOutputStream(BUFFER_SIZE);
            int current;

            byte[] byteArray = new byte[BUFFER_SIZE];
            // Reads in 4096-byte chunks and writes only the count actually read, since the last
            // chunk is usually short.
            while ((current = bis.read(byteArray)) != -1) {
                baos.write(byteArray, 0, current);
            }
        } catch (IOException e) {
            // discard any partial content and return null
            baos = null;
        } finally {
            try {
                if (baos != null) {
                    // Built in finally. An error while reading clears the buffer, so no partial
                    // content is returned and the result is null. Decoded with the
                    // platform default charset.
                    contents = baos.toString();
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                // do nothing and return null
            }
        }

        return contents;
    }

}
