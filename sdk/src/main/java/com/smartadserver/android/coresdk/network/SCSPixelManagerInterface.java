/*
 * Declares one method that takes a nullable pixel URL and a redirect-check flag.
 */
package com.smartadserver.android.coresdk.network;

import androidx.annotation.Nullable;

public interface SCSPixelManagerInterface {
    void callPixel(@Nullable String pixelURL, boolean isRedirectCheckNeeded);
}
