/*
 * Reads one media file element's URL, type, API framework, size and bitrate, and decides whether
 * the player can use it; ordering by bitrate lets callers sort files lowest first.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * A VAST MediaFile or InteractiveCreativeFile. Media files sort by bitrate, lowest first.
 */
public class SCSVastMediaFile implements Comparable<SCSVastMediaFile> {

    /**
     * MIME types the video player plays.
     */
    private static final List<String> SUPPORTED_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm",
            "application/x-mpegurl", "application/vnd.apple.mpegurl", "application/dash+xml");

    @Nullable
    private final String url;
    @Nullable
    private final String type;
    @Nullable
    private final String apiFramework;
    private final int width;
    private final int height;
    private final int bitrate;

    public SCSVastMediaFile(@NonNull Node mediaFileNode) {
        // The URL is the trimmed text, possibly empty.
        url = mediaFileNode.getTextContent().trim();
        type = SCSXmlUtils.getStringAttribute(mediaFileNode, "type");
        apiFramework = SCSXmlUtils.getStringAttribute(mediaFileNode, "apiFramework");
        width = intAttribute(mediaFileNode, "width");
        height = intAttribute(mediaFileNode, "height");
        // -1 marks a missing or unreadable value. When bitrate is -1 the maxBitrate attribute is
        // tried, and if that is also missing the bitrate stays -1.
        int rate = intAttribute(mediaFileNode, "bitrate");
        if (rate == -1) {
            // VAST 3 allows a range instead: take its upper bound
            rate = intAttribute(mediaFileNode, "maxBitrate");
        }
        bitrate = rate;
    }

    /**
     * Parses an attribute as an int, or -1 when it is absent or not a number: " 800 " gives 800,
     * while a missing attribute fails on null and gives -1.
     */
    private static int intAttribute(@NonNull Node node, @NonNull String name) {
        try {
            return Integer.parseInt(SCSXmlUtils.getStringAttribute(node, name).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getType() {
        return type;
    }

    /**
     * @return the bitrate in kbit/s, -1 when unknown.
     */
    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVpaid() {
        return "VPAID".equalsIgnoreCase(apiFramework);
    }

    /**
     * @return true when the video player can play this file.
     */
    public boolean isSupported() {
        // A VPAID file is never supported, whatever its type; the type is trimmed and lower-cased,
        // so " Video/MP4 " matches.
        return !isVpaid() && type != null && SUPPORTED_TYPES.contains(type.trim().toLowerCase(Locale.ROOT));
    }

    @Override
    public int compareTo(@NonNull SCSVastMediaFile other) {
        // Unknown bitrates of -1 sort first: 800, -1, 300 becomes -1, 300, 800.
        return Integer.compare(bitrate, other.bitrate);
    }
}
