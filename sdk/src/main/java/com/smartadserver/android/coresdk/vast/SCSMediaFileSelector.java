package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.network.SCSNetworkInfo;
import com.smartadserver.android.coresdk.util.SCSUtil;

import java.util.Collections;
import java.util.List;

/**
 * Select the most suitable {@code SCSVastMediaFile} object from a list of {@link SCSVastMediaFile}s,
 * for the current :
 * - network connexion speed,
 * - device
 */
public class SCSMediaFileSelector {

    /**
     * The internal list of {@code SCSVastMediaFile} objects
     */
    private List<SCSVastMediaFile> mediaFileList;

    /**
     * Max bitrate to consider
     */
    private static final int MAX_BITRATE = 1500;

    /**
     * Max bitrate for TV devices
     */
    private static final int MAX_BITRATE_TV = 5000;

    /**
     * Default constructor
     *
     * @param mediaFileList the media files to select from, sorted then reversed in place
     */
    public SCSMediaFileSelector(@NonNull List<SCSVastMediaFile> mediaFileList) {
        this.mediaFileList = mediaFileList;
        // Sorting and reversing act on the caller's list, so its order changes too. The loops
        // below rely on this reversed natural order.
        Collections.sort(this.mediaFileList);
        Collections.reverse(this.mediaFileList);
    }

    /**
     * Get the network connexion type
     *
     * @return the network connexion type
     */
    protected int getNetworkConnectionType() {
        return SCSNetworkInfo.getNetworkType().getValue();
    }

    /**
     * Get the most suitable {@code SCSVastMediaFile} object depending on the network connexion speed and the device
     *
     * @return the most suitable {@code SCSVastMediaFile} object or {@code null} if none can be found
     */
    @Nullable
    public SCSVastMediaFile getMostSuitableMediaFile() {
        SCSVastMediaFile media = null;
        Boolean isLowNetwork = false;

        int networkConnectionType = getNetworkConnectionType();

        // Types 0 to 3 count as a low network. Any other value takes the bitrate-capped path.
        isLowNetwork = networkConnectionType == SCSUtil.NETWORK_CONNECTION_TYPE_2G ||
                networkConnectionType == SCSUtil.NETWORK_CONNECTION_TYPE_3G ||
                networkConnectionType == SCSUtil.NETWORK_CONNECTION_TYPE_3G_PLUS ||
                networkConnectionType == SCSUtil.NETWORK_CONNECTION_TYPE_UNKNOWN;

        if (isLowNetwork) {
            // Walks from the end of the reversed list and takes the first supported file with a
            // known bitrate, where -1 means unknown.
            for (int i = mediaFileList.size() - 1; i >= 0; i--) {
                if (mediaFileList.get(i).getBitrate() != -1 && mediaFileList.get(i).isSupported()) {
                    media = mediaFileList.get(i);
                    break;
                }
            }
        } else {
            int maxBitrate = 0;

            // Television devices get a higher cap: 5000 instead of 1500.
            if (SCSUtil.isTelevision()) {
                maxBitrate = MAX_BITRATE_TV;
            } else {
                maxBitrate = MAX_BITRATE;
            }

            // Keeps the latest eligible file seen and stops at the first one at or under the cap.
            // If none is under the cap, the last eligible file in the list is returned.
            for (int i = 0; i < mediaFileList.size(); i++) {
                if (mediaFileList.get(i).getBitrate() != -1 &&
                        mediaFileList.get(i).isSupported()) {

                    media = mediaFileList.get(i);
                    if (media.getBitrate() <= maxBitrate)
                        break;
                }
            }
        }

        // no media file with a usable bitrate: fall back on the resolution
        if (media == null) {
            // -1 marks that nothing has been chosen yet, so the first supported file is always
            // taken.
            float mediaResolution = -1;
            if (isLowNetwork) {
                for (int i = 0; i < mediaFileList.size(); i++) {
                    SCSVastMediaFile media2 = mediaFileList.get(i);
                    if (media2.isSupported()) {
                        float media2Resolution = (media2.getHeight()) * (media2.getWidth());
                        // The strict comparison keeps the earliest of equally small files.
                        if (media2Resolution < mediaResolution || mediaResolution == -1) {
                            media = media2;
                            mediaResolution = media2Resolution;
                        }
                    }
                }
            } else {
                for (int i = 0; i < mediaFileList.size(); i++) {
                    SCSVastMediaFile media2 = mediaFileList.get(i);
                    if (media2.isSupported()) {
                        float media2Resolution = (media2.getHeight()) * (media2.getWidth());
                        // The strict comparison keeps the earliest of equally large files.
                        if (media2Resolution > mediaResolution || mediaResolution == -1) {
                            media = media2;
                            mediaResolution = media2Resolution;
                        }
                    }
                }
            }
        }

        return media;
    }
}
